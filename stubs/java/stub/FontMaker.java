package stub;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import unnamed.ByteString;
import unnamed.FontData;

/**
 * Makes the client's bitmap fonts (unnamed.FontData) from a TrueType font that Debian ships
 * (fonts-dejavu-core): the glyphs of the charmap are drawn in black, anti-aliased, into one PNG
 * chunk. A font size is in points at the screen DPI of configuration.txt (160): 5.0 is 11 pixels.
 * J2MEBitmapFont puts a glyph's top at lineTop + fontHeight + glyphY, so the baseline of FontData
 * is taken at the bottom of the line (the real baseline plus the descent) and glyphY from there.
 * <p>
 * The bundled fonts were made with
 * {@code java -cp target/test-classes:target/classes stub.FontMaker src/main/resources dinm 5.0}
 * (writes {@code dinm.50.fnt}); the stub server calls {@link #make(String, String, double)}.
 */
public final class FontMaker {
	public static final String TRUETYPE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	public static final String TRUETYPE_BOLD = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
	public static final double DPI = 160;
	public static final String CHARMAP;
	static {
		StringBuilder ascii = new StringBuilder();
		for (char c = 32; c < 127; c++) {
			ascii.append(c);
		}
		CHARMAP = ascii.append("°äöüÄÖÜßéèàç€£").toString();
	}

	private FontMaker() {
	}

	/** The serialized FontData of a font, as the .fnt resources hold it. */
	public static byte[] make(String family, double size) throws IOException {
		return make(family, family, size).toByteArray();
	}

	/** A font for a style ("...b" is bold) and size in points. */
	public static FontData make(String family, String style, double size) throws IOException {
		Font font;
		try {
			font = Font.createFont(Font.TRUETYPE_FONT, new File(style.endsWith("b") ? TRUETYPE_BOLD : TRUETYPE))
					.deriveFont((float) Math.round(size * DPI / 72));
		} catch (java.awt.FontFormatException e) {
			throw new IOException(e);
		}
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics metrics = scratch.createGraphics().getFontMetrics(font);
		int ascent = metrics.getAscent();
		int lineHeight = ascent + metrics.getDescent();
		int pad = lineHeight;

		FontData data = new FontData();
		data.setCharmap(CHARMAP);
		data.setChunkSize(CHARMAP.length());
		data.setFontHeight(lineHeight);
		data.setFontLeading(0);

		BufferedImage[] glyphs = new BufferedImage[CHARMAP.length()];
		int[][] bounds = new int[CHARMAP.length()][];
		int stripWidth = 0;
		int top = 0;
		int bottom = 1;
		for (int i = 0; i < CHARMAP.length(); i++) {
			char c = CHARMAP.charAt(i);
			BufferedImage glyph = new BufferedImage(metrics.charWidth(c) + 2 * pad, lineHeight + 2 * pad, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = glyph.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(font);
			g.setColor(Color.BLACK);
			g.drawString(String.valueOf(c), pad, pad + ascent);
			g.dispose();
			glyphs[i] = glyph;
			bounds[i] = inkBounds(glyph);
			if (bounds[i] != null) {
				stripWidth += bounds[i][2] + 1;
				top = Math.min(top, bounds[i][1] - pad);
				bottom = Math.max(bottom, bounds[i][1] + bounds[i][3] - pad);
			}
		}

		// strip rows: the line top is row -top, the bottom of the line (the FontData baseline) is row lineHeight - top
		data.setBaseline(lineHeight - top);
		BufferedImage strip = new BufferedImage(Math.max(stripWidth, 1), bottom - top, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = strip.createGraphics();
		int x = 0;
		for (int i = 0; i < CHARMAP.length(); i++) {
			int advance = metrics.charWidth(CHARMAP.charAt(i));
			int[] b = bounds[i];
			if (b == null) {
				data.addGlyph(x, 0, 0, -1, 0, advance);
				continue;
			}
			// b = {x0, y0, width, height} in the glyph image; copy to the same rows of the strip
			g.drawImage(glyphs[i].getSubimage(b[0], b[1], b[2], b[3]), x, b[1] - pad - top, null);
			data.addGlyph(x, b[1] - pad - lineHeight, b[2], b[3], pad - b[0], advance);
			x += b[2] + 1;
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(strip, "png", png);
		data.addChunk(ByteString.copyFrom(png.toByteArray()));
		return data;
	}

	/** {x, y, width, height} of the pixels with some alpha, or null when there are none. */
	private static int[] inkBounds(BufferedImage image) {
		int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if ((image.getRGB(x, y) >>> 24) != 0) {
					x0 = Math.min(x0, x);
					y0 = Math.min(y0, y);
					x1 = Math.max(x1, x);
					y1 = Math.max(y1, y);
				}
			}
		}
		return x1 < 0 ? null : new int[] { x0, y0, x1 - x0 + 1, y1 - y0 + 1 };
	}

	/** Writes &lt;style&gt;.&lt;size*10&gt;.fnt files: FontMaker DIRECTORY STYLE SIZE [STYLE SIZE ...] */
	public static void main(String[] args) throws IOException {
		for (int i = 1; i + 1 < args.length; i += 2) {
			double size = Double.parseDouble(args[i + 1]);
			Path file = Path.of(args[0], args[i] + "." + (int) (size * 10) + ".fnt");
			Files.write(file, make(args[i], size));
			System.out.println(file + ": " + Files.size(file) + " bytes");
		}
	}
}
