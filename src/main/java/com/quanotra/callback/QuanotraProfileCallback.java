/*
 * Listener receiving the stored user profile: age, weight, height and sex.
 */
package com.quanotra.callback;

public interface QuanotraProfileCallback {
	public void didReceiveUserProfile(int age, float weight, float height, boolean isMale, Error error);
}
