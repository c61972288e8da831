/*
 * A message record with eighteen optional sub-message fields, each kept as a presence flag plus a
 * value that falls back to its type's default instance. writeTo and getSerializedSize visit the
 * present fields in the same fixed order with the same field numbers, and the size is cached in
 * memoizedSize. parseFrom builds an empty record and hands it to mergeFrom. mergeFrom reads tags
 * until it gets 0, merging each known field into what is already held and skipping unknown ones.
 * Nothing shown sets fields other than mergeFrom, so each record is filled by decoding.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class ProtoRecord extends Message {

	static {
		new ProtoRecord();
	}

	/**
	 * Each field has a has-flag and a value. The flag is set only by mergeFrom, and while it is
	 * false the getter returns the shared default instance.
	 */
	private boolean hasHeader;
	private DriverDataMessage header = DriverDataMessage.DEFAULT;
	
	public final boolean hasHeader() { return hasHeader; }
	
	public final DriverDataMessage getHeader() { return header; }
	

	private boolean hasBody;
	private PageRange body = PageRange.defaultInstance;
	
	public final boolean hasBody() { return hasBody; }
	
	public final PageRange getBody() { return body; }
	

	private boolean hasFooter;
	private IntPairMessage footer = IntPairMessage.DEFAULT_INSTANCE;
	
	public final boolean hasFooter() { return hasFooter; }
	
	public final IntPairMessage getFooter() { return footer; }
	

	private boolean hasStyle;
	private ClockMessage style = ClockMessage.DEFAULT_INSTANCE;
	
	public final boolean hasStyle() { return hasStyle; }
	
	public final ClockMessage getStyle() { return style; }
	

	private boolean hasLayout;
	private IntMessage layout = IntMessage.DEFAULT;
	
	public final boolean hasLayout() { return hasLayout; }
	
	public final IntMessage getLayout() { return layout; }
	

	private boolean hasScript;
	private CommentMessage script = CommentMessage.DEFAULT_INSTANCE;
	
	public final boolean hasScript() { return hasScript; }
	
	public final CommentMessage getScript() { return script; }
	

	private boolean hasBorder;
	private WeatherMessage border = WeatherMessage.DEFAULT_INSTANCE;
	
	public final boolean hasBorder() { return hasBorder; }
	
	public final WeatherMessage getBorder() { return border; }
	

	private boolean hasMargin;
	private IntValueMessage margin = IntValueMessage.DEFAULT_INSTANCE;
	
	public final boolean hasMargin() { return hasMargin; }
	
	public final IntValueMessage getMargin() { return margin; }
	

	private boolean hasPadding;
	private ValueMessage padding = ValueMessage.DEFAULT;
	
	public final boolean hasPadding() { return hasPadding; }
	
	public final ValueMessage getPadding() { return padding; }
	

	private boolean hasAction;
	private ValidFlagMessage action = ValidFlagMessage.DEFAULT_INSTANCE;
	
	public final boolean hasAction() { return hasAction; }
	
	public final ValidFlagMessage getAction() { return action; }
	

	private boolean hasColor;
	private ItemList color = ItemList.defaultInstance;
	
	public final boolean hasColor() { return hasColor; }
	
	public final ItemList getColor() { return color; }
	

	private boolean hasEvent;
	private NamedIdMessage event = NamedIdMessage.DEFAULT_INSTANCE;
	
	public final boolean hasEvent() { return hasEvent; }
	
	public final NamedIdMessage getEvent() { return event; }
	

	private boolean hasState;
	private StringOption state = StringOption.DEFAULT;
	
	public final boolean hasState() { return hasState; }
	
	public final StringOption getState() { return state; }
	

	private boolean hasFont;
	private DriverListMessage font = DriverListMessage.DEFAULT_INSTANCE;
	
	public final boolean hasFont() { return hasFont; }
	
	public final DriverListMessage getFont() { return font; }
	

	private boolean hasTheme;
	private StandingsMessage theme = StandingsMessage.DEFAULT_INSTANCE;
	
	public final boolean hasTheme() { return hasTheme; }
	
	public final StandingsMessage getTheme() { return theme; }
	

	private boolean hasImage;
	private ServerTimeMessage image = ServerTimeMessage.DEFAULT_INSTANCE;
	
	public final boolean hasImage() { return hasImage; }
	
	public final ServerTimeMessage getImage() { return image; }
	

	private boolean hasMeta;
	private RaceDataMessage meta = RaceDataMessage.DEFAULT_INSTANCE;
	
	public final boolean hasMeta() { return hasMeta; }
	
	public final RaceDataMessage getMeta() { return meta; }
	

	private boolean hasFocus;
	private FlagMessage focus = FlagMessage.DEFAULT_INSTANCE;
	
	public final boolean hasFocus() { return hasFocus; }
	
	public final FlagMessage getFocus() { return focus; }
	

	/**
	 * Cached result of getSerializedSize; -1 means not computed. Only mergeFrom resets it, which
	 * is enough because mergeFrom is the only code shown that changes fields.
	 */
	private int memoizedSize = -1;

	/**
	 * Writes only fields whose flag is set, in ascending field-number order, using the same
	 * numbers getSerializedSize counts and mergeFrom expects as tags. It neither reads nor updates
	 * memoizedSize.
	 */
	public final void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {

					if (this.hasHeader) {
						output.writeMessage(1, this.header);
					}

					if (this.hasBody) {
						output.writeMessage(2, this.body);
					}

					if (this.hasFooter) {
						output.writeMessage(3, this.footer);
					}

					if (this.hasStyle) {
						output.writeMessage(4, this.style);
					}

					if (this.hasLayout) {
						output.writeMessage(5, this.layout);
					}

					if (this.hasScript) {
						output.writeMessage(6, this.script);
					}

					if (this.hasBorder) {
						output.writeMessage(7, this.border);
					}

					if (this.hasMargin) {
						output.writeMessage(8, this.margin);
					}

					if (this.hasPadding) {
						output.writeMessage(9, this.padding);
					}

					if (this.hasAction) {
						output.writeMessage(10, this.action);
					}

					if (this.hasColor) {
						output.writeMessage(11, this.color);
					}

					if (this.hasEvent) {
						output.writeMessage(12, this.event);
					}

					if (this.hasState) {
						output.writeMessage(13, this.state);
					}

					// Field numbers jump from 13 to 20 here. Numbers 14 to 19 are not written, and
					// mergeFrom skips them as unknown.
					if (this.hasFont) {
						output.writeMessage(20, this.font);
					}

					if (this.hasTheme) {
						output.writeMessage(21, this.theme);
					}

					if (this.hasImage) {
						output.writeMessage(22, this.image);
					}

					if (this.hasMeta) {
						output.writeMessage(23, this.meta);
					}

					if (this.hasFocus) {
						output.writeMessage(24, this.focus);
					}

					
	}

	/**
	 * Sums CodedOutput.computeMessageSize for each present field with the same numbers writeTo
	 * uses, so the result matches the bytes writeTo emits. It computes once and reuses the cached
	 * value until a later mergeFrom.
	 */
	public final int getSerializedSize() {
		int s = 0;

		// Returns the cached value at once unless it is still -1.
		if ((s = memoizedSize) != -1) return s;

		s = 0;

					if (this.hasHeader) {
						s += CodedOutput.computeMessageSize(1, header);
					}

					if (this.hasBody) {
						s += CodedOutput.computeMessageSize(2, body);
					}

					if (this.hasFooter) {
						s += CodedOutput.computeMessageSize(3, footer);
					}

					if (this.hasStyle) {
						s += CodedOutput.computeMessageSize(4, style);
					}

					if (this.hasLayout) {
						s += CodedOutput.computeMessageSize(5, layout);
					}

					if (this.hasScript) {
						s += CodedOutput.computeMessageSize(6, script);
					}

					if (this.hasBorder) {
						s += CodedOutput.computeMessageSize(7, border);
					}

					if (this.hasMargin) {
						s += CodedOutput.computeMessageSize(8, margin);
					}

					if (this.hasPadding) {
						s += CodedOutput.computeMessageSize(9, padding);
					}

					if (this.hasAction) {
						s += CodedOutput.computeMessageSize(10, action);
					}

					if (this.hasColor) {
						s += CodedOutput.computeMessageSize(11, color);
					}

					if (this.hasEvent) {
						s += CodedOutput.computeMessageSize(12, event);
					}

					if (this.hasState) {
						s += CodedOutput.computeMessageSize(13, state);
					}

					if (this.hasFont) {
						s += CodedOutput.computeMessageSize(20, font);
					}

					if (this.hasTheme) {
						s += CodedOutput.computeMessageSize(21, theme);
					}

					if (this.hasImage) {
						s += CodedOutput.computeMessageSize(22, image);
					}

					if (this.hasMeta) {
						s += CodedOutput.computeMessageSize(23, meta);
					}

					if (this.hasFocus) {
						s += CodedOutput.computeMessageSize(24, focus);
					}

					// Cache the total. Because a record with no present fields caches 0, later
					// calls skip the loop as well.
					memoizedSize = s;

		return s;
	}

	

	/**
	 * Decodes a new record from the stream. Fields missing from the input keep their default
	 * instances and false flags.
	 */
	public static ProtoRecord parseFrom(CodedInput inputStream) throws IOException {

		ProtoRecord z = new ProtoRecord();
		z.mergeFrom(inputStream);

		return z;
	}

	/**
	 * Merges encoded fields into this record. A field that repeats in the input, or that is
	 * already present, is combined with the existing value rather than replaced outright.
	 */
	public final void mergeFrom(CodedInput ___decoder) throws IOException {
		// Invalidate the cached size first, since any case below may change the encoded length.
		memoizedSize = -1;

		for (;;) {
			int tag;
			// Each case is a tag equal to field number times 8 plus 2, protobuf's length-delimited
			// wire type. For example, field 1 gives 1*8+2 = 10 and field 13 gives 13*8+2 = 106.
			switch (tag = ___decoder.readTag()) {

				// A tag of 0 ends the loop. This is the only way mergeFrom returns normally.
				case 0:
					return;

				

				// A fresh object is filled each time instead of the held one being changed, so an
				// object already returned by getHeader stays as it was. When the field is present,
				// the old value is first copied in with copyFrom, while most other cases use
				// mergeFrom.
				case 10: {
					DriverDataMessage m = new DriverDataMessage();
					if (this.hasHeader) {
						m.copyFrom(this.header);
					}
					// Reads the length-delimited body into m on top of whatever was copied in.
					// Only then do the field and flag take the new object.
					___decoder.readMessage(m);
					this.header = m;
					this.hasHeader = true;
					break;
				}
				

				case 18: {
					PageRange m = new PageRange();
					if (this.hasBody) {
						m.mergeFrom(this.body);
					}
					___decoder.readMessage(m);
					this.body = m;
					this.hasBody = true;
					break;
				}
				

				case 26: {
					IntPairMessage m = new IntPairMessage();
					if (this.hasFooter) {
						m.mergeFrom(this.footer);
					}
					___decoder.readMessage(m);
					this.footer = m;
					this.hasFooter = true;
					break;
				}
				

				case 34: {
					ClockMessage m = new ClockMessage();
					if (this.hasStyle) {
						m.mergeFrom(this.style);
					}
					___decoder.readMessage(m);
					this.style = m;
					this.hasStyle = true;
					break;
				}
				

				case 42: {
					IntMessage m = new IntMessage();
					if (this.hasLayout) {
						m.mergeFrom(this.layout);
					}
					___decoder.readMessage(m);
					this.layout = m;
					this.hasLayout = true;
					break;
				}
				

				case 50: {
					CommentMessage m = new CommentMessage();
					if (this.hasScript) {
						m.mergeFrom(this.script);
					}
					___decoder.readMessage(m);
					this.script = m;
					this.hasScript = true;
					break;
				}
				

				case 58: {
					WeatherMessage m = new WeatherMessage();
					if (this.hasBorder) {
						m.mergeFrom(this.border);
					}
					___decoder.readMessage(m);
					this.border = m;
					this.hasBorder = true;
					break;
				}
				

				case 66: {
					IntValueMessage m = new IntValueMessage();
					if (this.hasMargin) {
						m.mergeFrom(this.margin);
					}
					___decoder.readMessage(m);
					this.margin = m;
					this.hasMargin = true;
					break;
				}
				

				case 74: {
					ValueMessage m = new ValueMessage();
					if (this.hasPadding) {
						m.mergeFrom(this.padding);
					}
					___decoder.readMessage(m);
					this.padding = m;
					this.hasPadding = true;
					break;
				}
				

				case 82: {
					ValidFlagMessage m = new ValidFlagMessage();
					if (this.hasAction) {
						m.mergeFrom(this.action);
					}
					___decoder.readMessage(m);
					this.action = m;
					this.hasAction = true;
					break;
				}
				

				case 90: {
					ItemList m = new ItemList();
					if (this.hasColor) {
						m.mergeFrom(this.color);
					}
					___decoder.readMessage(m);
					this.color = m;
					this.hasColor = true;
					break;
				}
				

				case 98: {
					NamedIdMessage m = new NamedIdMessage();
					if (this.hasEvent) {
						// NamedIdMessage seeds the new object through its mergeFromOther method
						// rather than mergeFrom. FlagMessage does the same further down.
						m.mergeFromOther(this.event);
					}
					___decoder.readMessage(m);
					this.event = m;
					this.hasEvent = true;
					break;
				}
				

				case 106: {
					StringOption m = new StringOption();
					if (this.hasState) {
						m.mergeFrom(this.state);
					}
					___decoder.readMessage(m);
					this.state = m;
					this.hasState = true;
					break;
				}
				

				// Field 20: 20*8+2 = 162. Tags from here on need two varint bytes, but readTag
				// gives back the full value.
				case 162: {
					DriverListMessage m = new DriverListMessage();
					if (this.hasFont) {
						m.mergeFrom(this.font);
					}
					___decoder.readMessage(m);
					this.font = m;
					this.hasFont = true;
					break;
				}
				

				case 170: {
					StandingsMessage m = new StandingsMessage();
					if (this.hasTheme) {
						m.mergeFrom(this.theme);
					}
					___decoder.readMessage(m);
					this.theme = m;
					this.hasTheme = true;
					break;
				}
				

				case 178: {
					ServerTimeMessage m = new ServerTimeMessage();
					if (this.hasImage) {
						m.mergeFrom(this.image);
					}
					___decoder.readMessage(m);
					this.image = m;
					this.hasImage = true;
					break;
				}
				

				case 186: {
					RaceDataMessage m = new RaceDataMessage();
					if (this.hasMeta) {
						m.mergeFrom(this.meta);
					}
					___decoder.readMessage(m);
					this.meta = m;
					this.hasMeta = true;
					break;
				}
				

				case 194: {
					FlagMessage m = new FlagMessage();
					if (this.hasFocus) {
						m.mergeFromOther(this.focus);
					}
					___decoder.readMessage(m);
					this.focus = m;
					this.hasFocus = true;
					break;
				}
				

				// Any other tag, including tags for fields 14 to 19, is passed to skipField so
				// decoding continues past it.
				default: {
					___decoder.skipField(tag);
					break;
				}
			}
		}
	}
}
