package com.jallador.m2active.client.j2me.hal;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Animator;
import unnamed.EventLoop;
import unnamed.EventPool;
import unnamed.KeyEvent;
import unnamed.DisplayPlatform;
import unnamed.PlatformServices;
import unnamed.Point;
import unnamed.EventQueue;
import unnamed.Screen;

/**
 * The screen of a MIDP device: a full-screen Canvas that paints the Screen
 * stack, drives animations and turns keys and pointer input into events.
 * Lengths are in millimetres; pixelSize is the number of pixels per millimetre.
 */
public class J2MEScreen extends Canvas implements DisplayPlatform {

	/**
	 * Pixels per logical unit, set from the configured DPI.
	 */
	public static double pixelSize = 1.0;

	private int dpi;

	private J2MEGraphics graphics;

	private String error;

	private boolean shown;

	public J2MEScreen() {
		setFullScreenMode(true);
	}

	public void requestRepaint() {
		repaint();
	}

	public void drawError(String message) {
		error = message;
		repaint();
	}

	public int getDPI() {
		return dpi;
	}

	public void setDPI(double dpi) {
		this.dpi = (int) dpi;
		pixelSize = dpi / 25.4;
		Screen.setScaleFactor(pixelSize);
		Screen.relayout();
	}

	public boolean hasPointerSupport() {
		return hasPointerEvents();
	}

	public boolean requiresSoftkeyIndicators() {
		return true;
	}

	public double getScaleFactor() {
		return pixelSize;
	}

	public double getPhysicalWidth() {
		return getWidth() / pixelSize;
	}

	public double getPhysicalHeight() {
		return getHeight() / pixelSize;
	}

	protected void showNotify() {
		if (!shown) {
			shown = true;
			Screen.relayout();
		}
	}

	protected void sizeChanged(int w, int h) {
		if (shown) {
			Screen.relayout();
		}
	}

	protected void paint(Graphics g) {
		if (graphics == null) {
			graphics = new J2MEGraphics(g);
		} else {
			graphics.setGraphics(g);
			graphics.reset();
		}
		// A Canvas paints every pixel: clear what the views leave transparent
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		Animator animator = Animator.getInstance();
		synchronized (EventLoop.lock) {
			animator.updateAnimations();
			Screen.paint(graphics);
		}
		if (error != null) {
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(0xFF0000);
			g.drawString(error, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		if (animator.hasActiveAnimations()) {
			repaint();
		}
	}

	protected void keyPressed(int keyCode) {
		handleKey(keyCode);
	}

	protected void keyRepeated(int keyCode) {
		handleKey(keyCode);
	}

	/**
	 * Keypad keys go to the input manager; other keys become a KeyEvent:
	 * 1 up, 2 down, 4 left, 8 right, 0x10 select, 0x20 left soft key,
	 * 0x40 right soft key (back), 0x80 clear.
	 */
	private void handleKey(int keyCode) {
		if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND) {
			PlatformServices.getInstance().getInputManager().keyPressed(keyCode);
			return;
		}
		int modifiers = 0;
		if (keyCode == -6) {
			modifiers = 0x20;
		} else if (keyCode == -7) {
			modifiers = 0x40;
		} else if (keyCode == -8) {
			modifiers = 0x80;
		} else {
			switch (getGameAction(keyCode)) {
			case UP:
				modifiers = 0x01;
				break;
			case DOWN:
				modifiers = 0x02;
				break;
			case LEFT:
				modifiers = 0x04;
				break;
			case RIGHT:
				modifiers = 0x08;
				break;
			case FIRE:
				modifiers = 0x10;
				break;
			}
		}
		if (modifiers != 0) {
			KeyEvent event = EventPool.obtainKeyEvent();
			event.modifiers = modifiers;
			EventQueue.getInstance().post(event);
		}
	}

	protected void pointerPressed(int x, int y) {
		postPoint(0, x, y);
	}

	protected void pointerReleased(int x, int y) {
		postPoint(1, x, y);
	}

	protected void pointerDragged(int x, int y) {
		postPoint(2, x, y);
	}

	/**
	 * Posts a pointer event (0 press, 1 release, 2 drag) in logical units.
	 */
	private void postPoint(int kind, int x, int y) {
		Point point = EventPool.obtainTouchEvent();
		point.set(kind, x / pixelSize, y / pixelSize);
		EventQueue.getInstance().post(point);
	}
}
