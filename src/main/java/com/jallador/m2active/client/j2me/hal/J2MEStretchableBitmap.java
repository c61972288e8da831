/*
 * Builds nine-patch style bitmaps. The image is decoded once; getStretchedInstance uses map to
 * choose a source pixel for every target pixel, copies those pixels and caches the result per
 * pixel size. Paddings and minimum sizes are pixel measures divided by J2MEScreen.pixelSize, so
 * they follow the current DPI, while the cache is keyed in pixels.
 */
package com.jallador.m2active.client.j2me.hal;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.Picture;
import unnamed.StretchableBitmap;

/**
 * A bitmap that stretches like a nine-patch: horizontalRanges and
 * verticalRanges hold the stretchable ranges as pixel start/end pairs; the
 * rest of the image keeps its size. The content box is in pixels.
 */
public class J2MEStretchableBitmap implements StretchableBitmap {
	private final Image image;

	private final int[] horizontalRanges;

	private final int[] verticalRanges;

	private final int contentX, contentY, contentWidth, contentHeight;

	/**
	 * Keyed by "widthxheight" in pixels, such as "40x24". Entries are never removed, so each
	 * distinct size stays for the life of this object.
	 */
	private final Hashtable stretchedInstances = new Hashtable();

	public J2MEStretchableBitmap(byte[] data, int[] horizontalRanges, int[] verticalRanges, int contentX, int contentY, int contentWidth, int contentHeight) {
		this.image = Image.createImage(data, 0, data.length);
		this.horizontalRanges = horizontalRanges;
		this.verticalRanges = verticalRanges;
		this.contentX = contentX;
		this.contentY = contentY;
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
	}

	public double getPaddingLeft() {
		return contentX / J2MEScreen.pixelSize;
	}

	public double getPaddingRight() {
		return (image.getWidth() - contentX - contentWidth) / J2MEScreen.pixelSize;
	}

	public double getPaddingTop() {
		return contentY / J2MEScreen.pixelSize;
	}

	public double getPaddingBottom() {
		return (image.getHeight() - contentY - contentHeight) / J2MEScreen.pixelSize;
	}

	public double getMinimumWidth() {
		return fixedLength(image.getWidth(), horizontalRanges) / J2MEScreen.pixelSize;
	}

	public double getMinimumHeight() {
		return fixedLength(image.getHeight(), verticalRanges) / J2MEScreen.pixelSize;
	}

	public Picture getStretchedInstance(double width, double height) {
		// Rounds to the nearest pixel: with pixelSize 4.0, a width of 10.1 gives 40.4 + 0.5 =
		// 40.9, truncated to 40.
		int w = (int) (width * J2MEScreen.pixelSize + 0.5);
		int h = (int) (height * J2MEScreen.pixelSize + 0.5);
		String key = w + "x" + h;
		J2MEBitmap result = (J2MEBitmap) stretchedInstances.get(key);
		if (result == null) {
			int sourceWidth = image.getWidth();
			int[] source = new int[sourceWidth * image.getHeight()];
			// Reads the whole image as ARGB ints, row by row, so source pixel (x, y) is at y *
			// sourceWidth + x.
			image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, image.getHeight());
			int[] columns = map(sourceWidth, horizontalRanges, w);
			int[] rows = map(image.getHeight(), verticalRanges, h);
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				int line = rows[y] * sourceWidth;
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = source[line + columns[x]];
				}
			}
			result = new J2MEBitmap(Image.createRGBImage(pixels, w, h, true));
			result.setStretchedBitmap(this);
			stretchedInstances.put(key, result);
		}
		return result;
	}

	private static int fixedLength(int length, int[] ranges) {
		// Subtracts the length of each start/end pair; an odd trailing entry is ignored.
		for (int i = 0; i + 1 < ranges.length; i += 2) {
			length -= ranges[i + 1] - ranges[i];
		}
		return length;
	}

	/**
	 * For each target pixel, the source pixel it is taken from: fixed parts
	 * are copied, the stretchable ranges share the remaining length.
	 */
	private static int[] map(int length, int[] ranges, int target) {
		int[] result = new int[target];
		// stretchable is the total length of all ranges, and extra is the length they must fill in
		// the target. For length 10, ranges {3, 5} and target 14, stretchable is 2 and extra is 6.
		// Pixels 0 to 2 are copied, positions 3 to 8 take 3 + k * 2 / 6 = 3, 3, 3, 4, 4, 4, and
		// positions 9 to 13 take 5 to 9.
		int stretchable = length - fixedLength(length, ranges);
		int extra = target - (length - stretchable);
		int source = 0, position = 0;
		for (int i = 0; i + 1 < ranges.length; i += 2) {
			while (source < ranges[i] && position < target) {
				result[position++] = source++;
			}
			int size = ranges[i + 1] - ranges[i];
			// A target smaller than the fixed parts makes extra negative, so no range is drawn,
			// and the position < target checks cut off the fixed parts.
			int stretched = stretchable > 0 ? extra * size / stretchable : 0;
			for (int k = 0; k < stretched && position < target; k++) {
				result[position++] = ranges[i] + k * size / stretched;
			}
			source = ranges[i + 1];
		}
		while (position < target) {
			// Fills whatever integer division left over with the following source pixels, clamped
			// to the last one.
			result[position++] = Math.min(source++, length - 1);
		}
		return result;
	}
}
