/*
 * Wraps an LCDUI Image as a Picture. It reports the size either divided by J2MEScreen.pixelSize
 * and snapped to the grid, or in raw pixels. It can copy out its ARGB pixels and gives a
 * J2MEGraphics for drawing into it.
 */
package com.jallador.m2active.client.j2me.hal;

import javax.microedition.lcdui.Image;

import unnamed.GraphicsContext;
import unnamed.Picture;
import unnamed.Screen;

public class J2MEBitmap extends Picture
{

    protected Image image;

    protected J2MEBitmap(Image image)
    {
		this.image = image;
    }

    public double getHeight()
    {
		return Screen.snapToGrid(image.getHeight()/J2MEScreen.pixelSize);
    }

    public double getWidth()
    {
		return Screen.snapToGrid(image.getWidth()/J2MEScreen.pixelSize);
    }

	public int getPixelsWidth()
	{
		return image.getWidth();
	}

	public int getPixelsHeight()
	{
		return image.getHeight();
	}

	public int[] getPixelData()
	{
		int[] argb = new int[image.getWidth() * image.getHeight()];
		// Scan length equals the width, so pixel (x, y) is at index y*width + x.
		image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return argb;
	}

    /**
     * Drawing works only on mutable images. LCDUI Image.getGraphics throws IllegalStateException
     * for images decoded from resources or bytes.
     */
    public GraphicsContext getGraphics()
    {
        return new J2MEGraphics(image.getGraphics());
    }


}
