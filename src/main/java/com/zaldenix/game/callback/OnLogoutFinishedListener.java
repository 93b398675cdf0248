/*
 * Callback receiving the type that describes how a logout ended.
 */
package com.zaldenix.game.callback;

import com.zaldenix.game.entity.constant.LogoutFinishType;

public interface OnLogoutFinishedListener {
	void onLogoutFinished(LogoutFinishType logoutFinishType);
}
