/*
 * Draws a script-controlled step chart of timestamped values, with min and max markers in a left
 * gutter and a label naming the time window along the bottom. Script sets properties, which land
 * in setNumericProperty and setBooleanProperty, and calls addValue and clear, which edit the
 * shared sample list, value range, current time and period index before asking for a repaint.
 * drawBackground then reads that state to scale the samples into the view. The period index only
 * moves forward as time grows, until clear resets it.
 */
package com.jallador.m2active.client.custom;

import java.util.Vector;

import unnamed.Function;
import unnamed.DisplayPlatform;
import unnamed.Font;
import unnamed.FontManager;
import unnamed.FunctionContext;
import unnamed.GraphicsContext;
import unnamed.PlatformServices;
import unnamed.ScriptClass;
import unnamed.View;

public class WeatherGraph extends View {

	/**
	 * Window lengths in seconds, matched by index to periodLabels; the final -1 is the open-ended
	 * session window and stops the advancing loops, so the index never passes 5.
	 */
	private static final int periods[] = { 15 * 60 , 30 * 60, 60 * 60, 2 * 60 * 60, 3 * 60 * 60, -1 };
	private static final String periodLabels[] = { "period 15 minutes", "period 30 minutes", "period 1 hour", "period 2 hours", "period 3 hours", "session" };
		
	private double minValue;	
	private double maxValue;
	private double initialMin;
	private double initialMax;
	private int periodIndex;
	/**
	 * Latest known time, in the same seconds as sample times; addValue raises it, and it sets how
	 * far the last step extends to the right.
	 */
	private int currentTime;
	/**
	 * Holds WeatherValue samples, kept in ascending time order by addValue.
	 */
	private Vector values;
	private double labelHeight;
	/**
	 * Gutter size measured once from the font; -1 means it has not been measured yet.
	 */
	private double valueWidth = -1;
	private double valueHeight = -1;

	private boolean markersAsInt = false;

	private int color;
	
	private Font font;		
	private Font coloredFont = null;
	
	public WeatherGraph() {
		super("WeatherGraph");

		minValue = 0;
		maxValue = 0;
		periodIndex = 0;
		values = new Vector(1, 1);
		color = 0xFFFFFF;
				
		FontManager fontManager = FontManager.instance;

		font = fontManager.defaultFont;
		font = font.deriveColoredInstance(this.color);		
	}

	protected final void setNumericProperty(String name, double value) {

		if ("min".equals(name)) {
			this.minValue = value;
			this.initialMin = value;
		} else if ("max".equals(name)) {
			this.maxValue = value;
			this.initialMax = value;
		} else if ("color".equals(name)) {
			this.color = (int) value;
			this.coloredFont = this.font.deriveColoredInstance(this.color);
		} else if ("currentTime".equals(name)) {
			this.currentTime = (int) value;
			// Advances to the first window at least as long as the time: 2000 passes 900 and 1800
			// and stops at 3600, "period 1 hour", while anything over 10800 reaches the session
			// entry.
			while (periods[this.periodIndex] > 0 && this.currentTime > periods[this.periodIndex]) {				
				this.periodIndex++;
			}
		}
		
		super.setNumericProperty(name, value);
	}

	protected final void setBooleanProperty(String name, boolean value) {

		if ("markersAsInt".equals(name)) {
			this.markersAsInt = value;
		}

		super.setBooleanProperty(name, value);
	}

