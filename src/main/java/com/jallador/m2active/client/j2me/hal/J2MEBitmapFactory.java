/*
 * Creates J2MEBitmap pictures in three ways: from a resource name, from encoded image bytes, or
 * blank at a size given in units. It also builds stretchable bitmaps from bytes and range tables.
 */
package com.jallador.m2active.client.j2me.hal;

import javax.microedition.lcdui.Image;

import unnamed.BitmapFactory;
import unnamed.DisplayPlatform;
import unnamed.PlatformServices;
import unnamed.Picture;
import unnamed.Screen;
import unnamed.StretchableBitmap;

public class J2MEBitmapFactory implements BitmapFactory
{



    public Picture createBitmap(String assetName)
    {
        try
        {
            return new J2MEBitmap(Image.createImage(assetName));
        }
        catch (java.io.IOException e)
        {
            // A missing or unreadable resource yields null rather than an exception, so callers
            // must check for it.
            return null;
        }
    }

    public Picture createBitmap(byte[] data)
    {
        // Malformed bytes are not caught here. Image.createImage reports them to the caller as an
        // IllegalArgumentException.
        return new J2MEBitmap(Image.createImage(data,0,data.length));
    }

    public Picture createBitmap(double dpWidth, double dpHeight)
    {
		DisplayPlatform screen = PlatformServices.getInstance().getScreen();
        // Units are multiplied by the screen scale factor and snapped, then truncated to int. For
        // example, 10 units at scale 1.5 give 15 pixels. LCDUI creates the result as a mutable
        // image.
        int pixelWidth = (int) Screen.snapToGrid(dpWidth*screen.getScaleFactor());
        int pixelHeight = (int) Screen.snapToGrid(dpHeight*screen.getScaleFactor());

        return new J2MEBitmap(Image.createImage(pixelWidth,pixelHeight));
    }

	public StretchableBitmap createStretchableBitmap(byte[] data,int[] horizontalRanges,int[] verticalRanges, int contentX, int contentY, int contentWidth, int contentHeight)
	{
		return new J2MEStretchableBitmap(data,horizontalRanges,verticalRanges,contentX,contentY,contentWidth,contentHeight);
	}

}
