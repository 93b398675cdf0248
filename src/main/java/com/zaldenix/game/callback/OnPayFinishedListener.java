/*
 * Callback with separate success and failure methods, each receiving a PayResult.
 */
package com.zaldenix.game.callback;

import com.zaldenix.game.entity.PayResult;

public interface OnPayFinishedListener {
	void onPaySuccess(PayResult payResult);
	void onPayFail(PayResult payResult);
}
