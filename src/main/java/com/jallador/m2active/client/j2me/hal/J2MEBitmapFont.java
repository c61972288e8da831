/*
 * Draws proportional text from a bitmap font. Glyphs are packed into image chunks of chunkSize
 * consecutive charmap characters. A chunk is decoded, and tinted if needed, the first time text
 * using it is measured for drawing. The loader pushes metrics through the setters, and
 * prepareRenderData merges them into one per-glyph table once all are present. setChunks marks
 * loading finished. layoutText wraps text into a TextLayout of positioned cells for drawTextBlock,
 * while renderToGraphics places and draws one line directly. Colored variants share the root
 * font's tables but keep their own chunk images.
 */
package com.jallador.m2active.client.j2me.hal;

import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Font;
import unnamed.FontListener;
import unnamed.TextLayout;
import unnamed.WeakCache;

public class J2MEBitmapFont implements Font 
{
	
	/**
	 * Weak references to colored variants derived before loading finished. initDerived fills them
	 * in later.
	 */
	private Vector pendingDerived; 
	private String fontName; 
	private double size; 
	/**
	 * -1 means the baseline is not loaded yet, and prepareRenderData waits until it changes.
	 */
	private int baseline = -1; 
	/**
	 * Encoded image bytes for each chunk. A non-null value is what marks the font as finished
	 * loading.
	 */
	private byte[][] chunks; 
	/**
	 * Decoded chunk images, filled lazily. They are tinted with color when color is non-zero.
	 */
	private Image[] chunkImages; 
	/**
	 * A character's index in this string is its glyph index into every per-glyph table.
	 */
	private String charmap; 
	/**
	 * For each glyph: x and y within its chunk, then width and height.
	 */
	private int[][] pixelBounds; 
	/**
	 * For each glyph: left spacing, then advance.
	 */
	private int[][] spacing; 
	private int chunkSize; 
	private int fontHeight = 0; 
	private int fontLeading = 0; 
	/**
	 * RGB tint applied to chunk images. 0 means no tint.
	 */
	private int color = 0; 
	/**
	 * Non-null only on variants made by deriveColoredInstance, which sends every further
	 * derivation back to the root font.
	 */
	private J2MEBitmapFont parent = null; 
	/**
	 * For each glyph: chunk index, source x, width, baseline plus glyph y, height, left spacing,
	 * advance. Entry 3 serves both as the source y in the chunk and as the vertical draw offset.
	 */
	private int[][] renderData; 
	private WeakCache derivedCache = null;
    /**
     * fontHeight minus baseline, added to every glyph's draw y. It is computed in setFontHeight,
     * so the baseline must be set before that call.
     */
    private int heightOffset = 0; 
	
	protected J2MEBitmapFont(String fontName, double size)
	{
		this.fontName = fontName;
		this.size = size;
	}
	
	private J2MEBitmapFont()
	{
		
	}

	public String getFontName()
	{
		return fontName;
	}
	
	public double getSize()
	{
		return size;
	}
	
	public double getBaseline()
	{
		// Pixel metrics are divided by J2MEScreen.pixelSize to give layout units.
		return baseline / J2MEScreen.pixelSize;
	}

	public double getFontHeight()
	{
		return fontHeight / J2MEScreen.pixelSize;
	}
	
	public boolean hasFinishedLoading()
	{
		if(chunks != null) 
		{
			return true;
		}
		return false;
	}
	
	protected void setBaseline(int baseline)
	{
		this.baseline = baseline;
		// Each metric setter retries building renderData, so the table appears as soon as the last
		// required value arrives, in any order.
		prepareRenderData();
	}
	
	protected void setChunks(byte[][] chunks)
	{
		this.chunks = chunks;
		// Fresh empty slots make every chunk decode again from the new bytes.
		chunkImages = new Image[chunks.length];
		if(fontLoaderListener != null)
		{
			fontLoaderListener.onFontLoaded();
		}
	}
	
	protected void setCharmap(String charmap)
	{
		this.charmap = charmap;
		prepareRenderData();
	}
	
	
	protected void setPixelBounds(int[][] pixelBounds)
	{
		this.pixelBounds = pixelBounds;
		prepareRenderData();
	}
	
