package unnamed;

import com.jallador.m2active.client.j2me.hal.J2MEBitmapFont;
import com.jallador.m2active.client.j2me.hal.J2MEGraphics;

/**
 * State of the drawing environment of a view: origin, scaling, clipping,
 * rotation, alpha and font, together with the graphics it draws on.
 */
public final class DrawState {
	public int originX;
	public int originY;
	public double scale;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public double rotation;
	public double alpha;
	public J2MEBitmapFont font;
	public boolean visible;
	public final J2MEGraphics graphics;

	public DrawState(J2MEGraphics graphics) {
		this.graphics = graphics;
	}
}
