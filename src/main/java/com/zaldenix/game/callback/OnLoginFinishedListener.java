/*
 * Callback receiving how a login ended and the resulting player object.
 */
package com.zaldenix.game.callback;

import com.zaldenix.game.entity.DydPlayer;
import com.zaldenix.game.entity.constant.LoginFinishType;

public interface OnLoginFinishedListener {
	void onLoginFinished(LoginFinishType loginFinishType, DydPlayer player);
}
