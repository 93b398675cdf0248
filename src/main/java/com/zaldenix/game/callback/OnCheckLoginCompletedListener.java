/*
 * Callback receiving the boolean result of a login validity check.
 */
package com.zaldenix.game.callback;

public interface OnCheckLoginCompletedListener {
	void onCheckLoginCompleted(boolean isValid);
}
