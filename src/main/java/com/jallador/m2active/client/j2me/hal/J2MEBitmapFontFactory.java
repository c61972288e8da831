/*
 * Builds bitmap fonts from .fnt resources and fills them from decoded FontData. createFont caches
 * the empty font in the font manager before reading, so a missing or unreadable resource still
 * yields a font that never finishes loading. fontReceived sets the metrics, marks loading finished
 * through setChunks, completes pending colored variants and requests a repaint.
 */
package com.jallador.m2active.client.j2me.hal;

import java.io.IOException;
import java.io.InputStream;

import unnamed.CodedInput;
import unnamed.Font;
import unnamed.FontData;
import unnamed.FontFactory;
import unnamed.FontManager;
import unnamed.PlatformServices;

public class J2MEBitmapFontFactory implements FontFactory
{
	
	public Font createFont(String familyName, String fontName, double size)
	{
		return createFont(familyName, fontName, size, null);
	}
	
	public Font createFont(String familyName, String fontName, double size, String[] extraArgs)
	{
		// For example, font "sans" at size 12.5 gives "sans.125.fnt". Ten times the size is
		// truncated to an int.
		String resourceName = fontName+"."+(int)(size*10)+".fnt";
		InputStream res = PlatformServices.getPlatform().openResource("/"+resourceName);
		Font j2mefont = new J2MEBitmapFont(fontName, size);
		// The cache key is the name and size joined by a comma, for example "sans,12.5".
		FontManager.instance.fontCache.put(j2mefont.getFontName()+","+j2mefont.getSize(), j2mefont);
		if(null != res) 
		{
			try
			{
				// An IOException while reading leaves the font unloaded. The stream is closed
				// either way.
				fontReceived(j2mefont,FontData.read(CodedInput.wrap(res)));
			}
			catch(IOException e)
			{
				
			}		
			finally
			{
				try
				{
					res.close();
				}
				catch(IOException ignored)
				{
				}
			}
		}
		return j2mefont;
	}
	
	public void fontReceived(Font font, FontData fontdata)
	{
		if(font instanceof J2MEBitmapFont)
		{
			J2MEBitmapFont j2mefont = (J2MEBitmapFont)font;
			// The baseline goes first because setFontHeight derives heightOffset from it.
			j2mefont.setBaseline(fontdata.getBaseline());
			int cc = fontdata.getChunkCount();
			byte[][] dataChunks = new byte[cc][];
			for(int i=0; i<cc; i++)
			{
				dataChunks[i] = fontdata.getChunk(i).toByteArray();
			}
			j2mefont.setCharmap(fontdata.getCharmap());

			cc = fontdata.getGlyphCount();
			int[][] pixelBounds = new int[cc][4];
			int[][] spacing = new int[cc][2];
			for(int i=0; i<cc; i++)
			{
				pixelBounds[i][0] = fontdata.getGlyphX(i);		
				pixelBounds[i][1] = fontdata.getGlyphY(i); 		
				pixelBounds[i][2] = fontdata.getGlyphWidth(i);	
				pixelBounds[i][3] = fontdata.getGlyphHeight(i);	
				spacing[i][0] = fontdata.getLeftSpacing(i); 	
				spacing[i][1] = fontdata.getAdvance(i);
			}
			
			j2mefont.setChunkSize(fontdata.getChunkSize());
			j2mefont.setPixelBounds(pixelBounds);
			j2mefont.setSpacing(spacing);
			j2mefont.setFontHeight(fontdata.getFontHeight());
			j2mefont.setFontLeading(fontdata.getFontLeading());
			// setChunks comes after every metric, because it marks the font as loaded and notifies
			// the listener.
			j2mefont.setChunks(dataChunks);
			// Pending variants can be filled only now, since initDerived reads chunks.length.
			j2mefont.initDerived();
			PlatformServices.getInstance().getScreen().requestRepaint();
		}
		else
		{
			throw new IllegalArgumentException("FontFactory receive called for a non-J2MEBitmapFont, should never happen!");
		}
	}
	
}
