/*
 * Exposes DydRealSDK through the DYDUserAdapter interface by forwarding each user call to the
 * singleton. Constructing it initialises the API for the activity.
 */
package com.synono.sdk;

import android.app.Activity;

import com.synono.sdk.utils.Arrays;

public class DydRealUser extends DYDUserAdapter {

	/**
	 * These names answer isSupportMethod; callers use it to check which methods are available.
	 */
	private String[] supportedMethods = new String[]{
			"login",
			"switchLogin",
			"logout",
			"submitExtraData",
			"exit",
			"queryAntiAddiction",

	};

	/**
	 * The Activity argument is unused. Because onActivityCreate dereferences the API, initSDK must
	 * already have run.
	 */
	public DydRealUser(Activity context) {
		DydRealSDK.getInstance().onActivityCreate();
	}

	@Override
	public void login() {
		DydRealSDK.getInstance().login();
	}

	@Override
	public void switchLogin() {
		// Logging out with loginAfter true reopens login once logout finishes.
		DydRealSDK.getInstance().logout(true);
	}

	@Override
	public void queryAntiAddiction() {
		DydRealSDK.getInstance().queryRealName();
	}

	@Override
	public void logout() {
		DydRealSDK.getInstance().logout();
	}

	@Override
	public void submitExtraData(final UserExtraData extraData) {
		DydRealSDK.getInstance().submitExtraData(extraData);
	}

	@Override
	public void exit() {
		DydRealSDK.getInstance().exitSDK();
	}


	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}
}
