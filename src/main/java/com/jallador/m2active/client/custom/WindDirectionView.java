/*
 * Draws a compass from background images named by string properties, with a needle that turns to a
 * wind angle. Script calls setAngle with degrees; animateToAngle converts them to radians, picks
 * the shorter way round and sets the angle property, whose stored value setNumericProperty writes
 * and getProperty reads. drawBackground loads each image once, centers the circuit and compass
 * images, and draws the needle and a glow marker rotated by the current angle.
 */
package com.jallador.m2active.client.custom;

import unnamed.Animator;
import unnamed.Function;
import unnamed.FunctionContext;
import unnamed.GraphicsContext;
import unnamed.ImageManager;
import unnamed.Picture;
import unnamed.PlatformServices;
import unnamed.ScriptClass;
import unnamed.View;

public class WindDirectionView extends View {

	/**
	 * Needle angle in radians; it may lie outside 0 to 2π until the next animateToAngle wraps it.
	 */
	private double angle = 0;
	private Picture glowBitmap = null;
	private String circuit = null;
	private String compassImage = null;
	private String glowImage = null;
	/**
	 * Each image is loaded on the first draw after its name is set and reused afterwards.
	 */
	private Picture circuitBitmap = null;
	private Picture compassBitmap = null;

	public WindDirectionView() {
		super("WindDirectionView");

	}

	final static void animateToAngle(WindDirectionView wdv, double toAngle) {

		// Wraps the current angle into [0, 2π); adding 2π before the second modulo turns a
		// negative remainder positive.
		wdv.angle = (wdv.angle % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI);
		toAngle = toAngle * Math.PI / 180;

		// Shifts the target by a full turn when the direct path exceeds half a turn. From 350°
		// (6.109) to 10° (0.175), the gap of 5.93 exceeds π, so the target becomes 6.458, a 20°
		// turn instead of 340°.
		if (toAngle < wdv.angle && wdv.angle - toAngle > Math.PI) {
			toAngle += 2 * Math.PI;
		}

		if (toAngle > wdv.angle && toAngle - wdv.angle > Math.PI) {
			toAngle -= 2 * Math.PI;
		}

		Animator.setTimeOffset(1500);
		wdv.setValue("angle", new Double(toAngle));
		Animator.getInstance().processQueue();
	}

	protected final void setStringProperty(String name, String value) {

		if ("circuit".equals(name)) {
			this.circuit = value;
		} else if ("compassImage".equals(name)) {
			this.compassImage = value;
		} else if ("glowImage".equals(name)) {
			this.glowImage = value;
		}

		super.setStringProperty(name, value);
	}

	protected final void setNumericProperty(String name, double value) {

		if ("angle".equals(name)) {
			this.angle = value;
		}

		super.setNumericProperty(name, value);
	}

	/**
	 * Exposes the current angle, so reading angle from script gives radians, not the degrees that
	 * setAngle takes.
	 */
	protected final Object getProperty(String name) {

		if ("angle".equals(name)) {
			return new Double(angle);
		}
		
		return super.getProperty(name);
	}

