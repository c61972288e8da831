/*
 * Holds the optional fields count (1, default 1), label (2) and scale (3, a double) plus the
 * repeated string field 5 kept in items, and converts them to and from the protocol buffer wire
 * format. Setters mark a field present and clear the cached size. Both merges also reset the cache
 * themselves, because appends to items do not go through a setter. writeTo emits present fields in
 * field-number order, and getSerializedSize must sum exactly the same fields, or toByteArray finds
 * the buffer not filled.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

public final class FontSpec extends Message {

	private boolean hasCount;
	private int count = 1;
	private boolean hasLabel;
	private String label = "";
	private boolean hasScale;
	private double scale = 0;
	/**
	 * Every new instance starts with the same Conversions.sharedList object, so it is replaced
	 * with a new Vector before anything is appended while it is empty.
	 */
	private java.util.Vector items = Conversions.sharedList;
	private int cachedSize = -1;

	public final static FontSpec DEFAULT_INSTANCE = new FontSpec();

	public final String getLabel() {
		return label;
	}

	public final double getScale() {
		return scale;
	}

	public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
		if (hasCount) {
			output.writeUInt32(1, count);
		}
		if (hasLabel) {
			output.writeString(2, label);
		}
		if (hasScale) {
			output.writeDouble(3, scale);
		}
		// Each element becomes its own field-5 entry, so an empty list writes nothing.
		for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
			output.writeString(5, Conversions.asString(e.nextElement()));
		}
	}

	public final int getSerializedSize() {
		int cachedSize = this.cachedSize;
		if (cachedSize != -1) return cachedSize;

		cachedSize = 0;
		if (hasCount) {
			cachedSize += CodedOutput.computeUInt32Size(1, count);
		}
		if (hasLabel) {
			cachedSize += CodedOutput.computeStringSize(2, label);
		}
		if (hasScale) {
			// tag plus a fixed 64-bit value
			cachedSize += CodedOutput.computeTagSize(3) + 8;
		}
		for (Enumeration e = items.elements(); e.hasMoreElements();) {
			cachedSize += CodedOutput.computeStringSize(5, Conversions.asString(e.nextElement()));
		}
		this.cachedSize = cachedSize;
		return cachedSize;
	}

	public final void mergeFromOther(FontSpec other) {
		// Needed even when no setter runs, since appending other.items changes the size.
		cachedSize = -1;
		if (other.hasCount) {
			setCount(other.count);
		}
		if (other.hasLabel) {
			setLabel(other.label);
		}
		if (other.hasScale) {
			setScale(other.scale);
		}
		if (!other.items.isEmpty()) {
			if (items.isEmpty()) {
				items = new Vector();
			}
			// Values are appended, not replaced: merging a list of two into a list of one leaves
			// three.
			Conversions.appendAll(items, other.items);
		}
	}

	public final void mergeFrom(CodedInput input) throws java.io.IOException {
		cachedSize = -1;
		while (true) {
			int tag = input.readTag();
			switch (tag) {
				case 0:
					return;
				case 8:
					setCount(input.readUInt32());
					break;
				// Tag 18 is field 2, length-delimited (2 << 3 | 2).
				case 18:
					setLabel(input.readString());
					break;
				// Tag 25 is field 3 with 64-bit fixed wire type (3 << 3 | 1), read as a double.
				case 25:
					setScale(input.readDouble());
					break;
				// Tag 42 is field 5, length-delimited (5 << 3 | 2); each occurrence adds one
				// element.
				case 42:
					String e = input.readString();
					if (this.items.isEmpty()) {
						this.items = new Vector();
					}
					this.items.addElement(Conversions.boxString(e));
					break;

				default:
					input.skipField(tag);
					break;
			}
		}
	}

	public final FontSpec setCount(int count) {
		hasCount = true;
		cachedSize = -1;
		this.count = count;
		return this;
	}
	public final FontSpec setLabel(String label) {
		hasLabel = true;
		cachedSize = -1;
		this.label = label;
		return this;
	}
	public final FontSpec setScale(double scale) {
		hasScale = true;
		cachedSize = -1;
		this.scale = scale;
		return this;
	}
}
