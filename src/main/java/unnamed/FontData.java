package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A bitmap font (protobuf message): glyph images in PNG chunks plus the metrics of each glyph,
 * all in physical pixels. Used for the /&lt;style&gt;.&lt;size*10&gt;.fnt resources, the
 * "fonts/&lt;style&gt;,&lt;size&gt;" storage entries and the font answers of the server.
 * <pre>
 *   1 int32  baseline      y of the baseline inside a chunk image
 *   2 int32  fontHeight    line advance
 *   3 int32  fontLeading   taken once off the height of a text block
 *   4 int32  chunkSize     glyph i is in chunk i / chunkSize
 *   5 string charmap       glyph i is charmap.charAt(i)
 *   6 repeated bytes chunk         PNG images, glyph shape in the alpha channel
 *   7 repeated int32 glyphX        x of the glyph in its chunk
 *   8 repeated int32 glyphY        top of the glyph relative to the baseline (up is negative)
 *   9 repeated int32 glyphWidth    0 marks a space (line break point)
 *  10 repeated int32 glyphHeight   -1 draws nothing
 *  11 repeated int32 leftSpacing   taken off the pen x when drawing
 *  12 repeated int32 advance       pen advance
 * </pre>
 */
public final class FontData extends Message {
	public static final FontData DEFAULT_INSTANCE = new FontData();

	private int baseline;
	private int fontHeight;
	private int fontLeading;
	private int chunkSize;
	private String charmap = "";
	private Vector chunks = new Vector();
	/** glyphX, glyphY, glyphWidth, glyphHeight, leftSpacing, advance: Vectors of Integer */
	private Vector[] glyphs = { new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };

	public static FontData read(CodedInput input) throws IOException {
		FontData data = new FontData();
		data.mergeFrom(input);
		return data;
	}

	public int getBaseline() { return baseline; }
	public void setBaseline(int baseline) { this.baseline = baseline; }
	public int getFontHeight() { return fontHeight; }
	public void setFontHeight(int fontHeight) { this.fontHeight = fontHeight; }
	public int getFontLeading() { return fontLeading; }
	public void setFontLeading(int fontLeading) { this.fontLeading = fontLeading; }
	public int getChunkSize() { return chunkSize; }
	public void setChunkSize(int chunkSize) { this.chunkSize = chunkSize; }
	public String getCharmap() { return charmap; }
	public void setCharmap(String charmap) { this.charmap = charmap; }

	public int getChunkCount() { return chunks.size(); }
	public ByteString getChunk(int index) { return (ByteString)chunks.elementAt(index); }
	public void addChunk(ByteString png) { chunks.addElement(png); }

	public int getGlyphCount() { return glyphs[0].size(); }
	public int getGlyphX(int index) { return glyph(0, index); }
	public int getGlyphY(int index) { return glyph(1, index); }
	public int getGlyphWidth(int index) { return glyph(2, index); }
	public int getGlyphHeight(int index) { return glyph(3, index); }
	public int getLeftSpacing(int index) { return glyph(4, index); }
	public int getAdvance(int index) { return glyph(5, index); }

	public void addGlyph(int x, int y, int width, int height, int leftSpacing, int advance) {
		int[] values = { x, y, width, height, leftSpacing, advance };
		for (int i = 0; i < values.length; i++) {
			glyphs[i].addElement(new Integer(values[i]));
		}
	}

	private int glyph(int field, int index) {
		return ((Integer)glyphs[field].elementAt(index)).intValue();
	}

	public void mergeFrom(FontData other) {
		if (other.baseline != 0) baseline = other.baseline;
		if (other.fontHeight != 0) fontHeight = other.fontHeight;
		if (other.fontLeading != 0) fontLeading = other.fontLeading;
		if (other.chunkSize != 0) chunkSize = other.chunkSize;
		if (other.charmap.length() > 0) charmap = other.charmap;
		for (int i = 0; i < other.chunks.size(); i++) {
			chunks.addElement(other.chunks.elementAt(i));
		}
		for (int f = 0; f < glyphs.length; f++) {
			for (int i = 0; i < other.glyphs[f].size(); i++) {
				glyphs[f].addElement(other.glyphs[f].elementAt(i));
			}
		}
	}

	public void mergeFrom(CodedInput input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0: return;
			case 8: baseline = input.readInt32(); break;
			case 16: fontHeight = input.readInt32(); break;
			case 24: fontLeading = input.readInt32(); break;
			case 32: chunkSize = input.readInt32(); break;
			case 42: charmap = input.readString(); break;
			case 50: chunks.addElement(input.readBytes()); break;
			case 56: case 64: case 72: case 80: case 88: case 96:
				glyphs[(tag >> 3) - 7].addElement(new Integer(input.readInt32()));
				break;
			default:
				if (!input.skipField(tag)) {
					return;
				}
			}
		}
	}

	public void writeTo(CodedOutput output) throws UnsupportedEncodingException, CodedOutput.WriteException {
		output.writeInt32(1, baseline);
		output.writeInt32(2, fontHeight);
		output.writeInt32(3, fontLeading);
		output.writeInt32(4, chunkSize);
		output.writeString(5, charmap);
		for (int i = 0; i < chunks.size(); i++) {
			output.writeBytes(6, (ByteString)chunks.elementAt(i));
		}
		for (int f = 0; f < glyphs.length; f++) {
			for (int i = 0; i < glyphs[f].size(); i++) {
				output.writeInt32(7 + f, glyph(f, i));
			}
		}
	}

	public int getSerializedSize() {
		int size = CodedOutput.computeInt32Size(1, baseline) + CodedOutput.computeInt32Size(2, fontHeight)
				+ CodedOutput.computeInt32Size(3, fontLeading) + CodedOutput.computeInt32Size(4, chunkSize)
				+ CodedOutput.computeStringSize(5, charmap);
		for (int i = 0; i < chunks.size(); i++) {
			size += CodedOutput.computeBytesSize(6, (ByteString)chunks.elementAt(i));
		}
		for (int f = 0; f < glyphs.length; f++) {
			for (int i = 0; i < glyphs[f].size(); i++) {
				size += CodedOutput.computeInt32Size(7 + f, glyph(f, i));
			}
		}
		return size;
	}
}