	protected final void drawBackground(GraphicsContext g) {

		super.drawBackground(g);		
		
		DisplayPlatform screen = PlatformServices.getInstance().getScreen();

		if (this.font.hasFinishedLoading()) {

			/*
			 * draw graph labels
			 */
			g.setFont(this.font);
			g.drawString(periodLabels[periodIndex], 0, 0, this.width - 0.5, this.height - 0.5, 40);
			// Kept for the axis and the scaling below, so the plot area shrinks by the label
			// height plus one.
			this.labelHeight = this.font.stringHeight(periodLabels[this.periodIndex]) + 1;

			// draw min & max value
			String minText;
			String maxText;

			if (!this.markersAsInt) {
				minText = String.valueOf(truncate(minValue, 2));
				maxText = String.valueOf(truncate(maxValue, 2));
			} else {
				minText = String.valueOf((int) minValue);
				maxText = String.valueOf((int) maxValue);
			}

			// Measured from a fixed sample string, so the gutter width does not change as the
			// values change.
			if (-1 == this.valueWidth) {
				this.valueWidth = this.font.stringWidth("XXXX.X");
				this.valueHeight = this.font.stringHeight("XXXX.X");
			}

								
			// The min value sits two text heights plus three 1/scaleFactor units above the bottom,
			// which keeps it clear of the period label.
			g.drawString(minText, 0, this.height - (2 * (this.valueHeight) + 3 * (1 / screen.getScaleFactor())), this.valueWidth, this.valueHeight, 24);

			// Once a color property has been set, the max value uses the colored font and is
			// skipped while that font is still loading; otherwise it uses the base font.
			if (this.coloredFont != null) {

				if (this.coloredFont.hasFinishedLoading()) {
					g.setFont(this.coloredFont);
					g.drawString(maxText, 0, 0, this.valueWidth, this.valueHeight, 24);
				}

			} else {
				g.drawString(maxText, 0, 0, this.valueWidth, this.valueHeight, 24);
			}
		}

		// The axes are drawn even before the font has loaded, along the gutter edge and above the
		// label band.
		g.setForegroundColor(0xFFFFFFFF);
		g.drawLine(this.valueWidth, 0, this.valueWidth, this.height - labelHeight);
		g.drawLine(this.valueWidth, this.height - labelHeight, this.width, this.height - labelHeight);

		if (this.values.size() == 0) {
			return;
		}

		/*
		 * draw graph line
		 */
		g.setForegroundColor(this.color | 0xFF000000);
		g.setBackgroundColor(0xFF000000);
		g.setLineWidth(1 / screen.getScaleFactor());

		double xRatio;
		int xStart = 0;

		// A fixed window maps seconds from zero across the width right of the gutter, e.g. width
		// 300, gutter 60 and 1 hour give 240/3600 units per second. The session window instead
		// spans from the first to the last sample; with a single sample the ratio is 0, so every
		// point lands at the gutter.
		if (periods[periodIndex] != -1) {
			xRatio = (this.width - this.valueWidth) / periods[this.periodIndex];
		} else {
			WeatherValue firstValue = (WeatherValue) this.values.firstElement();
			WeatherValue lastValue = (WeatherValue) this.values.lastElement();
			int xDataRange = lastValue.time - firstValue.time;
			xRatio = (xDataRange > 0) ? (this.width - this.valueWidth) / xDataRange : 0;
			xStart = firstValue.time;
		}

		// Scales the min-max range to the plot height, leaving two 1/scaleFactor units so the
		// extreme values stay inside the plot; y is subtracted from the bottom, so larger values
		// sit higher.
		double yRatio = (this.height - this.labelHeight - (1 / screen.getScaleFactor() * 2)) / ((this.maxValue - this.minValue));
		double prevX = -1;
		double prevY = -1;

		for (int i = 0; i < this.values.size(); i++) {
			WeatherValue v = (WeatherValue) this.values.elementAt(i);
			double x = (this.valueWidth + ((v.time - xStart) * xRatio));
			double y = (this.height - this.labelHeight) - ((v.value - minValue) * yRatio) - (1 / screen.getScaleFactor());

			// Each sample after the first draws a run at the previous level and then a vertical
			// jump, which makes the line a staircase; the first sample draws a flat run out from
			// the gutter.
			if (prevY != -1 && prevX != -1) {
				g.drawLine(prevX, prevY, x, prevY);
				g.drawLine(x, prevY, x, y);
			} else {
				g.drawLine(this.valueWidth, y, x, y);
			}

			prevX = x;
			prevY = y;
		}

		// Holds the last value flat up to currentTime.
		if (prevY != -1 && prevX != -1) {
			g.drawLine(prevX, prevY, this.valueWidth + ((this.currentTime - xStart) * xRatio), prevY);
		}

	}

