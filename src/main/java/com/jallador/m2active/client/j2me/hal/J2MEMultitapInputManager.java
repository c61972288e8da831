package com.jallador.m2active.client.j2me.hal;

import unnamed.EventPool;
import unnamed.KeyPress;
import unnamed.InputManager;
import unnamed.LabelView;
import unnamed.HideModeIndicatorTask;
import unnamed.MultitapTask;
import unnamed.EventQueue;
import unnamed.View;

/**
 * Text entry from a phone keypad (the inputManager of /configuration.table): a key pressed
 * again within the timeout cycles through its letters, each shown as a tentative KeyPress;
 * the last one is committed when another key is pressed or the timeout passes.
 * '#' switches the mode abc, Abc, ABC, 123 and shows it for two seconds (MultitapTask).
 */
public class J2MEMultitapInputManager implements InputManager, Runnable {
	/** Letters of the keys '0'..'9' */
	private static final String[] KEY_LETTERS = { " 0", ".,?!'-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

	/** Time after which a tentative letter is committed */
	private static final long TAP_TIMEOUT = 1000L;

	/** Hides the mode indicator */
	private final Runnable hideTask = new HideModeIndicatorTask(this);
	private View indicator;
	private LabelView indicatorLabel;
	/** 0 "abc", 1 "Abc", 2 "ABC", 3 "123" */
	private int mode = 1;
	private boolean indicatorShown;

	private int lastKey = -1;
	private int tapIndex;
	private char pendingCharacter;

	public J2MEMultitapInputManager() {
	}

	public synchronized void keyPressed(int keyNumber) {
		EventQueue queue = EventQueue.getInstance();
		if (keyNumber == '#') {
			mode = (mode + 1) % 4; // before the commit, whose drop from Abc to abc would undo the switch
			commit();
			queue.post(new MultitapTask(this));
			return;
		}
		if (keyNumber != '*' && (keyNumber < '0' || keyNumber > '9')) {
			return;
		}
		if (keyNumber == '*' || mode == 3) {
			commit();
			post((char)keyNumber, false);
			return;
		}
		String letters = KEY_LETTERS[keyNumber - '0'];
		if (keyNumber == lastKey) {
			tapIndex = (tapIndex + 1) % letters.length();
		} else {
			commit();
			lastKey = keyNumber;
			tapIndex = 0;
		}
		pendingCharacter = letters.charAt(tapIndex);
		if (mode != 0) {
			pendingCharacter = Character.toUpperCase(pendingCharacter);
		}
		post(pendingCharacter, true);
		queue.cancel(this);
		queue.postDelayed(this, TAP_TIMEOUT);
	}

	/** The tap timeout: commits the tentative letter */
	public synchronized void run() {
		commit();
	}

	private void commit() {
		if (lastKey >= 0) {
			EventQueue.getInstance().cancel(this);
			post(pendingCharacter, false);
			lastKey = -1;
			if (mode == 1 && Character.isUpperCase(pendingCharacter)) {
				mode = 0;
			}
		}
	}

	private static void post(char character, boolean tentative) {
		KeyPress keyPress = EventPool.obtainCharEvent();
		keyPress.set(character, tentative);
		EventQueue.getInstance().post(keyPress);
	}

	public static Runnable getHideTask(J2MEMultitapInputManager manager) {
		return manager.hideTask;
	}

	public static View getIndicator(J2MEMultitapInputManager manager) {
		return manager.indicator;
	}

	public static View setIndicator(J2MEMultitapInputManager manager, View indicator) {
		return manager.indicator = indicator;
	}

	public static LabelView getIndicatorLabel(J2MEMultitapInputManager manager) {
		return manager.indicatorLabel;
	}

	public static LabelView setIndicatorLabel(J2MEMultitapInputManager manager, LabelView label) {
		return manager.indicatorLabel = label;
	}

	public static int getMode(J2MEMultitapInputManager manager) {
		return manager.mode;
	}

	public static boolean isIndicatorShown(J2MEMultitapInputManager manager) {
		return manager.indicatorShown;
	}

	public static boolean setIndicatorShown(J2MEMultitapInputManager manager, boolean shown) {
		return manager.indicatorShown = shown;
	}
}