	public void setSpacing(int[][] spacing)
	{
		this.spacing = spacing;
		prepareRenderData();
	}
	
	public void setChunkSize(int chunkSize)
	{
		this.chunkSize = chunkSize;
		prepareRenderData();
	}
	
	public void setFontHeight(int height)
	{
		fontHeight = height;
        heightOffset = fontHeight-baseline; 
	}
	
	public void setFontLeading(int fontLeading)
	{
		this.fontLeading = fontLeading;
	}
	
	private void prepareRenderData()
	{
		// Does nothing until all five inputs are set, so renderData stays null until then.
		if(-1 != baseline && spacing != null && charmap != null && chunkSize != 0 && pixelBounds != null	)	
		{
			char[] cchars = charmap.toCharArray();
			renderData = new int[cchars.length][7];
			for(int c=0; c<cchars.length; c++)
			{
				// Glyph c is in chunk c/chunkSize. For example, with chunkSize 32, glyph 70 is in
				// chunk 2.
				renderData[c][0] = c/chunkSize;
				// A negative glyph x leaves the source x at the array's default of 0.
				if(pixelBounds[c][0] >= 0)
				{
					renderData[c][1] = pixelBounds[c][0];
				}				
				renderData[c][2] = pixelBounds[c][2];
				renderData[c][3] = baseline + pixelBounds[c][1];
				renderData[c][4] = pixelBounds[c][3]; // glyph height
				renderData[c][5] = spacing[c][0];
				renderData[c][6] = spacing[c][1];
			}	
		}
	}

	

	/**
	 * Sums the advances of characters the charmap contains; other characters add nothing. It needs
	 * charmap and renderData, so it only works after loading.
	 */
	public double stringWidth(String text) 
	{
		char[] chars = text.toCharArray();
		int length = text.length();
		int ix;
		int width = 0;
		for(int c=0; c<length; c++)
		{
			if(-1 != (ix = charmap.indexOf(chars[c])))
			{
				width += renderData[ix][6];
			}
		}
		return width/J2MEScreen.pixelSize; 
	}
	
	/**
	 * Returns the caret index nearest x. It adds advances until the running width passes x, then
	 * picks the nearer edge of that character. For example, with advances 6 and 6 and x at 8
	 * pixels: at the second character chx is 12; 12-8=4 is not below 8-6=2, so it returns 1. Past
	 * the end it returns length.
	 */
	public int coordinateToCharacterPosition(String text, double x)
	{
		int ix;
		int cx = (int) (x * J2MEScreen.pixelSize);  
		char[] chars = text.toCharArray();
		int length = text.length();
		int chx = 0;
		for(int c=0; c<length; c++)
		{
			if(-1 != (ix = charmap.indexOf(chars[c])))
			{
				if((chx += renderData[ix][6]) > cx)
				{
					if(chx - cx < cx - (chx-renderData[ix][6])) 
					{
						return c+1; 
					}
					return c; 
				}
			}
		}
		return length;
	}

	/**
	 * Returns the tallest glyph height among covered characters, which is not the font's line
	 * height.
	 */
	public double stringHeight(String text) 
	{
		char[] chars = text.toCharArray();
		int length = text.length();
		int ix;
		int height = 0;
		for(int c=0; c<length; c++)
		{
			ix = charmap.indexOf(chars[c]);
			if(-1 != ix && renderData[ix][4] > height)
			{
				height = renderData[ix][4];
			}
		}
		return height/J2MEScreen.pixelSize; 
	}

