/*
 * Adapts a MIDP lcdui Graphics to the GraphicsContext interface: each call adds the current
 * translation to logical coordinates and multiplies by J2MEScreen.pixelSize before reaching the
 * Graphics. Colors, line width, translation, font and a copy of the clip live in a DrawState.
 * pushState stacks that state and continues on a copy; popState restores the saved one and
 * reapplies its clip. Shape fills use the background color and outlines the foreground color. Text
 * goes through a J2MEBitmapFont when one is set and loaded, otherwise through plain lcdui text
 * drawing.
 */
package com.jallador.m2active.client.j2me.hal;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DrawState;
import unnamed.Font;
import unnamed.GraphicsContext;
import unnamed.Picture;
import unnamed.Screen;

public class J2MEGraphics implements GraphicsContext {
	private Graphics graphics;
	/**
	 * Replaced by a fresh object on each pushState and popState, so holding a reference to it
	 * across those calls sees stale values.
	 */
	private DrawState state;
	/**
	 * Holds the DrawState objects saved by pushState, most recent on top.
	 */
	private Stack stack;
	public J2MEGraphics(Graphics g) {
		this.state = new DrawState(this);
		this.stack = new Stack();
		setGraphics(g);
		// Also empties the stack; the 1024x1024 clip is only recorded in the state and is not
		// applied to the Graphics.
		reset();
	}
	public void setGraphics(Graphics g) {
		this.graphics = g;
	}
	public void reset() {
		this.stack.removeAllElements();
		this.state.foregroundColor = 0;
		this.state.backgroundColor = 0;
		this.state.lineWidth = 1;
		this.state.clipX = 0;
		this.state.clipY = 0;
		this.state.clipWidth = 1024;
		this.state.clipHeight = 1024;
		this.state.translateX = 0;
		this.state.translateY = 0;
		this.state.antialias = false;
		this.state.font = null;
	}
	public void drawArc(boolean fill, double x, double y, double width, double height, double angleStart, double angleSpan) {
		double dx = x + state.translateX, dy = y + state.translateY;
		int x1 = (int) (dx * J2MEScreen.pixelSize), y1 = (int) (dy * J2MEScreen.pixelSize);
		// Size is reduced by one pixel, e.g. width 10 at pixelSize 2 gives 19.
		int x2 = (int) (width * J2MEScreen.pixelSize) - 1, y2 = (int) (height * J2MEScreen.pixelSize) - 1;
		if (fill) {
			graphics.setColor(state.backgroundColor);
			// Angles are truncated to whole degrees.
			graphics.fillArc(x1, y1, x2, y2, (int) angleStart, (int) angleSpan);
		} else {
			graphics.setColor(state.foregroundColor);
			graphics.drawArc(x1, y1, x2, y2, (int) angleStart, (int) angleSpan);
		}
	}
	public void drawTriangle(boolean fill, double x1, double y1, double x2, double y2, double x3, double y3) {
		double dx1 = x1 + state.translateX, dy1 = y1 + state.translateY;
		double dx2 = x2 + state.translateX, dy2 = y2 + state.translateY;
		double dx3 = x3 + state.translateX, dy3 = y3 + state.translateY;
		double px1 = dx1 * J2MEScreen.pixelSize, py1 = dy1 * J2MEScreen.pixelSize;
		double px2 = dx2 * J2MEScreen.pixelSize, py2 = dy2 * J2MEScreen.pixelSize;
		double px3 = dx3 * J2MEScreen.pixelSize, py3 = dy3 * J2MEScreen.pixelSize;
	
		if (fill) {
			graphics.setColor(state.backgroundColor);
			graphics.fillTriangle((int) px1, (int) py1, (int) px2, (int) py2, (int) px3, (int) py3);
		} else {
			graphics.setColor(state.foregroundColor);
			// The outline is three one-pixel lines; lineWidth is not applied here.
			graphics.drawLine((int) px1, (int) py1, (int) px2, (int) py2);
			graphics.drawLine((int) px2, (int) py2, (int) px3, (int) py3);
			graphics.drawLine((int) px3, (int) py3, (int) px1, (int) py1);
		}
	}
	public void drawBitmap(Picture bitmap, double x, double y) {
		double dx = x + state.translateX, dy = y + state.translateY;
		if (bitmap instanceof J2MEBitmap) {
			// Adding 0.5 rounds positive coordinates to the nearest pixel (3.6 gives 4), while the
			// other shapes truncate.
			int px = (int) (dx * J2MEScreen.pixelSize + 0.5);
			int py = (int) (dy * J2MEScreen.pixelSize + 0.5);
			graphics.drawImage(((J2MEBitmap) bitmap).image, px, py, Graphics.TOP | Graphics.LEFT);
		} else {
			throw new IllegalArgumentException("This HBitmap is not compatible with this HAL implementation, this should never happen");
		}
	}
	public void drawLine(double x1, double y1, double x2, double y2) {
		graphics.setColor(state.foregroundColor);
		double dx1 = x1 + state.translateX, dy1 = y1 + state.translateY;
		double dx2 = x2 + state.translateX, dy2 = y2 + state.translateY;
	
		// Widths below 2 use the native one-pixel line; wider lines are filled as a quad made of
		// two triangles.
		if (state.lineWidth < 2) {
			graphics.drawLine((int) (dx1 * J2MEScreen.pixelSize), (int) (dy1 * J2MEScreen.pixelSize), (int) (dx2 * J2MEScreen.pixelSize), (int) (dy2 * J2MEScreen.pixelSize));
		} else {
			double x1d = dx1 * J2MEScreen.pixelSize, y1d = dy1 * J2MEScreen.pixelSize; // pixel coordinates (doubles)
			double x2d = dx2 * J2MEScreen.pixelSize, y2d = dy2 * J2MEScreen.pixelSize;
	
			// Compute line width vector
			double dx = x2d - x1d, dy = y2d - y1d;
			// When both ends coincide dsq is 0, dx and dy are 0, and the offsets below collapse to
			// a degenerate quad.
			double dlen = dx, dw = dy;
			double dsq = Math.sqrt(dx * dx + dy * dy);
			if (dsq != 0) {
				dlen = dx / dsq;
				dw = dy / dsq;
			}
	
			// Half-width offset perpendicular to the line; lineWidth is already in pixels.
			// Example: (0,0) to (10,0) with width 4 gives dlen 1, dw 0, sx 0, sy 2, so corners
			// (0,2), (0,-2), (10,2), (10,-2).
			double sx = dw * state.lineWidth * 0.5, sy = dlen * state.lineWidth * 0.5;
	
			// Draw quad
			int px1 = (int) (x1d - sx), py1 = (int) (y1d + sy);
			int px2 = (int) (x1d + sx), py2 = (int) (y1d - sy);
			int px3 = (int) (x2d - sx), py3 = (int) (y2d + sy);
			int px4 = (int) (x2d + sx), py4 = (int) (y2d - sy);
	
			// Both triangles share px1 and px4, splitting the quad along its diagonal; they use
			// the foreground color set above.
			graphics.fillTriangle(px1, py1, px2, py2, px4, py4);
			graphics.fillTriangle(px1, py1, px3, py3, px4, py4);
		}
	}
	public void drawRect(boolean fill, double x, double y, double width, double height) {
		double dx = x + state.translateX, dy = y + state.translateY;
		int x1 = (int) (dx * J2MEScreen.pixelSize), y1 = (int) (dy * J2MEScreen.pixelSize);
		// Width and height grow by one pixel, e.g. width 10 at pixelSize 1 gives 11.
		int x2 = (int) (width * J2MEScreen.pixelSize) + 1, y2 = (int) (height * J2MEScreen.pixelSize) + 1;
	
		if (fill) {
			graphics.setColor(state.backgroundColor);
	
			// setColor ignores the alpha byte, so only fully opaque colors take the fillRect path;
			// translucent ones are blended through drawRGB.
			if ((state.backgroundColor & 0xFF000000) == 0xFF000000) {
				graphics.fillRect(x1, y1, x2, y2);
			} else {
				int cx = graphics.getClipX(), cy = graphics.getClipY();
				int cw = graphics.getClipWidth(), ch = graphics.getClipHeight();
				// An empty clip leaves nothing to draw.
				if (ch <= 0 || cw <= 0)
					return;
				// Alpha 0 draws nothing at all.
				if ((state.backgroundColor & 0xFF000000) != 0) {
					// The rectangle is clamped to the clip so the pixel buffer covers only the
					// visible part. Example: x1 -5, width 20, clip x 0 gives x1 0, width 15.
					if (x1 < cx) {
						x2 -= cx - x1;
						x1 = cx;
					}
					if (y1 < cy) {
						y2 -= cy - y1;
						y1 = cy;
					}
					if (x1 + x2 > cx + cw)
						x2 = cx + cw - x1;
					if (y1 + y2 > cy + ch)
						y2 = cy + ch - y1;
					if (x2 <= 0 || y2 <= 0)
						return;
					// A buffer of width times height ints is allocated on each call.
					int[] data = new int[x2 * y2];
					for (int i = 0; i < data.length; i++)
						data[i] = state.backgroundColor;
					// Scan length equals the row width and processAlpha is true, so the color is
					// blended with what is already drawn.
					graphics.drawRGB(data, 0, x2, x1, y1, x2, y2, true);
				}
			}
		} else {
			graphics.setColor(state.foregroundColor);
			// The outline is lineWidth (truncated) nested one-pixel rectangles, each inset one
			// pixel; a width under 1 draws nothing. Width 3 draws insets 0, 1 and 2.
			for (int j = 0, i = (int) state.lineWidth; j < i; j++) {
				// The extra minus one allows for lcdui drawRect covering width plus one pixels.
				graphics.drawRect(x1 + j, y1 + j, x2 - (2 * j) - 1, y2 - (2 * j) - 1);
			}
		}
	}
	public void drawRoundRect(boolean fill, double x, double y, double width, double height, double arcWidth, double arcHeight) {
		double dx = x + state.translateX, dy = y + state.translateY;
		if (fill) {
			graphics.setColor(state.backgroundColor);
			graphics.fillRoundRect((int) (dx * J2MEScreen.pixelSize), (int) (dy * J2MEScreen.pixelSize), (int) (width * J2MEScreen.pixelSize), (int) (height * J2MEScreen.pixelSize),
					(int) (arcWidth * J2MEScreen.pixelSize), (int) (arcHeight * J2MEScreen.pixelSize));
		}
		// Unlike the other shapes, the outline is drawn even when fill is true.
		graphics.setColor(state.foregroundColor);
		for (int j = 0, i = (int) state.lineWidth; j < i; j++) {
			graphics.drawRoundRect((int) (dx * J2MEScreen.pixelSize) + j, (int) (dy * J2MEScreen.pixelSize) + j, (int) (width * J2MEScreen.pixelSize) - (2 * j) - 1,
					(int) (height * J2MEScreen.pixelSize) - (2 * j) - 1, (int) (arcWidth * J2MEScreen.pixelSize), (int) (arcHeight * J2MEScreen.pixelSize));
		}
	}
	public void drawString(String str, double x, double y, double w, double h, int align) {
		double dx = x + state.translateX, dy = y + state.translateY;
		// A bitmap font is used only once it reports loading finished; otherwise text falls back
		// to the device font.
		if (state.font != null && state.font.hasFinishedLoading()) {
			state.font.renderToGraphics(graphics, str, (int) (dx * J2MEScreen.pixelSize), (int) (dy * J2MEScreen.pixelSize), (int) (w * J2MEScreen.pixelSize),
					(int) (h * J2MEScreen.pixelSize), align);
		} else {
			// lcdui anchors refer to a point, so RIGHT and HCENTER move that point to the right
			// edge or center of the box; with w 100 and HCENTER dx grows by 50.
			if ((align & Graphics.RIGHT) != 0)
				dx += w;
			if ((align & Graphics.HCENTER) != 0)
				dx += w * 0.5;
			graphics.drawString(str, (int) (dx * J2MEScreen.pixelSize), (int) (dy * J2MEScreen.pixelSize), align);
		}
	}
	public void popState() {
		// Each popState must follow a matching pushState; popping an empty Stack throws
		// EmptyStackException.
		state = (DrawState) stack.pop();
		// The clip saved at push time is reapplied, undoing any clipRect or setClip made since.
		graphics.setClip(state.clipX, state.clipY, state.clipWidth, state.clipHeight);
	}
	public void pushState() {
		// The live clip is read back first because reduceClip changes the Graphics without
		// updating the state.
		state.clipX = graphics.getClipX();
		state.clipY = graphics.getClipY();
		state.clipWidth = graphics.getClipWidth();
		state.clipHeight = graphics.getClipHeight();
		stack.push(state);
		DrawState old = state;
		// Every field is copied so later setters change only the new state and leave the stacked
		// one intact.
		state = new DrawState(old.graphics);
		state.foregroundColor = old.foregroundColor;
		state.backgroundColor = old.backgroundColor;
		state.lineWidth = old.lineWidth;
	
		state.clipX = old.clipX;
		state.clipY = old.clipY;
		state.clipWidth = old.clipWidth;
		state.clipHeight = old.clipHeight;
	
		state.translateX = old.translateX;
		state.translateY = old.translateY;
	
		state.font = old.font;
		state.antialias = old.antialias;
	}
	public void reduceClip(double x, double y, double w, double h) {
		double dx = x + state.translateX, dy = y + state.translateY;
		// Intersects with the current clip, one pixel wider and taller than the scaled size.
		graphics.clipRect((int) (dx * J2MEScreen.pixelSize), (int) (dy * J2MEScreen.pixelSize), (int) (w * J2MEScreen.pixelSize) + 1, (int) (h * J2MEScreen.pixelSize) + 1);
	}
	public void setBackgroundColor(int r, int g, int b, int a) {
		if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255 || a < 0 || a > 255)
			throw new IllegalArgumentException("Values should be between 0 and 255");
		// Packs ARGB; an alpha of 128 or more makes the int negative, which the alpha checks in
		// drawRect still handle.
		state.backgroundColor = (a << 24) + (r << 16) + (g << 8) + b;
	}
	public void setClip(double x, double y, double w, double h) {
		double dx = x + state.translateX, dy = y + state.translateY;
		// The resulting clip is read back so the state matches what the Graphics holds.
		graphics.setClip((int) (dx * J2MEScreen.pixelSize), (int) (dy * J2MEScreen.pixelSize), (int) (w * J2MEScreen.pixelSize), (int) (h * J2MEScreen.pixelSize));
		state.clipX = graphics.getClipX();
		state.clipY = graphics.getClipY();
		state.clipWidth = graphics.getClipWidth();
		state.clipHeight = graphics.getClipHeight();
	}
	public void setFont(Font font) {
		if (font instanceof J2MEBitmapFont)
			state.font = (J2MEBitmapFont) font;
		else
			throw new IllegalArgumentException("This implementation cannot render this font");
	}
	public void setForegroundColor(int r, int g, int b, int a) {
		if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255 || a < 0 || a > 255)
			throw new IllegalArgumentException("Values should be between 0 and 255");
		state.foregroundColor = (a << 24) + (r << 16) + (g << 8) + b;
	}
	public void setLineWidth(double width) {
		// Stored in device pixels so drawLine and drawRect use it directly; reset sets 1 without
		// scaling.
		state.lineWidth = width * J2MEScreen.pixelSize;
	}
	public void translate(double x, double y) {
		// Translation accumulates in logical units and is scaled only when drawing.
		state.translateX += x;
		state.translateY += y;
	
		// Save the clip value
		state.clipX = graphics.getClipX();
		state.clipY = graphics.getClipY();
		state.clipWidth = graphics.getClipWidth();
		state.clipHeight = graphics.getClipHeight();
	}
	public double getTranslatedX() {
		return state.translateX;
	}
	public double getTranslatedY() {
		return state.translateY;
	}
	public void copyArea(double x, double y, double w, double h, double nx, double ny) {
		double dx = x + state.translateX, dy = y + state.translateY;
	
		graphics.copyArea((int) (dx * J2MEScreen.pixelSize), (int) (dy * J2MEScreen.pixelSize), (int) (w * J2MEScreen.pixelSize), (int) (h * J2MEScreen.pixelSize),
				(int) ((nx + state.translateX) * J2MEScreen.pixelSize), (int) ((ny + state.translateY) * J2MEScreen.pixelSize), Graphics.TOP | Graphics.LEFT);
	}
	public void copyBitmapArea(Picture bitmap, double sx, double sy, double width, double height, double nx, double ny) {
		if (bitmap instanceof J2MEBitmap) {
			// Source coordinates are inside the bitmap and are not translated; transform 0 means
			// no rotation or mirroring.
			graphics.drawRegion(((J2MEBitmap) bitmap).image, (int) (sx * J2MEScreen.pixelSize), (int) (sy * J2MEScreen.pixelSize), (int) (width * J2MEScreen.pixelSize),
					(int) (height * J2MEScreen.pixelSize), 0, (int) ((nx + state.translateX) * J2MEScreen.pixelSize), (int) ((ny + state.translateY) * J2MEScreen.pixelSize), Graphics.TOP | Graphics.LEFT);
		} else {
			throw new IllegalArgumentException("This HBitmap is not compatible with this HAL implementation, this should never happen");
		}
	}
	
	public void setBackgroundColor(int argb) {
		// Stored as given, with no range check.
		state.backgroundColor = argb;
	}
	public void setForegroundColor(int argb) {
		state.foregroundColor = argb;
	}
	public void drawTextBlock(Object textBlock, double x, double y) {
		double dx = x + state.translateX, dy = y + state.translateY;
		// With no loaded font nothing is drawn.
		if (state.font != null && state.font.hasFinishedLoading())
			state.font.drawTextBlock(graphics, textBlock, (int) (dx * J2MEScreen.pixelSize), (int) (dy * J2MEScreen.pixelSize));
	}
	public Object layoutText(String text, double w, double h, int alignment) {
		if (state.font != null && state.font.hasFinishedLoading())
			return state.font.layoutText(text, (int) (w * J2MEScreen.pixelSize), (int) (h * J2MEScreen.pixelSize), alignment);
		// Returns null when no font is set or it has not finished loading.
		return null;
	}
	public double getLayedoutTextHeight(Object textBlock) {
		// Converts the font's pixel height back to logical units; a font must be set.
		return state.font.getLayedoutHeight(textBlock) / J2MEScreen.pixelSize;
	}
	public void setAntialias(boolean flag) {
		state.antialias = flag;
	}
	/**
	 * Vertical gradient from top to bottom, stepped in 8.8 fixed point.
	 */
	public void fillGradient(double x, double y, double w, double h, int from, int to) {
		double dx = x + state.translateX, dy = y + state.translateY;
		double r = J2MEScreen.pixelSize;
		int y1 = (int) Screen.snapToGrid(dy * r);
		int h1 = (int) Screen.snapToGrid(h * r);
		int x1 = (int) Screen.snapToGrid(dx * r);
		int w1 = (int) Screen.snapToGrid(w * r);
	
		// Also avoids dividing by zero below.
		if (h1 == 0)
			return;
	
		int fA = from >>> 24;
		int fR = (from >> 16) & 0xFF;
		int fG = (from >> 8) & 0xFF;
		int fB = (from) & 0xFF;
	
		// Only the color channels are interpolated, alpha stays the start value
		int tR = ((to >> 16) & 0xFF) - fR;
		int tG = ((to >> 8) & 0xFF) - fG;
		int tB = ((to) & 0xFF) - fB;
	
		// my0 is always 256, one pixel per row in 8.8. Per-row color steps: red 0 to 255 over 4
		// rows gives yR 16320, so rows get 0, 63, 127, 191.
		int my0 = (h1 << 8) / h1;
		int yR = (tR << 8) / h1;
		int yG = (tG << 8) / h1;
		int yB = (tB << 8) / h1;
	
		int a = fA << 8;
		int r0 = fR << 8;
		int g = fG << 8;
		int b = fB << 8;
	
		int y0 = (y1 << 8);
	
		for (int i = 0; i < h1; i++) {
			// Addition binds before the shift, so this is (y0 + my0) >> 8; the last row is forced
			// to end at y1 + h1.
			int y0i = y0 + my0 >> 8;
			if (i == h1 - 1)
				y0i = y1 + h1;
	
			int rowHeight = y0i - (y0 >> 8);
			rowHeight = (rowHeight == 0) ? 1 : rowHeight;
	
			// setColor ignores the alpha byte, so each row is drawn opaque.
			graphics.setColor(((a >> 8) << 24) + ((r0 >> 8) << 16) + ((g >> 8) << 8) + (b >> 8));
			graphics.fillRect(x1, y0 >> 8, w1, rowHeight);
	
			y0 += my0;
			r0 += yR;
			g += yG;
			b += yB;
		}
	}
	public Picture bitmapOperation(Picture bmp1, Picture bmp2, int operation) {
		// Any other Picture type returns bmp1 unchanged.
		if (bmp1 instanceof J2MEBitmap && bmp2 instanceof J2MEBitmap) {
			J2MEBitmap map1 = (J2MEBitmap) bmp1;
			J2MEBitmap map2 = (J2MEBitmap) bmp2;
	
			// Get the data of both bitmaps
			int[] pixels1 = map1.getPixelData();
			int[] pixels2 = map2.getPixelData();
	
			// Get the size of each bitmap
			int w1 = map1.getPixelsWidth();
			int h1 = map1.getPixelsHeight();
			int w2 = map2.getPixelsWidth();
			int h2 = map2.getPixelsHeight();
	
			// Get the minimum width and height, so both can be gone through
			int maxW = (w1 < w2) ? w1 : w2;
			// Only the overlapping top-left region is combined; the rest of bmp1 keeps its pixels.
			int maxH = (h1 < h2) ? h1 : h2;
	
			// Go through the data
			for (int y = 0; y < maxH; y++) {
				// Row offsets differ because each bitmap uses its own width as stride.
				int y1 = y * w1;
				int y2 = y * w2;
	
				for (int x = 0; x < maxW; x++) {
					// Get both pixels
					int p1 = pixels1[y1 + x];
					int p2 = pixels2[y2 + x];
	
					// Get alpha and color of both
					int a1 = p1 >>> 24;
					int r1 = (p1 >> 16) & 0xFF;
					int g1 = (p1 >> 8) & 0xFF;
					int b1 = p1 & 0xFF;
	
					int a2 = p2 >>> 24;
					int r2 = (p2 >> 16) & 0xFF;
					int g2 = (p2 >> 8) & 0xFF;
					int b2 = p2 & 0xFF;
	
					// Do operation
					switch (operation) {
					// Alpha is kept from bmp1; channels saturate, e.g. 200 plus 100 gives 255.
					case 0: // add
						r1 += r2;
						g1 += g2;
						b1 += b2;
	
						if (r1 > 255)
							r1 = 255;
						if (g1 > 255)
							g1 = 255;
						if (b1 > 255)
							b1 = 255;
	
						break;
					case 1: // subtract
						r1 -= r2;
						g1 -= g2;
						b1 -= b2;
	
						if (r1 < 0)
							r1 = 0;
						if (g1 < 0)
							g1 = 0;
						if (b1 < 0)
							b1 = 0;
						break;
					// Shifting by 8 divides by 256, so 255 times 255 gives 254.
					case 2: // multiply
						a1 = (a1 * a2) >> 8;
						r1 = (r1 * r2) >> 8;
						g1 = (g1 * g2) >> 8;
						b1 = (b1 * b2) >> 8;
						// Other operation codes rewrite the pixel unchanged.
						break;
					}
	
					// Write new pixel in the first bitmap
					pixels1[y1 + x] = (a1 << 24) + (r1 << 16) + (g1 << 8) + b1;
				}
			}
			// The result has bmp1's size and is built from the modified pixels1 array.
			return new J2MEBitmap(Image.createRGBImage(pixels1, map1.getPixelsWidth(), map1.getPixelsHeight(), true));
		} else {
			return bmp1;
		}
	}
	public boolean rectVisible(double x, double y, double w, double h) {
		double dx = x + state.translateX, dy = y + state.translateY;
		int cx = (int) (dx * J2MEScreen.pixelSize);
		// cw and ch are the right and bottom edges in pixels, not sizes.
		int cw = (int) ((dx + w) * J2MEScreen.pixelSize);
		int cy = (int) (dy * J2MEScreen.pixelSize);
		int ch = (int) ((dy + h) * J2MEScreen.pixelSize);
	
		int minX = graphics.getClipX(), maxX = graphics.getClipX() + graphics.getClipWidth();
		int minY = graphics.getClipY(), maxY = graphics.getClipY() + graphics.getClipHeight();
	
		// A clip whose right or bottom edge is negative makes every rectangle count as visible.
		if (maxY < 0 || maxX < 0)
			return true;
		// Rectangles that only touch the clip edge count as visible.
		return ((ch >= minY) && (cy <= maxY) && (cw >= minX) && (cx <= maxX));
	}
	
	
}
