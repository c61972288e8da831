package com.jallador.m2active.client.j2me.hal;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

import unnamed.ByteString;
import unnamed.CodedInput;
import unnamed.FontData;
import unnamed.TextLayout;

/**
 * Text layout of the bitmap font: widths, wrapping at spaces and new lines, horizontal and vertical
 * alignment, hit testing. Test font (pixels, pixelSize 1): "AB " with A and B 8 wide, advance 9,
 * space advance 4, line height 10.
 */
public class J2MEBitmapFontTest {
	/**
	 * Shared by every test in the class, and built once in makeFont.
	 */
	static J2MEBitmapFont font;
	static double pixelSize;

	/** MicroEmulator's image code, without a window. */
	static void headlessImages() throws Exception {
		Object[] display = new Object[1];
		J2SEFontManager fonts = new J2SEFontManager();
		// Only these two methods get an answer; every other call returns null, which throws if
		// that method returns a primitive.
		EmulatorContext context = (EmulatorContext)Proxy.newProxyInstance(EmulatorContext.class.getClassLoader(),
				new Class[] {EmulatorContext.class}, (proxy, method, args) -> method.getName().equals("getDeviceDisplay")
						? display[0] : method.getName().equals("getDeviceFontManager") ? fonts : null);
		J2SEDeviceDisplay deviceDisplay = new J2SEDeviceDisplay(context);
		// These fields are set by reflection because no device configuration is loaded. 1 << 24 is
		// 16777216 colours, with 256 alpha levels.
		Object[][] values = {{"isColor", true}, {"numColors", 1 << 24}, {"numAlphaLevels", 256},
				{"backgroundColor", Color.WHITE}, {"foregroundColor", Color.BLACK}};
		for (Object[] value : values) {
			Field field = J2SEDeviceDisplay.class.getDeclaredField((String)value[0]);
			field.setAccessible(true);
			field.set(deviceDisplay, value[1]);
		}
		display[0] = deviceDisplay;
		Field contextField = DeviceImpl.class.getDeclaredField("context");
		contextField.setAccessible(true);
		// A null receiver works only because the field is static, so the context applies to every
		// device.
		contextField.set(null, context);
		DeviceFactory.setDevice(new J2SEDevice());
	}

