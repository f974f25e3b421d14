/*
 * Keeps one float per Action in a single process-wide map that push writes and get reads. SPEED is
 * stepped by one through the increase and decrease actions. A positive brake also clears the
 * throttle. While the freeze flag is set, push discards every write.
 */
package com.jalrero.race2d.core.control;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Control {

	private static Control instance = new Control();

	private Map<Action, Float> actions;
	private boolean onFreeze;

	/**
	 * Seeding every Action with 0 means get and onBrake always find a value and never unbox a
	 * missing entry.
	 */
	private Control() {
		this.actions = new ConcurrentHashMap<>();
		Action[] actionsArray = Action.values();
		for (int i = 0, n = actionsArray.length; i < n; i++) {
			actions.put(actionsArray[i], 0f);
		}
	}

	public static void push(Action action, float value) {
		if (instance.onFreeze)
			return;
		switch (action) {
		// The passed value is ignored here: SPEED goes from 2 to 3, and SPEED_INCREASE itself is
		// never stored.
		case SPEED_INCREASE:
			float val = instance.actions.get(Action.SPEED);
			instance.actions.put(Action.SPEED, val + 1);
			return;
		case SPEED_DECREASE:
			float val1 = instance.actions.get(Action.SPEED);
			instance.actions.put(Action.SPEED, val1 - 1);
			return;
		default:
			instance.actions.put(action, value);
			// A positive brake resets ACCELERATE to 0, so braking cancels throttle; a later
			// ACCELERATE push is still stored while BRAKE stays positive.
			if (action == Action.BRAKE) {
				if (value > 0) {
					instance.actions.put(Action.ACCELERATE, 0f);
				}
			}
			return;
		}
	}

	public static float get(Action action) {
		return instance.actions.get(action);
	}

	public static boolean onBrake() {
		return instance.actions.get(Action.BRAKE) > 0;
	}

	public static void freeze(boolean flag) {
		instance.onFreeze = flag;
	}

	public static boolean onFreeze() {
		return instance.onFreeze;
	}
}
