/*
 * Bridges the game's generic SDK layer (DYDSDK) to the DydGameApi client. initSDK builds the API
 * from the configured app ID and secret key. onActivityCreate initialises the API and forwards
 * activity lifecycle events to it. Login, logout, pay, exit and data submission relay calls and
 * turn the API's callbacks into numeric result codes on DYDSDK. initSDK must run first, because
 * every other method dereferences mDydGameApi and only initSDK assigns it. One lazily created
 * instance holds the API, the listeners registered after login, and an age string that
 * verification and login write and queryRealName reads.
 */
package com.synono.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import com.zaldenix.game.api.DydGameApi;
import com.zaldenix.game.callback.AuthSuccessListener;
import com.zaldenix.game.callback.OnAccountUpgradeListener;
import com.zaldenix.game.callback.OnLoginFinishedListener;
import com.zaldenix.game.callback.OnLogoutFinishedListener;
import com.zaldenix.game.callback.OnPayFinishedListener;
import com.zaldenix.game.entity.DydPlayer;
import com.zaldenix.game.entity.PayResult;
import com.zaldenix.game.entity.constant.AccountUpgradeFinishType;
import com.zaldenix.game.entity.constant.LoginFinishType;
import com.zaldenix.game.entity.constant.LogoutFinishType;
import com.zaldenix.game.widget.DydToast;
import com.synono.sdk.log.Log;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class DydRealSDK {
	/**
	 * Created by getInstance on its first call and reused afterwards.
	 */
	private static DydRealSDK Instance;
	/**
	 * Reported by queryRealName under result code 29. It starts as "0" and is overwritten by the
	 * auth callback with a computed age, and by each login with the player's birthday value.
	 */
	private String age = "0";

	public static DydRealSDK getInstance() {
		if (Instance == null) {
			Instance = new DydRealSDK();
		}
		return Instance;
	}

	/**
	 * Assigned only in initSDK and null until then, so lifecycle, login, pay and exit calls made
	 * before initSDK fail on it.
	 */
	private DydGameApi mDydGameApi;
	/**
	 * Replaced on each visitor login; the field keeps the listener most recently handed to the
	 * API.
	 */
	private OnAccountUpgradeListener mFloatViewUpgradeListener;
	private DydGameApi.ExitCallback mFloatViewExitCallback;

	/**
	 * 初始化
	 */
	public void initSDK(SDKParams data) {
		try {
			// If reading either parameter or building the API throws, the outer catch only prints
			// the trace and mDydGameApi stays unassigned.
			long appID = data.getLong("DYD_SDK_APPID");
			String secretKey = data.getString("DYD_SDK_SECRET_KEY");
			mDydGameApi = new DydGameApi.Builder(DYDSDK.getInstance().getApplication(),
					appID,
					secretKey)
					.setIconBitmap(null)
					.create();
			mDydGameApi.setAuthSuccessListener(new AuthSuccessListener() {
				@Override
				public void onSucess(String idcard) {
					Log.d("DYDSDK", "sdk auth callback.");
					try {
						// 身份证号第7-10位为出生年份
						String birthYearText = idcard.substring(6, 10);
						Calendar cal = Calendar.getInstance();
						int currentYear = cal.get(Calendar.YEAR);
						int birthYear = Integer.valueOf(birthYearText);
						age = String.valueOf((currentYear - birthYear));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			// The cookie manager is created only when this process is the app's main process.
			if (shouldInit()) {
				CookieSyncManager.createInstance(DYDSDK.getInstance().getApplication());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 仅在主进程中返回true
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) DYDSDK.getInstance().getApplication().getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = null;
		try {
			// A NullPointerException here is treated as "not main process", so the cookie manager
			// is skipped.
			processInfos = am.getRunningAppProcesses();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}

		String mainProcessName = DYDSDK.getInstance().getApplication().getPackageName();
		int myPid = android.os.Process.myPid();
		if (processInfos != null) {
			for (ActivityManager.RunningAppProcessInfo info : processInfos) {
				// The main process is the running entry whose pid equals ours and whose name
				// equals the package name. A null list or no match returns false.
				if (info != null && info.pid == myPid && mainProcessName.equals(info.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Activity's onCreate
	 */
	public void onActivityCreate() {
		String appName = SDKTools.getApplicationName(DYDSDK.getInstance().getContext());
		// The API is initialised with the current context and the app's display name, then
		// receives onCreate.
		mDydGameApi.init(DYDSDK.getInstance().getContext(), appName);
		mDydGameApi.onCreate(DYDSDK.getInstance().getContext());
		mDydGameApi.setLogEnabled(true);

		// Each lifecycle event DYDSDK reports is passed to the API with the current context.
		DYDSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
			@Override
			public void onPause() {
				mDydGameApi.onPause(DYDSDK.getInstance().getContext());

			}

			@Override
			public void onResume() {
				mDydGameApi.onResume(DYDSDK.getInstance().getContext());

			}

			@Override
			public void onRestart() {
				mDydGameApi.onRestart(DYDSDK.getInstance().getContext());
			}

			@Override
			public void onNewIntent(Intent intent) {
				mDydGameApi.onNewIntent(DYDSDK.getInstance().getContext(), intent);
			}

			@Override
			public void onStop() {
				mDydGameApi.onStop(DYDSDK.getInstance().getContext());
			}


			@Override
			public void onBackPressed() {
				mDydGameApi.onBackPressed(DYDSDK.getInstance().getContext());
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				mDydGameApi.onActivityResult(DYDSDK.getInstance().getContext(), requestCode, resultCode, data);
			}

			@Override
			public void onDestroy() {
				mDydGameApi.onDestroy(DYDSDK.getInstance().getContext());
			}

		});
	}


	/**
	 * 登录
	 * 由DYDUser调用
	 */
	public void login() {
		try {
			mDydGameApi.login(new OnLoginFinishedListener() {
				// 登录完成的回调

				/**
				 * 登陆成功获取玩家信息后回调该方法
				 * @param loginFinishType 登录完成的状态
				 * @param unverifiedPlayer 未验证过有效性的玩家信息
				 */
				@Override
				public void onLoginFinished(LoginFinishType loginFinishType, final DydPlayer unverifiedPlayer) {
					// A null player or a CANCEL result both report code 5, and nothing is
					// registered.
					if (unverifiedPlayer == null
							|| loginFinishType == LoginFinishType.CANCEL) {
						DYDSDK.getInstance().onResult(5, "login cancel");
						return;
					}
					// This replaces any age computed by the auth callback.
					age = unverifiedPlayer.getBirthday();
					final String userId = unverifiedPlayer.getUserId();
					final String token = unverifiedPlayer.getToken();
					final String account = unverifiedPlayer.getAccount();
					final String nickName = unverifiedPlayer.getNickName();
					// Without an id or token the login fails with a toast and code 5, and no
					// upgrade or exit listeners are added.
					if (userId == null || token == null) {
						DydToast.toastShort(DYDSDK.getInstance().getContext(), "未检测到第一弹APP的登录号");
						DYDSDK.getInstance().onResult(5, "login failed");
						return;
					}
					// 游客状态需要添加账号升级回调
					if (loginFinishType == LoginFinishType.VISITOR_LOGIN && mDydGameApi != null) {
						mFloatViewUpgradeListener = new OnAccountUpgradeListener() {

							@Override
							public void onUpgradeFinished(AccountUpgradeFinishType upgradeFinishType,
			                                              DydPlayer visitorPlayer, DydPlayer formalPlayer) {
								if (upgradeFinishType == AccountUpgradeFinishType.CANCEL) {
									DydToast.toastShort(DYDSDK.getInstance().getContext(), "绑定操作已取消");
								} else if (upgradeFinishType == AccountUpgradeFinishType.FAILURE
										|| visitorPlayer == null || formalPlayer == null) {
									DydToast.toastShort(DYDSDK.getInstance().getContext(), "绑定失败");
								}
							}
						};

						mDydGameApi.addAccountUpgradeListener(mFloatViewUpgradeListener);
					}

					// 注册退出游戏回调
					if (mDydGameApi != null) {
						// This is added on every successful login. A game exit finishes the
						// activity and then kills the process, while a role exit goes through
						// DYDSDK.onLogout.
						mFloatViewExitCallback = new DydGameApi.ExitCallback() {

							@Override
							public void onGameExit() {
								DYDSDK.getInstance().getContext().finish();
								System.exit(0);
							}

							@Override
							public void onRoleExit() {
								DYDSDK.getInstance().onLogout();
							}
						};
						mDydGameApi.addExitGameListener(mFloatViewExitCallback);
					}
					try {
						JSONObject data = new JSONObject();
						data.put("userId", userId);
						data.put("token", token);
						// accountType is 1 for a visitor login and 2 for any other completed
						// login.
						data.put("accountType", loginFinishType == LoginFinishType.VISITOR_LOGIN ? 1 : 2);
						data.put("account", account);
						data.put("nickname", nickName);
						// If building the JSON throws, the catch swallows it and no login result
						// is delivered.
						DYDSDK.getInstance().onLoginResult(data.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			});


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void queryRealName() {
		// An empty or null age reports "0" rather than failing the query.
		if (TextUtils.isEmpty(age)) {
			Log.e("DYDSDK", "birthday is null. query real name failed.");
			DYDSDK.getInstance().onResult(29, "0");
			return;
		}
		try {
			DYDSDK.getInstance().onResult(29, age);
		} catch (Exception e) {
			DYDSDK.getInstance().onResult(29, "0");
			e.printStackTrace();
		}
	}

	/**
	 * 注销
	 * 由DYDUser调用
	 */
	public void logout() {
		logout(false);
	}

	/**
	 * 注销，loginAfter为true时注销完成后再登录（切换帐号）
	 */
	public void logout(final boolean loginAfter) {
		mDydGameApi.logout(new OnLogoutFinishedListener() {
			// 注销完成的回调

			@Override
			public void onLogoutFinished(LogoutFinishType logoutFinishType) {
				// Code 8 is reported whatever the finish type is; login is then reopened only for
				// an account switch.
				DYDSDK.getInstance().onResult(8, "logout success");
				if (loginAfter) {
					login();
				}
			}
		});
	}

	/**
	 * 提交游戏数据
	 * 由DYDUser调用
	 */
	public void submitExtraData(UserExtraData data) {
		// Only types 2, 3 and 4 are posted, as createRole, enterServer and levelUp; others are
		// ignored. A non-numeric role level makes Integer.valueOf throw, and nothing here catches
		// it.
		switch (data.getDataType()) {
			case 2:  //用户创建角色
				mDydGameApi.postGameInfo(
						"createRole",  // 事件
						data.getRoleID(), // roleId
						data.getRoleName(),// roleName
						Integer.valueOf(data.getRoleLevel()), // level
						0L, // exp
						data.getServerID(), // serverId
						data.getServerName(), // serverName
						data.getMoneyNum(), // money
						0L, // bgMoney
						"无帮派"  // jobSName
				);
				break;

			case 3: //用户选择游戏服
				mDydGameApi.postGameInfo(
						"enterServer",  // 事件
						data.getRoleID(), // roleId
						data.getRoleName(),// roleName
						Integer.valueOf(data.getRoleLevel()), // level
						0L, // exp
						data.getServerID(), // serverId
						data.getServerName(), // serverName
						data.getMoneyNum(), // money
						0L, // bgMoney
						"无帮派"  // jobSName
				);
				break;

			case 4: //用户升级
				mDydGameApi.postGameInfo(
						"levelUp",  // 事件
						data.getRoleID(), // roleId
						data.getRoleName(),// roleName
						Integer.valueOf(data.getRoleLevel()), // level
						0L, // exp
						data.getServerID(), // serverId
						data.getServerName(), // serverName
						data.getMoneyNum(), // money
						0L, // bgMoney
						"无帮派"  // jobSName
				);
				break;

			default:
				break;

		}
	}

	/**
	 * 退出SDK
	 */
	public void exitSDK() {
		// With the flag true, the API shows its exit dialog. The callbacks end the same way as
		// those registered at login.
		mDydGameApi.exit(DYDSDK.getInstance().getContext(), new DydGameApi.ExitCallback() {

					@Override
					public void onRoleExit() {
						DYDSDK.getInstance().onLogout();
					}

					@Override
					public void onGameExit() {
						DYDSDK.getInstance().getContext().finish();
						System.exit(0);
					}
				}
				// 是否需要显示退出对话框
				, true);
	}


	public void pay(PayParams data) {
		try {

			mDydGameApi.pay(
					DYDSDK.getInstance().getContext(),
					data.getOrderID(), // 订单号
					data.getProductName(), // 商品名称
					data.getPrice() * 100, // 商品价格，单位：分
					1L,  // 商品数量
					data.getPrice() * 100,  // 实际支付，单位：分
					"", // ext字段
					new OnPayFinishedListener() {

						@Override
						public void onPaySuccess(PayResult payResult) {
							// 充值成功的回调
							if (payResult.getIsSuccess() == true) {
								DYDSDK.getInstance().onResult(10, "pay success");
							} else {
								// 支付状态未确认成功
								DYDSDK.getInstance().onResult(11, "pay failed");
							}
						}


						@Override
						public void onPayFail(PayResult payResult) {
							// 充值失败的回调
							DYDSDK.getInstance().onResult(11, "pay failed");
						}
					});

		} catch (Exception e) {
			// Any exception thrown while starting payment reports code 11 with its message.
			DYDSDK.getInstance().onResult(11, e.getMessage());
			e.printStackTrace();
		}
	}
}
