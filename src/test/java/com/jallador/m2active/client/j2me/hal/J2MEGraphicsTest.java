package com.jallador.m2active.client.j2me.hal;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drawing through J2MEGraphics on a MicroEmulator image (pixelSize 1). */
public class J2MEGraphicsTest {
	static double pixelSize;
	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh image and wrapper.
	 */
	Image image = Image.createImage(40, 30);
	J2MEGraphics g = new J2MEGraphics(image.getGraphics());

	@BeforeClass
	public static void headless() throws Exception {
		System.setProperty("java.awt.headless", "true");
		J2MEBitmapFontTest.headlessImages();
		pixelSize = J2MEScreen.pixelSize;
		J2MEScreen.pixelSize = 1.0;
	}

	@AfterClass
	public static void restorePixelSize() {
		J2MEScreen.pixelSize = pixelSize;
	}

	int pixel(int x, int y) {
		int[] argb = new int[1];
		image.getRGB(argb, 0, 1, x, y, 1, 1);
		// Alpha is dropped so the checks compare colour only.
		return argb[0] & 0xFFFFFF;
	}

	void white() {
		// Painting through plain lcdui Graphics bypasses the wrapper's clip, colours and
		// translation.
		Graphics lcdui = image.getGraphics();
		lcdui.setColor(0xFFFFFF);
		lcdui.fillRect(0, 0, 40, 30);
	}

	@Test
	public void componentSettersTakeRedGreenBlueAlpha() {
		g.setBackgroundColor(0x11, 0x22, 0x33, 255);
		g.drawRect(true, 0, 0, 10, 10);
		assertEquals(0x112233, pixel(5, 5));
		g.setForegroundColor(0x44, 0x55, 0x66, 255);
		g.drawLine(0, 20, 39, 20);
		assertEquals(0x445566, pixel(5, 20));
	}

	@Test
	public void translucentFillOutsideTheClipDrawsNothing() {
		white();
		g.setClip(0, 0, 10, 10);
		// Half-transparent red; the fill at 20-25 lies wholly outside the 10x10 clip.
		g.setBackgroundColor(0x80FF0000);
		g.drawRect(true, 20, 20, 5, 5);
		g.setClip(0, 0, 40, 30);
		assertEquals(0xFFFFFF, pixel(22, 22));
	}

	@Test
	public void centredTextWithoutABitmapFontIsCentredInItsBox() {
		white();
		g.translate(-100, 0); // the box from -100 to 140 holds the text at its middle, x 20
		g.drawString("WWW", 0, 0, 240, 30, Graphics.HCENTER | Graphics.TOP);
		// If nothing is drawn, the limits stay inverted, the midpoint becomes 19.5, and the
		// assertion still fails by more than the tolerance.
		int left = 40, right = -1;
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				if (pixel(x, y) != 0xFFFFFF) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		// One pixel of tolerance for glyph side bearings.
		assertEquals(20.0, (left + right) / 2.0, 1.0);
	}

	@Test
	public void subtractClampsAtZero() {
		Image a = Image.createRGBImage(new int[] { 0xFF305070 }, 1, 1, true);
		Image b = Image.createRGBImage(new int[] { 0xFF104080 }, 1, 1, true);
		int[] out = ((J2MEBitmap) g.bitmapOperation(new J2MEBitmap(a), new J2MEBitmap(b), 1)).getPixelData();
		// 0x30 - 0x10 = 0x20 and 0x50 - 0x40 = 0x10, while 0x70 - 0x80 clamps to 0.
		assertEquals(0x201000, out[0] & 0xFFFFFF);
	}

	@Test
	public void copiesLandAtTheTranslatedPlace() {
		white();
		g.setBackgroundColor(0xFF0000FF);
		g.drawRect(true, 0, 0, 3, 3);
		g.translate(10, 10);
		g.copyBitmapArea(new J2MEBitmap(Image.createRGBImage(new int[] { 0xFF00FF00 }, 1, 1, true)), 0, 0, 1, 1, 5, 5);
		assertEquals(0x00FF00, pixel(15, 15));
		// In translated coordinates the source (-10, -10) is the blue square at (0, 0), and the
		// destination (10, 0) is (20, 10) on the image.
		g.copyArea(-10, -10, 2, 2, 10, 0);
		assertEquals(0x0000FF, pixel(20, 10));
	}
}