	/**
	 * Works in two passes. The first decodes the chunks the text needs and totals the advances
	 * into rw. The second draws each glyph at the aligned pen position. With no alignment bits the
	 * text sits at the top left.
	 */
	protected void renderToGraphics(Graphics gfx, String text, int x, int y, int w, int h, int align)
	{
		int cx = gfx.getClipX();
		int cw = gfx.getClipX()+gfx.getClipWidth();
		int length = text.length();
		int ix;
		int rw = 0;
		int pc = 0;
        int vo = 0;
		int ho = 0;
		char[] chars = text.toCharArray();
		while(pc < length)
		{
			ix = charmap.indexOf(chars[pc]);
			if(-1 != ix)
			{
				// Decoding here rather than at load time means only chunks that are actually used
				// get decoded.
				if(-1 != ix && null == chunkImages[renderData[ix][0]])
				{
					Image im = Image.createImage(chunks[renderData[ix][0]],0,chunks[renderData[ix][0]].length);
					if(0 != color)
					{
						im = colorBitmap(im,color);
					}
					chunkImages[renderData[ix][0]] = im;
					
				}
				rw += renderData[ix][6];						
			}
            pc++;
		}		
        if(0 != (align & Graphics.BOTTOM))
        {
            vo = h-fontHeight;
        }
        else if(0 != (align & Graphics.VCENTER))
        {
            // Vertical offsets use fontHeight, not the glyphs present. For example, h 20 and
            // fontHeight 12 give vo 4 when centered.
            vo = (h-fontHeight) >> 1;
        }
        if(0 != (align & Graphics.HCENTER))
        {
            // For example, w 100 and rw 60 give ho 20.
            ho = (w-rw)/2;	
        }
        else if(0 != (align & Graphics.RIGHT))
        {
            ho = w-rw;	
        }
        for(int c=0; c<pc; c++)
        {
            ix = charmap.indexOf(chars[c]);	 
            if(-1 != ix)
            {
                // Skips glyphs fully outside the clip's horizontal span and glyphs whose height is
                // -1. The pen still advances for them.
                if(x+ho-renderData[ix][5] <= cw && x+ho-renderData[ix][5]+renderData[ix][2] >= cx && renderData[ix][4] != -1)
                {
                    gfx.drawRegion(chunkImages[renderData[ix][0]],renderData[ix][1],renderData[ix][3],renderData[ix][2],renderData[ix][4],0,x+ho-renderData[ix][5],y+vo+renderData[ix][3]+heightOffset,Graphics.TOP|Graphics.LEFT);
                }
                x += renderData[ix][6];
            }
        }
    }
	
	
	public Object layoutText(String text, double areaW, double areaH, int align)
	{
		// Converts the area from units to pixels, truncating, then lays out in pixels.
		return layoutText(text, (int) (areaW*J2MEScreen.pixelSize), (int) (areaH*J2MEScreen.pixelSize), align);
	}
	
