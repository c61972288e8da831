/*
 * Holds one message of four optional fields and converts it to and from a tagged binary encoding
 * in protocol-buffer wire style. Each field has a has-flag set by its private setter. writeTo and
 * getSerializedSize include only flagged fields, mergeFrom and copyFrom fill fields through the
 * setters, and each setter resets the cached size so the next getSerializedSize recomputes it.
 * getIdentifier, getType, hasColor and getColorIndex read the first, second and third fields.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class DriverDataMessage extends Message
{
	public DriverDataMessage()
	{

	}

	/**
	 * Shared instance with no fields set, so its getters return 0 and empty text.
	 */
	public static final DriverDataMessage DEFAULT = new DriverDataMessage();


	private boolean hasFirstValue;

	private int firstValue = 0;

	public final int getFirstValue()
	{
		return firstValue;
	}

	private boolean hasSecondValue;

	private int secondValue = 0;

	public final int getSecondValue()
	{
		return secondValue;
	}

	public final int getIdentifier()
	{
		return getFirstValue();
	}

	public final int getType()
	{
		return getSecondValue();
	}

	public final boolean hasColor()
	{
		return hasThirdValue();
	}

	public final int getColorIndex()
	{
		return getThirdValue();
	}

	public final boolean hasThirdValue()
	{
		return hasThirdValue;
	}

	private boolean hasThirdValue;

	private int thirdValue = 0;

	public final int getThirdValue()
	{
		return thirdValue;
	}

	public final boolean hasText()
	{
		return hasText;
	}

	private boolean hasText;

	private String text = "";

	public final String getText()
	{
		return text;
	}

	public final void writeTo(final CodedOutput output)
		throws UnsupportedEncodingException, CodedOutput.WriteException
	{
		if (hasFirstValue)
		{
			output.writeInt32(1, firstValue);
		}
		if (hasSecondValue)
		{
			output.writeInt32(2, secondValue);
		}
		if (hasThirdValue)
		{
			output.writeFixed32(3, thirdValue);
		}
		if (hasText)
		{
			output.writeString(5, text);
		}
	}

	private int cachedSize = -1;
	public final int getSerializedSize()
	{
		if (cachedSize != -1)
		{
			return cachedSize;
		}
		int size = 0;
		if (hasFirstValue)
		{
			size += CodedOutput.computeInt32Size(1, firstValue);
		}
		if (hasSecondValue)
		{
			size += CodedOutput.computeInt32Size(2, secondValue);
		}
		if (hasThirdValue)
		{
			size += CodedOutput.computeFixed32Size(3, thirdValue);
		}
		if (hasText)
		{
			size += CodedOutput.computeStringSize(5, text);
		}
		cachedSize = size;
		return size;
	}

	/**
	 * Copies only the fields the source has flagged, so fields absent there keep their current
	 * values here.
	 */
	public final void copyFrom(final DriverDataMessage source)
	{
		if (source.hasFirstValue)
		{
			setFirstValue(source.firstValue);
		}
		if (source.hasSecondValue)
		{
			setSecondValue(source.secondValue);
		}
		if (source.hasThirdValue)
		{
			setThirdValue(source.thirdValue);
		}
		if (source.hasText)
		{
			setText(source.text);
		}
	}

	public final void mergeFrom(final CodedInput input)
		throws IOException
	{
		while (true)
		{
			// Tags combine field number and wire type as number*8+type: 8 is field 1 varint, 16
			// field 2 varint, 29 field 3 fixed32 (3*8+5), 42 field 5 length-delimited (5*8+2). A
			// tag of 0 ends the loop and other tags are skipped.
			int tag = input.readTag();
			switch (tag)
			{
				case 0:
					//done
					return;
				default:
				{
					input.skipField(tag);
					break;
				}
				case 8:
				{
					setFirstValue(input.readInt32());
					break;
				}
				case 16:
				{
					setSecondValue(input.readInt32());
					break;
				}
				case 29:
				{
					setThirdValue(input.readFixed32());
					break;
				}
				case 42:
				{
					setText(input.readString());
					break;
				}
			}
		}
	}

	private DriverDataMessage setFirstValue(final int value)
	{
		hasFirstValue = true;
		cachedSize = -1;
		firstValue = value;
		return this;
	}

	private DriverDataMessage setSecondValue(final int value)
	{
		hasSecondValue = true;
		cachedSize = -1;
		secondValue = value;
		return this;
	}

	private DriverDataMessage setThirdValue(final int value)
	{
		hasThirdValue = true;
		cachedSize = -1;
		thirdValue = value;
		return this;
	}

	private DriverDataMessage setText(final String value)
	{
		hasText = true;
		cachedSize = -1;
		text = value;
		return this;
	}
}
