/*
 * Callback reporting how an account upgrade ended, with the player object before and after.
 */
package com.zaldenix.game.callback;

import com.zaldenix.game.entity.DydPlayer;
import com.zaldenix.game.entity.constant.AccountUpgradeFinishType;

public interface OnAccountUpgradeListener {
	void onUpgradeFinished(AccountUpgradeFinishType finishType,
			DydPlayer oldUser, DydPlayer newUser);
}