	private static double truncate(double value, int decPlaces) {
		// Drops digits past two decimals toward zero, e.g. 12.349 becomes 1234 and then 12.34, and
		// -1.239 becomes -1.23.
		return ((int) (value * 100)) / 100.0;
	}
	
	static final class AddValue implements Function {		
		/**
		 * Argument 0 is the graph itself, so a count of 3 means a timestamp and a value; any other
		 * count throws.
		 */
		public final int call(FunctionContext context, int argumentCount) {
			WeatherGraph wg = (WeatherGraph) context.getValue(0);
			if (argumentCount == 3) {
			
				int time = (int) ((Double) context.getValue(1)).doubleValue();
				double value = ((Double) context.getValue(2)).doubleValue();
			
				if (wg.currentTime < time) {
					wg.currentTime = time;
				}
			
				int lastTime = 0;
				if (wg.values.size() > 0) {
					lastTime = ((WeatherValue) wg.values.elementAt(wg.values.size() - 1)).time;
				}
			
				// An earlier timestamp goes in front of the first sample with a later time, which
				// keeps the list sorted, and ties land after existing samples with the same time.
				// The loop always finds a place because the last sample is later.
				if (time < lastTime) {
					for (int i = 0; i < wg.values.size(); i++) {
						WeatherValue e = (WeatherValue) wg.values.elementAt(i);
						if (e.time > time) {
							wg.values.insertElementAt(new WeatherValue(time, value), i);
							break;
						}
					}
				} else {
					wg.values.addElement(new WeatherValue(time, value));
				}
									
				// A minimum of exactly -1 counts as no range yet, so the first value seeds both
				// bounds with a 0.01 gap; otherwise the range only widens to include the value.
				if (wg.minValue == -1) {
					wg.minValue = value;
					wg.maxValue = value + 0.01;
				} else {
					if (value > wg.maxValue) {
						wg.maxValue = value;
					}
			
					if (value < wg.minValue) {
						wg.minValue = value;
					}
				}
			
				// Same forward-only period advance as the currentTime property, driven here by the
				// new timestamp.
				while (periods[wg.periodIndex] > 0 && time > periods[wg.periodIndex]) {
					wg.periodIndex++;
				}
								
				wg.repaintIfAttached();
				return 0;
			}			
			throw new RuntimeException("Incorrect number of arguments, expecting 2 arguments: timestamp, value");
		}			
	}
	
	static final class Clear implements Function {		
		/**
		 * Only the receiver may be passed; the bounds go back to the last min and max properties,
		 * and the period and current time start over.
		 */
		public final int call(FunctionContext context, int argumentCount) {
			WeatherGraph wg = (WeatherGraph) context.getValue(0);
			if (argumentCount == 1) {
				
				wg.values.removeAllElements();
				wg.minValue = wg.initialMin;
				wg.maxValue = wg.initialMax;
				wg.periodIndex = 0;
				wg.values = new Vector(1, 1);
				wg.currentTime = 0;
				wg.repaintIfAttached();
			
				return 0;
			}			
			throw new RuntimeException("Incorrect number of arguments, expecting 2 arguments: timestamp, value");
		}			
	}	
		
	static {
		// Registers the script class with its properties and the addValue and clear functions,
		// then commits it once when the class loads.
		ScriptClass.registerClass("WeatherGraph", WeatherGraph.class);
		ScriptClass.extendClass("View");
		ScriptClass.addPropertyName("min");
		ScriptClass.addPropertyName("max");
		ScriptClass.addPropertyName("currentTime");
		ScriptClass.addPropertyName("color");
		ScriptClass.addPropertyName("markersAsInt");
		ScriptClass.addFunction("addValue", new AddValue());
		ScriptClass.addFunction("clear", new Clear());
		ScriptClass.commitClass();
	}
}
