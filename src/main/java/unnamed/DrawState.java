package unnamed;

import com.jallador.m2active.client.j2me.hal.J2MEBitmapFont;
import com.jallador.m2active.client.j2me.hal.J2MEGraphics;

/**
 * The drawing state J2MEGraphics saves and restores: colours, line width, clip,
 * translation, font and antialiasing, together with the graphics it draws on.
 */
public final class DrawState {
	public int foregroundColor;
	public int backgroundColor;
	public double lineWidth;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public double translateX;
	public double translateY;
	public J2MEBitmapFont font;
	public boolean antialias;
	/**
	 * Only the graphics is fixed at construction; every other field keeps Java's default (0, 0.0,
	 * null, false) until it is set.
	 */
	public final J2MEGraphics graphics;

	public DrawState(J2MEGraphics graphics) {
		this.graphics = graphics;
	}
}