	/**
	 * Greedy word wrap. Each line takes characters until the next advance would pass areaW, then
	 * breaks after the last zero-width glyph seen on that line. A line with no such glyph is not
	 * broken and may run past areaW. lineStarts collects each line's first index, followed by the
	 * end index.
	 */
	public Object layoutText(String text, int areaW, int areaH, int align)
	{
		int length = text.length();
		int globalHeight = 0;
		int lineWidth = 0; 
		int pc=0; 
		int ls = 0; 
		int ho=0; 
		int cx=0; 
		int cy=0; 
		int lastSpace=0; 
		int lastSpaceWidth=0;
		int height = 0;
		char[] chars = text.toCharArray();
		TextLayout txl = new TextLayout(this);
		txl.cells = new int[chars.length][7];
		
		int charIx;
		Vector lstarts = new Vector();
		lstarts.addElement(new Integer(0));
		while(pc < length)
		{
			for(; pc<length; pc++)
			{
				charIx = charmap.indexOf(chars[pc]);
				if(-1 != charIx)
				{
					// create the chunk image, colored if needed
					if(-1 != charIx && null == chunkImages[renderData[charIx][0]])
					{
						Image im = Image.createImage(chunks[renderData[charIx][0]],0,chunks[renderData[charIx][0]].length);
						if(0 != color)
						{
							im = colorBitmap(im, color);
						}
						chunkImages[renderData[charIx][0]] = im;
					}
					// A glyph of zero width counts as a space and is a break point.
					if(renderData[charIx][2] == 0)
					{
						lastSpace = pc;
						lastSpaceWidth = lineWidth;
					}
					int cw = renderData[charIx][6]; // advance
					// The condition lastSpace > ls makes the break land after the line's first
					// character, so a wrapped line is never empty.
					if(lineWidth+cw > areaW && lastSpace > ls)
					{
						// Resumes after the space. lineWidth falls back to the width before the
						// space, so a trailing space does not affect alignment.
						pc = lastSpace; 
						if(lastSpace < length-1)
						{
							pc++;
						}
						lineWidth = lastSpaceWidth;
						break;
					}
					lineWidth += cw;					
                }
                else if('\n' == chars[pc])
                {
                    // Reached only when the charmap lacks the character. A newline gets no cell,
                    // ends the line, and clears the break point.
                    pc++;
                    lastSpace = 0;
                    break; 
                }
			}
			
			if(0 != (align & Graphics.HCENTER))
			{
				// Alignment is computed per line from that line's own width.
				ho = (areaW - lineWidth) / 2;
			}
			else if(0 != (align & Graphics.RIGHT))
			{
				ho = areaW - lineWidth;
			}
			
			for(int k=ls; k<pc; k++)
			{
				charIx = charmap.indexOf(chars[k]);	
				if(-1 != charIx)
				{
					if(renderData[charIx][4] != -1)	
					{
						txl.cells[k][0] = renderData[charIx][0];
						txl.cells[k][1] = renderData[charIx][1];
						txl.cells[k][2] = renderData[charIx][3];
						txl.cells[k][3] = renderData[charIx][2];
						txl.cells[k][4] = renderData[charIx][4];
						// Cell x is the pen position plus the alignment offset minus the left
						// spacing. Cell y is the line top plus the baseline-relative glyph y.
						txl.cells[k][5] = cx + ho - renderData[charIx][5];
						txl.cells[k][6] = cy + renderData[charIx][3];				
						// check globalheight dimension
						height = cy + renderData[charIx][3] + renderData[charIx][4];
						if(height > globalHeight)
						{
							globalHeight = height;
						}							
					}
					cx += renderData[charIx][6];
				}
			}
			lstarts.addElement(new Integer(pc));
			cy += fontHeight;
			// Stops once the next line would start below areaH. The line that reached that point
			// is kept.
			if(cy > areaH)
			{
				break;
			}
			cx = 0;
			ls = pc;
			lineWidth = 0;
		}
		txl.lineHeight = fontHeight;
		// The last line's leading is dropped. For example, two lines of height 12 with leading 2
		// give 22.
		int totalHeight = cy-fontLeading;
		if(0 != (align & Graphics.TOP))
		{
			txl.offsetY = 0;
		}
		else if(0 != (align & Graphics.BOTTOM))
		{
			txl.offsetY = areaH - totalHeight;
		}
		else
		{
			txl.offsetY = (int) (areaH/2.0 - totalHeight/2.0);
		}
		txl.lineStarts=new int[lstarts.size()];
		txl.height = globalHeight;
		for(int k=0; k<lstarts.size(); k++)
		{
			txl.lineStarts[k] = ((Integer)lstarts.elementAt(k)).intValue();
		}
		return txl;
	}
	
	/**
	 * Draws a layout made by this font's layoutText at (x, y). It starts at the line under the
	 * clip top and stops once cells fall more than 10 pixels below the clip bottom. Cells of zero
	 * width are skipped.
	 */
	public void drawTextBlock(Graphics gfx, Object laidOutText, int x, int y)
	{
		int cx = gfx.getClipX();
        int cy = gfx.getClipY();
		int cw = gfx.getClipX()+gfx.getClipWidth();
        int ch = gfx.getClipY()+gfx.getClipHeight();
		if(laidOutText instanceof TextLayout)
		{
            TextLayout txl = (TextLayout)laidOutText; 
            int[][] dr = txl.cells;
            int yo = txl.offsetY;
            int lh = txl.lineHeight;
            int ls = (cy-y-yo)/lh;
            if(ls < 0)
            {
                ls = 0;
            }
            else if(ls >= txl.lineStarts.length)
            {
                ls = txl.lineStarts.length-1;
            }
            ls = txl.lineStarts[ls];
            int xc, yc;
            for(int i=ls; i<dr.length; i++)
            {
                xc = x+dr[i][5];
                yc = y+yo+dr[i][6] + heightOffset;
                if(yc > ch+10)
                {
                    break;
                }
                if(dr[i][3] != 0 && (xc <= cw || x+dr[i][1]+dr[i][3] < cx))
                {
                    gfx.drawRegion(chunkImages[dr[i][0]],dr[i][1],dr[i][2],dr[i][3],dr[i][4],0,xc,yc,Graphics.TOP|Graphics.LEFT);
                }
            }
		}
        else
        {
            throw new IllegalArgumentException("Argument was not a layed out text object created by this font implementation");
        }
	}
	
