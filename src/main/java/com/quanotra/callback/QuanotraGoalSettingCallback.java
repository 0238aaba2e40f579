/*
 * Listener receiving step, calorie, distance and sleep targets from the device.
 */
package com.quanotra.callback;

public interface QuanotraGoalSettingCallback {
	public void didReceiveTarget(int stepTarget, int calorieTarget, float distanceTarget, int sleepTarget, Error error);
}