	@BeforeClass
	public static void makeFont() throws Exception {
		// This must be set before AWT starts its toolkit, or image code may try to open a display.
		System.setProperty("java.awt.headless", "true");
		headlessImages();
		// The value is kept so restorePixelSize can put it back for other test classes in the same
		// JVM.
		pixelSize = J2MEScreen.pixelSize;
		J2MEScreen.pixelSize = 1.0;
		// The image is three 8-pixel cells in one chunk. Columns 0-15 are opaque black for A and
		// B, and 16-23 stay transparent for the space.
		BufferedImage chunk = new BufferedImage(24, 10, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 16; x++) {
				chunk.setRGB(x, y, 0xff000000);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(chunk, "png", png);
		FontData data = new FontData();
		data.setCharmap("AB ");
		data.setChunkSize(3);
		data.setBaseline(8);
		data.setFontHeight(10);
		data.addChunk(ByteString.copyFrom(png.toByteArray()));
		data.addGlyph(0, -8, 8, 10, 0, 9);
		data.addGlyph(8, -8, 8, 10, 0, 9);
		// The space has zero width and advances 4.
		data.addGlyph(16, 0, 0, -1, 0, 4);
		// through the wire format, as a .fnt resource is read
		FontData read = FontData.read(CodedInput.newInstance(data.toByteArray()));
		font = new J2MEBitmapFont("test", 12);
		font.setBaseline(read.getBaseline());
		font.setCharmap(read.getCharmap());
		int[][] bounds = new int[3][];
		int[][] spacing = new int[3][];
		for (int i = 0; i < 3; i++) {
			bounds[i] = new int[] {read.getGlyphX(i), read.getGlyphY(i), read.getGlyphWidth(i), read.getGlyphHeight(i)};
			spacing[i] = new int[] {read.getLeftSpacing(i), read.getAdvance(i)};
		}
		font.setChunkSize(read.getChunkSize());
		font.setPixelBounds(bounds);
		font.setSpacing(spacing);
		font.setFontHeight(read.getFontHeight());
		font.setFontLeading(read.getFontLeading());
		font.setChunks(new byte[][] {read.getChunk(0).toByteArray()});
	}

	@AfterClass
	public static void restorePixelSize() {
		J2MEScreen.pixelSize = pixelSize;
	}

	static TextLayout layout(String text, int width, int height, int align) {
		return (TextLayout)font.layoutText(text, width, height, align);
	}

	@Test
	public void widthsAndHitTesting() {
		assertTrue(font.hasFinishedLoading());
		// 9 + 9 + 4 + 9 = 31.
		assertEquals(31.0, font.stringWidth("AB A"), 0);
		assertEquals(18.0, font.stringWidth("AxB"), 0); // characters outside the charmap have no width
		// Positions round to the nearer boundary. B spans 9-18, so x 10 gives 1 and x 15 gives 2.
		// Past the end, the result is clamped to the length.
		assertEquals(1, font.coordinateToCharacterPosition("AB", 10));
		assertEquals(2, font.coordinateToCharacterPosition("AB", 15));
		assertEquals(2, font.coordinateToCharacterPosition("AB", 40));
	}

	@Test
	public void wrapsAtTheLastSpaceThatFits() {
		TextLayout text = layout("AB AB", 20, 100, Graphics.TOP | Graphics.LEFT);
		// "AB " is 22 wide, more than 20, so the break falls after the space. The last entry, 5,
		// is the text length. In each cell, index 1 is the source x, 3 the width, 4 the height, 5
		// the x and 6 the y.
		assertArrayEquals(new int[] {0, 3, 5}, text.lineStarts);
		assertArrayEquals(new int[] {0, 0, 0, 8, 10, 0, 0}, text.cells[0]);
		assertArrayEquals(new int[] {0, 8, 0, 8, 10, 9, 0}, text.cells[1]);
		assertEquals(0, text.cells[2][3]); // the space draws nothing
		assertArrayEquals(new int[] {0, 0, 0, 8, 10, 0, 10}, text.cells[3]);
		// Two lines of 10.
		assertEquals(20, text.height);
		// 9 + 9 + 4 + 9 + 9 = 40 fits exactly, so there is one line. lineStarts has one more entry
		// than there are lines.
		assertEquals(1, layout("AB AB", 40, 100, Graphics.TOP).lineStarts.length - 1);
	}

	@Test
	public void breaksAtNewLinesAndStopsBelowTheArea() {
		TextLayout text = layout("A\nB", 40, 100, Graphics.TOP);
		// The new line stays on the first line, and the second line starts after it.
		assertArrayEquals(new int[] {0, 2, 3}, text.lineStarts);
		assertEquals(10, text.cells[2][6]);
		text = layout("A\nB\nA", 40, 15, Graphics.TOP);
		// The second line, from 10 to 20, is only partly inside the 15-high area and is still laid
		// out. The third line starts at 20.
		assertEquals(0, text.cells[4][3]); // third line is cut off
	}

	@Test
	public void alignsLinesAndBlock() {
		// (40 - 18) / 2 = 11. Right alignment gives 40 - 18 = 22. Vertically, (30 - 10) / 2 = 10
		// and 30 - 10 = 20.
		assertEquals(11, layout("AB", 40, 30, Graphics.HCENTER | Graphics.TOP).cells[0][5]);
		assertEquals(22, layout("AB", 40, 30, Graphics.RIGHT | Graphics.TOP).cells[0][5]);
		assertEquals(0, layout("AB", 40, 30, Graphics.LEFT | Graphics.TOP).offsetY);
		assertEquals(10, layout("AB", 40, 30, Graphics.LEFT | Graphics.VCENTER).offsetY);
		assertEquals(20, layout("AB", 40, 30, Graphics.LEFT | Graphics.BOTTOM).offsetY);
	}

	@Test
	public void drawsOnlyTheGlyphs() {
		Image target = Image.createImage(40, 30);
		Graphics g = target.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 40, 30);
		font.drawTextBlock(g, layout("A \nB", 40, 30, Graphics.LEFT | Graphics.TOP), 0, 0);
		int[] pixels = new int[40 * 30];
		target.getRGB(pixels, 0, 40, 0, 0, 40, 30);
		// The index is y * 40 + x.
		assertEquals(0xff000000, pixels[5 * 40 + 3]);   // A, first line
		assertEquals(0xff000000, pixels[15 * 40 + 3]);  // B, second line
		assertEquals(0xffffffff, pixels[5 * 40 + 12]);  // the space
	}

	@Test
	public void drawsGlyphsPartlyInsideTheClip() {
		Image target = Image.createImage(40, 30);
		Graphics g = target.getGraphics();
		g.setColor(0xffffff);
		g.fillRect(0, 0, 40, 30);
		font.renderToGraphics(g, "A", -5, 0, 40, 10, Graphics.LEFT | Graphics.TOP); // A from -5 to 3
		// The clip is set only after the first draw, so it limits just the second one.
		g.setClip(30, 0, 10, 30);
		font.renderToGraphics(g, "A", 0, 10, 40, 10, Graphics.RIGHT | Graphics.TOP); // A from 31 to 39
		int[] pixels = new int[40 * 30];
		target.getRGB(pixels, 0, 40, 0, 0, 40, 30);
		// Column 1 is column 6 of the glyph, the part of A that stays on the image.
		assertEquals(0xff000000, pixels[5 * 40 + 1]);
		assertEquals(0xff000000, pixels[15 * 40 + 35]);
	}
}