	private FontListener fontLoaderListener;
	
	public void setFontLoaderListener(FontListener listener)
	{
		fontLoaderListener = listener;
	}

	/**
	 * Returns the lowest glyph bottom in pixels, not divided by pixelSize. Returns 0 for objects
	 * that did not come from layoutText.
	 */
	public double getLayedoutHeight(Object laidOutText)
	{
		double result = 0; 
		if(laidOutText instanceof TextLayout)
		{
			TextLayout txl = (TextLayout)laidOutText;
			result = txl.height;
		}
		return (result); 
	}

	/**
	 * Keeps each pixel's alpha and replaces its RGB with the tint, so the glyph shape acts as a
	 * mask. For example, tint 0xFF0000 turns 0x80FFFFFF into 0x80FF0000, and any alpha in the tint
	 * is dropped.
	 */
	private static Image colorBitmap(Image bitmap, int color)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int rgb[] = new int[w*h];
		bitmap.getRGB(rgb,0,w,0,0,w,h);
		color &= 0xffffff;
		int col;
		for(int i=0;i<rgb.length;i++)
		{
			col = rgb[i];
			col = (col & 0xff000000) + color;
			rgb[i] = col;
		}
		bitmap = Image.createRGBImage(rgb,w,h,true);
		return (bitmap);
	}

	/**
	 * The root font returns itself for color 0, and otherwise keeps one cached variant per color.
	 * A variant made after loading shares the tables but starts with empty chunk images, so its
	 * tinted chunks are decoded separately. A variant made before loading is queued for
	 * initDerived.
	 */
	public Font deriveColoredInstance(int color)
	{
        if(-1 == color)
        {
            System.out.println("-1 ?"); 
        }
		if(null == parent)
		{
			if(0 == color)
			{
				return this;
			}
			J2MEBitmapFont cached = null;
			if(null != derivedCache)
			{
				cached = (J2MEBitmapFont)derivedCache.get(new Integer(color));
			}
			if(cached == null)
			{
				cached = new J2MEBitmapFont();
				cached.fontName = fontName;
				cached.size = size;
				cached.color = color;
				cached.parent = this;
				if(hasFinishedLoading())
				{
					cached.baseline = baseline;
					cached.chunks = chunks;
					cached.chunkImages = new Image[chunks.length];
					cached.charmap = charmap;
					cached.pixelBounds = pixelBounds;
					cached.spacing = spacing;
					cached.fontHeight = fontHeight;
					cached.fontLeading = fontLeading;
					cached.renderData = renderData;
                    cached.heightOffset = heightOffset;  
				}
				else
				{
					if(null == pendingDerived)
					{
						pendingDerived = new Vector();
					}
					// The reference is weak, so a variant dropped before loading finishes is
					// skipped later.
					pendingDerived.addElement(new WeakReference(cached));
				}
				if(null == derivedCache)
				{
					derivedCache = new WeakCache();
				}
				derivedCache.put(new Integer(color), cached);
			}
			return cached;
		}
		else
		{
			return parent.deriveColoredInstance(color);
		}
	}

	/**
	 * Called once loading is done. Copies the loaded tables into each pending variant that can
	 * still be reached, then clears the queue.
	 */
	public void initDerived()
	{
		if(null != pendingDerived)
		{
			J2MEBitmapFont cached;
			WeakReference ref;
			while(pendingDerived.size() > 0)
			{
				ref = (WeakReference)pendingDerived.firstElement();
				cached = (J2MEBitmapFont)ref.get();
				if(null != cached)
				{
					cached.baseline = baseline;
					cached.chunkImages = new Image[chunks.length];
					cached.charmap = charmap;
					cached.pixelBounds = pixelBounds;
					cached.spacing = spacing;
					cached.fontHeight = fontHeight;
					cached.fontLeading = fontLeading;
					cached.renderData = renderData;
					cached.chunks = chunks;
                    cached.heightOffset = heightOffset;
				}
				pendingDerived.removeElementAt(0);
			}
		}
		pendingDerived = null;
	}

}