	protected final void drawBackground(GraphicsContext g) {
		
		super.drawBackground(g);

		g.setAntialias(true);

		// Requested at the view size and cached, so the image manager is asked only once per view.
		if ((circuit != null) && (circuitBitmap == null)) {
			circuitBitmap = ImageManager.getInstance().getTiledImage(circuit, width, height, 0);
		}

		if (circuitBitmap != null) {
			// Centered by offsetting each axis by half the size difference.
			g.drawBitmap(circuitBitmap, (width - circuitBitmap.getWidth()) / 2, (height - circuitBitmap.getHeight()) / 2);
		}

		if ((compassImage != null) && (compassBitmap == null)) {
			compassBitmap = ImageManager.getInstance().getTiledImage(compassImage, width, height, 0);
		}

		if (compassBitmap != null) {
			g.drawBitmap(compassBitmap, (width - compassBitmap.getWidth()) / 2, (height - compassBitmap.getHeight()) / 2);

			double compassWidth = compassBitmap.getWidth();
			// Needle lengths follow from the compass image width: width 200 gives 176, 168 and
			// 130, and each is halved below as a reach from the center.
			double compassOuterRad = compassWidth * 88 / 100;
			double compassMidRad = compassWidth * 84 / 100;
			double compassInnerRad = compassWidth * 65 / 100;
			
			g.setLineWidth(1 / PlatformServices.getInstance().getScreen().getScaleFactor());
			g.setForegroundColor(0xFFA5B7DB);
			g.setBackgroundColor(0xFFA5B7DB);

			// The 3π/2 offset sets where angle 0 points: there sina is 1 and cosa is 0, so
			// rotate(r, 0) gives (0, r), toward larger y.
			double sina = Math.sin(angle - 3 * Math.PI / 2);
			double cosa = Math.cos(angle - 3 * Math.PI / 2);

			// Main shaft through the center, spanning the inner length.
			double[] s1 = rotate(-compassInnerRad / 2, 0, sina, cosa);
			double[] e1 = rotate(compassInnerRad / 2, 0, sina, cosa);
			g.drawLine(s1[0] + width / 2, s1[1] + height / 2, e1[0] + width / 2, e1[1] + height / 2);
			double internediaryWidth = (compassMidRad - compassInnerRad) / 4;

			// Small filled triangle at the s1 end of the shaft.
			double[] pf1 = rotate(-compassInnerRad / 2 + internediaryWidth / 2, -internediaryWidth / 4, sina, cosa);
			double[] pf2 = rotate(-compassInnerRad / 2 + internediaryWidth / 2, internediaryWidth / 4, sina, cosa);
			g.drawTriangle(true, s1[0] + width / 2, s1[1] + height / 2, pf1[0] + width / 2, pf1[1] + height / 2, pf2[0] + width / 2, pf2[1] + height / 2);

			// Builds the head at the e1 end from filled triangles sized by internediaryWidth, a
			// quarter of the gap between the mid and inner lengths; 168 and 130 give 9.5.
			double[] pt1 = rotate(compassInnerRad / 2 + internediaryWidth / 2, -internediaryWidth / 4, sina, cosa);
			double[] pt2 = rotate(compassInnerRad / 2 - internediaryWidth / 4, -internediaryWidth / 4, sina, cosa);
			g.drawTriangle(true, e1[0] + width / 2, e1[1] + height / 2, pt1[0] + width / 2, pt1[1] + height / 2, pt2[0] + width / 2,
					pt2[1] + height / 2);

			double[] pn1 = rotate(compassInnerRad / 2 + internediaryWidth / 2, internediaryWidth / 4, sina, cosa);
			double[] pn2 = rotate(compassInnerRad / 2 - internediaryWidth / 4, internediaryWidth / 4, sina, cosa);
			g.drawTriangle(true, e1[0] + width / 2, e1[1] + height / 2, pn1[0] + width / 2, pn1[1] + height / 2, pn2[0] + width / 2,
					pn2[1] + height / 2);

			double[] pb1 = rotate(compassInnerRad / 2 - internediaryWidth / 4, -internediaryWidth / 4, sina, cosa);
			double[] pb2 = rotate(compassInnerRad / 2 - internediaryWidth / 4, internediaryWidth / 4, sina, cosa);
			g.drawTriangle(true, e1[0] + width / 2, e1[1] + height / 2, pb1[0] + width / 2, pb1[1] + height / 2, pb2[0] + width / 2,
					pb2[1] + height / 2);

			double[] runt = rotate(compassInnerRad / 2 - internediaryWidth / 2, 0, sina, cosa);
			g.drawTriangle(true, runt[0] + width / 2, runt[1] + height / 2, pb1[0] + width / 2, pb1[1] + height / 2, pb2[0] + width / 2,
					pb2[1] + height / 2);

			// Short segment on the s1 side, between the mid and outer reaches.
			double[] s2 = rotate(-compassOuterRad / 2, 0, sina, cosa);
			double[] e2 = rotate(-compassMidRad / 2, 0, sina, cosa);
			g.drawLine(s2[0] + width / 2, s2[1] + height / 2, e2[0] + width / 2, e2[1] + height / 2);

			// The glow image is sized to 4% of the view width on both sides.
			if (glowImage != null && glowBitmap == null) {
				glowBitmap = ImageManager.getInstance().getTiledImage(glowImage, width * 4.0 / 100, width * 4.0 / 100, 0);
			}
			
			if (glowBitmap != null) {
				// Centered halfway between the outer and mid reaches, on the same side as that
				// segment.
				double[] g2 = rotate((-compassOuterRad / 2 - compassMidRad / 2) / 2, 0, sina, cosa);

				g.drawBitmap(glowBitmap, g2[0] + width / 2 - glowBitmap.getWidth() / 2, g2[1] + height / 2 - glowBitmap.getHeight() / 2);
			}

		}
	}

	private static double[] rotate(double x, double y, double sina, double cosa) {
		// Rotates (x, y) by the angle whose sine and cosine are given; callers add the view center
		// to the result.
		return new double[] { x * cosa - y * sina, x * sina + y * cosa };
	}
	
	static final class SetAngle implements Function {
		public final int call(FunctionContext context, int argumentCount) {
			WindDirectionView wdv = (WindDirectionView) context.getValue(0);
			// Argument 0 is the view, so a count of 2 means a single angle in degrees.
			if (argumentCount == 2) {			
				double toAngle = ((Double) context.getValue(1)).doubleValue();
				WindDirectionView.animateToAngle(wdv, toAngle);
				return 0;			
			}			
			throw new RuntimeException("Incorrect number of arguments, expecting 2 arguments: value, label, color, isPercentage");
		}			
	}
	
	static {
		// Registers the script class with its image properties, a settable angle and setAngle,
		// then commits it when the class loads.
		ScriptClass.registerClass("WindDirectionView", WindDirectionView.class);
		ScriptClass.extendClass("View");
		ScriptClass.addPropertyName("compassImage");
		ScriptClass.addPropertyName("glowImage");
		ScriptClass.addPropertyName("circuit");
		ScriptClass.addSettableProperty("angle");
		ScriptClass.addFunction("setAngle", new SetAngle());
		ScriptClass.commitClass();
	}		
}
