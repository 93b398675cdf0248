/*
 * Runs the account, payment and floating-button layer that a host game drives through one
 * instance. Builder checks the key and secret, then builds the instance, which stores them, sets
 * request auth info and listens for the Home and recent-apps keys. onCreate must run before login,
 * because login and the AIDL path both use the per-activity DialogUtil. login picks a path from
 * the stored user data: detect an account in the Dyd app over AIDL, show a dialog, or log in with
 * the stored permanent token. Every request goes through NetworkCallbackImpl, whose
 * networkCallback updates mCurrentPlayer, the login flag, preferences, dialogs and listeners for
 * each reply, while isUserLoggedIn, getToken and verifyToken block on lock objects until it
 * notifies them.
 */
package com.zaldenix.game.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.zaldenix.aidl.IGameCallback;
import com.zaldenix.aidl.IGameMethod;
import com.zaldenix.game.activity.DydPaymentActivity;
import com.zaldenix.game.activity.WebViewActivity;
import com.zaldenix.game.callback.AuthSuccessListener;
import com.zaldenix.game.callback.OnAccountUpgradeListener;
import com.zaldenix.game.callback.OnCheckLoginCompletedListener;
import com.zaldenix.game.callback.OnLoginFinishedListener;
import com.zaldenix.game.callback.OnLogoutFinishedListener;
import com.zaldenix.game.callback.OnPayFinishedListener;
import com.zaldenix.game.common.Constants;
import com.zaldenix.game.common.DydPreferenceManager;
import com.zaldenix.game.dialog.AccountDetectDialog;
import com.zaldenix.game.dialog.ChildrenPayTipDialog;
import com.zaldenix.game.dialog.ConfirmDialog;
import com.zaldenix.game.dialog.LoginDialog;
import com.zaldenix.game.dialog.LoginFailTipDialog;
import com.zaldenix.game.dialog.NoticeTouristDialog;
import com.zaldenix.game.dialog.PersonalCenterDialog;
import com.zaldenix.game.dialog.QuitGameDialog;
import com.zaldenix.game.dialog.RegisterDialog;
import com.zaldenix.game.dialog.SimpleInputDialog;
import com.zaldenix.game.dialog.TouristCenterDialog;
import com.zaldenix.game.dialog.UpgradeAccountDialog;
import com.zaldenix.game.dialog.ViewFriendsDialog;
import com.zaldenix.game.dialog.WelcomeBackDialog;
import com.zaldenix.game.dialog.requestTipsDialog;
import com.zaldenix.game.entity.DydPlayer;
import com.zaldenix.game.entity.constant.AccountUpgradeFinishType;
import com.zaldenix.game.entity.constant.LoginFinishType;
import com.zaldenix.game.entity.constant.LogoutFinishType;
import com.zaldenix.game.entity.constant.UserLoginStatus;
import com.zaldenix.game.entity.impl.DydPlayerModel;
import com.zaldenix.game.entity.impl.PayResultModel;
import com.zaldenix.game.network.GameInfoNetwork2;
import com.zaldenix.game.network.INetworkHandler;
import com.zaldenix.game.network.SmsNetwork2;
import com.zaldenix.game.network.UserNetwork2;
import com.zaldenix.game.network.model.BaseModel;
import com.zaldenix.game.network.model.JsonData;
import com.zaldenix.game.network.model.ListJsonDataModel;
import com.zaldenix.game.network.util.DydStringRequest;
import com.zaldenix.game.network.util.VolleySingleton;
import com.zaldenix.game.util.Utils;
import com.zaldenix.game.widget.DydToast;
import com.zaldenix.game.widget.FloatView;

public class DydGameApi {
    private static final String TAG = DydGameApi.class.getSimpleName();
    /**
     * Values sent as the "login_type" extra to the Dyd app's third-party login page by
     * startThirdPartyActivity.
     */
    public static final String LOGIN_TYPE_QQ = "QQ";
    public static final String LOGIN_TYPE_WEIXIN = "WEIXIN";
    public static final String LOGIN_TYPE_WEIBO = "WEIBO";

    /**
     * startActivityForResult codes that onActivityResult matches on. The host activity must
     * forward its results for these flows to finish. LOGIN and BIND open the same third-party
     * page, and only the code tells onActivityResult whether to log in or to bind.
     */
    private static final int REQUEST_CODE_DYD_LOGIN = 10131;
    private static final int REQUEST_CODE_DYD_BIND = 10132;
    private static final int REQUEST_CODE_DYD_BIND_PHONE = 10133;
    private static final int REQUEST_CHANGE_BIND_PHONE = 10134;
    /**
     * Static, so one value is shared by every instance. Builder.create sets it to true only after
     * appKey and secretKey pass their checks, and nothing shown here sets it back to false.
     */
    public static boolean isReady = false;
    /**
     * Static copy of the current player's birthday, taken at the end of each successful
     * networkCallback reply. pay reads it: when it is empty, the upgrade dialog must be dismissed
     * before the payment page opens.
     */
    public static String birthday = "";

    /**
     * Application context set in init(Context, long, String). It is used for preferences, service
     * binding, toasts and the Home-key receiver, so none of these hold on to an Activity.
     */
    private Context appContext;
    private IGameMethod gameMethod;             //AIDL方法引用
    private IGameCallback gameCallback;         //AIDL回调
    private ServiceConnection conn;             //AIDL连接
    /**
     * Result of the last bindService call. It becomes false again when stopAidlConnection unbinds.
     */
    private boolean mIsAidlSucceeded;           //是否AIDL已经连接成功
    /**
     * Guards stopAidlConnection so that unbindService runs only after startAidlConnection has made
     * a bind attempt.
     */
    private boolean mIsAidlEverStarted;         //记录AIDL是否已经开启过

    private boolean mIsLogEnabled;              //是否开启Log
    /**
     * Null means no user is known. It can be set before login is confirmed, for example by AIDL
     * account detection, so a non-null value alone does not mean the user is logged in.
     */
    private DydPlayerModel mCurrentPlayer;      //当前玩家的信息
    /**
     * Set to true only after a confirmed login reply, a successful check or the welcome-back
     * delay. isFloatViewOkayToShow and the float-view click handler both require it.
     */
    private boolean mIsUserLoggedIn;            //当前玩家是否已经登录（调用的API）
    /**
     * Becomes true when postGameInfo sees the "enterServer" scene, and false on a role exit. After
     * entry the stored float-view preference decides whether the button shows.
     */
    private boolean mIsEnteredGame;             //当前用户是否已经进入游戏
    /**
     * Read only once mIsEnteredGame is true. It is loaded from preferences on "enterServer" and
     * changed by the float-view switch in either center dialog.
     */
    private boolean mIsFloatViewAllowVisible;   //当前悬浮球是否允许显示

    private NetworkCallbackImpl mNetworkCallbackImpl;                               //网络请求回调

    private OnLoginFinishedListener mLoginFinishedListener;                         //登录完成回调
    private OnPayFinishedListener mPayFinishedListener;                             //充值完成回调
    private OnLogoutFinishedListener mLogoutFinishedListener;                       //退出登录触发回调
    private OnAccountUpgradeListener mAccountUpgradeFinishedListener;               //帐号升级触发回调
    private OnCheckLoginCompletedListener mCheckLoginCompletedListener;             //检查帐号登录状态完成回调
    private ExitCallback mExitGameCallback;                                         //退出角色触发回调
    private DialogUtil mDialogUtil;                                                 //对话框工具类
    /**
     * Sent as a string to the Dyd app for account detection and third-party login, together with
     * mSecretKey.
     */
    private long mAppKey;                                                           //应用标识
    private String mSecretKey;                                                      //加密私钥
    private String mGameName;                                                       //游戏名称
    private FloatView mFloatView;                                                   //悬浮球
    private Handler mHandler;                                                       //主线程Handler

    /**
     * Static, so a listener set through any instance replaces the listener of every other
     * instance.
     */
    public static AuthSuccessListener authSuccessListener;             //一键授权登录回调

    /**
     * The Activity passed to init(Activity, String). UpgradeAccountDialog, requestTipsDialog,
     * LoginFailTipDialog and QuitGameDialog are built on it, so it stays null until the game calls
     * that init.
     */
    private Context mContext;

    /**
     * Result slot filled by the REQUEST_CHECK_USER_LOGIN reply. UNKNOWN means no reply yet, and
     * the synchronous isUserLoggedIn waits only while it holds that value.
     */
    private UserLoginStatus mCheckLoginStatus = UserLoginStatus.UNKNOWN;            //检测登录状态时的结果
    /**
     * Result slot filled by the REQUEST_VERIFY_TOKEN reply, read by verifyToken with the same
     * UNKNOWN-means-pending rule.
     */
    private UserLoginStatus mVerifyTokenStatus = UserLoginStatus.UNKNOWN;           //验证Token时的结果
    /**
     * Null means the reply is still pending. After any REQUEST_GENERATE_TOKEN reply it is
     * non-null, an empty string on failure.
     */
    private String mGeneratedToken = null;                                      //生成验证Token时，存储token的变量

    /**
     * One monitor per blocking call: each caller waits on its own lock, and networkCallback
     * notifies the lock that matches the reply's tag.
     */
    private final Object mCheckLoginLock = new Object();
    private final Object mGenTokenLock = new Object();
    private final Object mVerifyLock = new Object();
    /**
     * 30 * 1000 = 30000 ms, the most a blocking call waits before it reads whatever result slot it
     * has.
     */
    private final long REPLY_WAIT_MILLIS = 30 * 1000;                               //同步等待服务器结果的最长时间

    /**
     * Kept as a single cached instance so that removeCallbacks in cancelWelcomeBackRunnable
     * matches the exact Runnable that was posted.
     */
    private Runnable mDydWelcomBackRunnable;                                        //欢迎回来对话框结束后的登录回调
    /**
     * Delay in milliseconds between showing the welcome-back dialog and finishing the login: 3000
     * ms.
     */
    private final int WELCOME_BACK_INTERVAL = 3000;                                 //欢迎回来的滚动条的时长
    /**
     * Holds the password last entered in the login dialog.
     */
    private String PWD = "";


    /**
     * Sets default state only. appContext, the keys and the Home-key receiver are set up only
     * through the private constructor that Builder uses, so an instance made here has no context
     * for the methods that need one.
     */
    public DydGameApi() {
        this.mIsUserLoggedIn = false;
        this.mIsLogEnabled = false;
        this.conn = new DydServiceConnection();
        this.gameCallback = new DydGameCallback();
        this.mIsAidlSucceeded = false;
        this.mIsAidlEverStarted = false;
        this.mIsFloatViewAllowVisible = true;
        this.mIsEnteredGame = false;
        this.mNetworkCallbackImpl = new NetworkCallbackImpl();
        this.mCheckLoginStatus = UserLoginStatus.UNKNOWN;
        this.mVerifyTokenStatus = UserLoginStatus.UNKNOWN;
        this.mGeneratedToken = null;
    }

    /**
     * Used by Builder: this() sets the defaults first, then init binds the instance to the context
     * and keys.
     */
    private DydGameApi(Context context, long appKey, String secretKey) {
        this();
        init(context, appKey, secretKey);
    }

    private void init(Context context, long appKey, String secretKey) {
        // The application context is kept instead of the passed one, so no Activity that started
        // the SDK is held for the life of the instance.
        appContext = context.getApplicationContext();
        mAppKey = appKey;
        mSecretKey = secretKey;
        //设置网络请求客户端信息
        DydStringRequest.setAuthInfo(Utils.getDeviceId(context),appKey, secretKey);
        // 监听Home键和最近任务键
        homeListener hListener = new homeListener();
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra. homeListener reads
        // it to remove the float view when the Home or recent-apps key is pressed.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        appContext.registerReceiver(hListener, filter);
    }

    /**
     * Start the AIDL connection
     */
    private void startAidlConnection() {
        // Set before the bind so that stopAidlConnection knows an unbind is due once the callback
        // arrives.
        mIsAidlEverStarted = true;
        // The explicit package is needed because Android refuses to bind a service from an
        // implicit intent from API 21 on.
        Intent intent = new Intent(Constants.DYD_AIDL_SERVICE_ACTION_NAME);
        intent.setPackage(Constants.DYD_PACKAGE_NAME);
        // bindService returns false when no matching service can be bound, for example when the
        // Dyd app is missing. On success the binder arrives later in
        // DydServiceConnection.onServiceConnected.
        mIsAidlSucceeded = appContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);

        // When binding fails, the user falls back to phone login. mDialogUtil must exist here, so
        // onCreate has to run before login.
        if (!mIsAidlSucceeded && mDialogUtil.getLoginDialog() != null) {
            mDialogUtil.getLoginDialog().showDialog();
        }
    }

    /**
     * Stop the AIDL connection
     */
    private void stopAidlConnection() {
        // unbindService throws IllegalArgumentException for a connection that was never bound, so
        // it runs only after a bind attempt.
        if (mIsAidlEverStarted) {
            try {
                // gameMethod stays null until onServiceConnected, so there may be no callback to
                // unregister yet.
                if (gameMethod != null) {
                    gameMethod.unregisterCallback(gameCallback);
                }
            } catch (RemoteException e) {
                if(mIsLogEnabled){
                    e.printStackTrace();
                }
            }

            // Runs after unregisterCallback because the callback can only be removed through the
            // still-bound binder.
            appContext.unbindService(conn);
            mIsAidlEverStarted = false;
            // Both flags are reset so that a later login can bind again and a repeated stop call
            // does not unbind twice.
            mIsAidlSucceeded = false;
        }
    }

    /**
     * Remove all the information of the previous users
     */
    private void clearExistedData() {
        // Clears the in-memory player, the stored user preferences and the network cookies. It
        // does not touch mIsUserLoggedIn, which each caller sets itself.
        mCurrentPlayer = null;
        DydPreferenceManager.getInstance(appContext).clearUserPreference();
        VolleySingleton.getInstance(appContext).removeAllCookies();
    }

    private Handler getHandler() {
        // Created lazily on the main looper, so posted runnables run on the UI thread whatever
        // thread posts them.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        return mHandler;
    }

    /**
     * Runnable that finishes the login after the welcome back dialog has been shown
     */
    private Runnable getWelcomeBackWaitRunnable() {
        // Built once and cached, so post and removeCallbacks act on the same object until
        // cancelWelcomeBackRunnable drops it.
        if (mDydWelcomBackRunnable == null) {
            mDydWelcomBackRunnable = new Runnable() {

                @Override
                public void run() {
                    // The login is marked done only when the delay expires. Switching account
                    // during the welcome dialog cancels this runnable, so no login is reported for
                    // the old user.
                    mIsUserLoggedIn = true;

                    // Generate login type
                    LoginFinishType type = mCurrentPlayer.isUserVisitor() ? LoginFinishType.VISITOR_LOGIN :
                            LoginFinishType.NORMAL_LOGIN;

                    // The login type is taken from mCurrentPlayer when the runnable runs. A
                    // visitor is reported as VISITOR_LOGIN and anyone else as NORMAL_LOGIN.
                    if (mNetworkCallbackImpl != null) {
                        // notify
                        mNetworkCallbackImpl.handleLoginFinishedCallback(type, mCurrentPlayer);
                    }
                }
            };
        }

        return mDydWelcomBackRunnable;
    }

    /**
     * Prepare the welcome back dialog logic
     */
    private void prepareWelcomeBackWaitLogic() {
        // Called right after the welcome-back dialog is shown. The login completes 3000 ms later
        // unless it is cancelled first.
        getHandler().postDelayed(getWelcomeBackWaitRunnable(), WELCOME_BACK_INTERVAL);
    }

    /**
     * Remove the scroll bar waiting logic for welcome back animation
     */
    private void cancelWelcomeBackRunnable() {
        // The getter returns the cached instance that was posted, so removeCallbacks finds it.
        // Setting the field to null must come after this line, or the getter would build a new
        // Runnable and remove nothing.
        getHandler().removeCallbacks(getWelcomeBackWaitRunnable());
        mDydWelcomBackRunnable = null;
        // Keeps the session marked as logged out, so the float view and the click handler treat
        // the cancelled user as gone.
        mIsUserLoggedIn = false;
    }

    /**
     * Returns null on an instance made with the public no-argument constructor.
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * May return a player that is detected but not yet confirmed. Use isUserLoggedIn for the login
     * state.
     */
    public DydPlayer getCurrentPlayerInfo() {
        return mCurrentPlayer;
    }

    /**
     * 判断当前是否有用户处于登录状态
     *
     * @return 是否有用户处于登录状态
     */
    public boolean isUserLoggedIn() {
        // Starts as true, so a user already confirmed in this session is reported without any
        // network call.
        boolean returnVal = true;

        // Without a usable player, all stored data is wiped and the answer is false at once.
        if (mCurrentPlayer == null || mCurrentPlayer.isUserInfoEmpty()) {
            clearExistedData();
            returnVal = false;
        } else if (!mIsUserLoggedIn){
         //需要检测登录
            mCheckLoginStatus = UserLoginStatus.UNKNOWN;
            mNetworkCallbackImpl.checkLogin(appContext, mCurrentPlayer.getToken());

            // Need to wait for the result, unless it has already come
            synchronized (mCheckLoginLock) {
                try {
                    if (mCheckLoginStatus == UserLoginStatus.UNKNOWN) {
                        // Waits at most 30000 ms. After a timeout the status is still UNKNOWN.
                        mCheckLoginLock.wait(REPLY_WAIT_MILLIS);
                    }
                } catch (InterruptedException e) {
                    if(mIsLogEnabled){
                        e.printStackTrace();
                    }
                }
            }

            // Only ALREADY_LOGIN gives true. NOT_LOGIN, or UNKNOWN after a timeout or interrupt,
            // gives false.
            returnVal = mCheckLoginStatus == UserLoginStatus.ALREADY_LOGIN;
        }

        return returnVal;
    }

    /**
     * Non-blocking form. With a player present it always asks the server, even if the session is
     * already confirmed, and the reply handler calls the listener once and then clears it. A
     * second call before the reply replaces the first listener.
     */
    public void isUserLoggedIn(OnCheckLoginCompletedListener checkLoginCompletedListener) {
        if (mCurrentPlayer == null || mCurrentPlayer.isUserInfoEmpty()) {
            clearExistedData();
            if (checkLoginCompletedListener != null) {
                checkLoginCompletedListener.onCheckLoginCompleted(false);
            }
        } else {
            // Stored in one slot, so only the latest caller's listener receives the
            // REQUEST_CHECK_USER_LOGIN result.
            mCheckLoginCompletedListener = checkLoginCompletedListener;
            mNetworkCallbackImpl.checkLogin(appContext, mCurrentPlayer.getToken());
        }
    }

    /**
     * Picks a login path from the stored user data in this order: nothing stored, no token,
     * visitor, empty user info, and otherwise a full record.
     */
    public void login(OnLoginFinishedListener loginFinishedListener) {
        mLoginFinishedListener = loginFinishedListener;
        // Also handed to LoginFailTipDialog's static field so that dialog can report to the same
        // listener.
        LoginFailTipDialog.onLoginFinishedListener = loginFinishedListener;

        // Read from preferences, not from mCurrentPlayer. This record is what a previous
        // successful login saved.
        DydPlayerModel unverifiedPlayerModel = DydPreferenceManager.getInstance(appContext).getUserInfo();
        String mobile = DydPreferenceManager.getInstance(appContext).getUserMobile();

        if (unverifiedPlayerModel == null) {
            // No stored user: look for an account in the Dyd app over AIDL, falling back to the
            // login dialog if the bind fails.
            startAidlConnection();
        } else if (Utils.isNull(unverifiedPlayerModel.getToken())) {
            // Without a token, a mobile number saved by an earlier phone login, registration or
            // password reset pre-fills the login dialog. Without a number, AIDL detection runs
            // instead.
            if (Utils.isNull(mobile)) {
                startAidlConnection();
            } else  if (mDialogUtil.getLoginDialog() != null){
                mDialogUtil.getLoginDialog().setMobile(mobile).showDialog();
            }
        } else if (unverifiedPlayerModel.isUserVisitor()) {
            if (mDialogUtil.getNoticeVisitorDialog() != null) {
                mDialogUtil.getNoticeVisitorDialog().isCancelable(false).
                        setTouristName(unverifiedPlayerModel.getNickName()).showDialog();
            }
        } else if (unverifiedPlayerModel.isUserInfoEmpty()) {
            // Only the cookies are cleared here, and the stored user record stays until a later
            // login overwrites it.
            VolleySingleton.getInstance(appContext).removeAllCookies();
            startAidlConnection();
        } else {
            // Shown until networkCallback dismisses it, which it does first for every reply.
            if (mDialogUtil.getProgressDialog() != null) {
                mDialogUtil.getProgressDialog().show();
            }
             // 快速登录（使用第一弹永久token）
            mNetworkCallbackImpl.loginByDydPermanentToken(appContext, unverifiedPlayerModel.getToken());
        }
    }

    /**
     * Without a usable player the logout is local and reports success at once. Otherwise the
     * listener waits for the REQUEST_LOGOUT reply handled in networkCallback.
     */
    public void logout(OnLogoutFinishedListener logoutFinishedListener) {
        if (mCurrentPlayer == null || mCurrentPlayer.isUserInfoEmpty()) {
            clearExistedData();
            // A null activity means only an existing float view is updated, and it is hidden
            // because mCurrentPlayer is now null.
            updateFloatViewVisibility(null);

            if (logoutFinishedListener != null) {
                logoutFinishedListener.onLogoutFinished(LogoutFinishType.LOGOUT_SUCCESS);
            }
        } else {
            // The REQUEST_LOGOUT branch calls this listener once and then clears it.
            mLogoutFinishedListener = logoutFinishedListener;
            mNetworkCallbackImpl.logout(appContext);
        }
    }

    /**
     * One listener slot: adding replaces any earlier listener. The slot is also cleared after a
     * success report.
     */
    public void addAccountUpgradeListener(OnAccountUpgradeListener listener) {
        mAccountUpgradeFinishedListener = listener;
    }

    /**
     * Clears the slot only when the same instance is passed, so a stale caller cannot remove a
     * newer listener.
     */
    public void removeAccountUpgradeListener(OnAccountUpgradeListener listener) {
        if (mAccountUpgradeFinishedListener == listener) {
            mAccountUpgradeFinishedListener = null;
        }
    }

    /**
     * One slot. The logout reply calls its onRoleExit when it is set.
     */
    public void addExitGameListener(ExitCallback callback) {
        mExitGameCallback = callback;
    }

    /**
     * Same rule as removeAccountUpgradeListener: only the registered instance can clear itself.
     */
    public void removeExitGameListener(ExitCallback callback) {
        if (mExitGameCallback == callback) {
            mExitGameCallback = null;
        }
    }

    /**
     * Stores the game name, which is sent with payments and registration, and the activity used to
     * build several dialogs. Call it before pay or any login flow.
     */
    public void init(Activity activity, String gameName) {
        mGameName = gameName;
        mContext = activity;
    }

    /**
     * Must run before login. It drops the old float view and the old dialog holder so every dialog
     * is rebuilt against this activity.
     */
    public void onCreate(Activity activity) {
        if (mFloatView != null) {
            // removeView detaches the previous button so no two float views stay on screen.
            mFloatView.removeView();
            mFloatView = null;
        }
         if (mDialogUtil != null){
            mDialogUtil = null;
        }

        // Dialogs cached in the old holder are discarded, and the new holder creates each one on
        // first use with this activity.
        mDialogUtil = new DialogUtil(activity);
        // A non-null activity makes updateFloatViewVisibility build a new FloatView for it.
        updateFloatViewVisibility(activity);
    }

    public void onPause(Activity activity) {

    }

    /**
     * Only needs a player object here. The login flag and the stored preference that
     * isFloatViewOkayToShow checks are not consulted.
     */
    public void onResume(Activity activity) {
        if (mFloatView != null && mCurrentPlayer != null) {
            mFloatView.setVisibility(View.VISIBLE);
        }
    }

    public void onStop(Activity activity) {


    }

    /**
     * Rebuilds the dialogs and float view when the button is gone, for example after homeListener
     * removed it, or when it belongs to another activity. Otherwise the existing ones are kept.
     */
    public void onRestart(Activity activity) {
        if (activity == null || mFloatView == null || mFloatView.getContext() != activity) {
            if (mFloatView != null) {
                mFloatView.removeView();
                mFloatView = null;
            }
            if (mDialogUtil != null){
                mDialogUtil = null;
            }
            mDialogUtil = new DialogUtil(activity);
            updateFloatViewVisibility(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Needs mDialogUtil, so onCreate must have run. Only the progress and personal-center dialogs
     * are closed and released, so the next use rebuilds them.
     */
    public void onDestroy(Activity activity) {
        if (mDialogUtil.mProgressDialog != null && mDialogUtil.mProgressDialog.isShowing()){
            mDialogUtil.mProgressDialog.dismiss();
        }
        if (mDialogUtil.personalCenterDialog != null && mDialogUtil.personalCenterDialog.isShowing()){
            mDialogUtil.personalCenterDialog.dismissDialog();
        }

            mDialogUtil.mProgressDialog = null;
        mDialogUtil.personalCenterDialog = null;
    }

    public void onBackPressed(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancel, are ignored without a message.
        if (resultCode == Activity.RESULT_OK){
            // The third-party page returns a "token" extra. It is exchanged with
            // thirdPartyLoginByDydToken, and the reply arrives under
            // REQUEST_THIRD_PARTY_LOGIN_BY_DYD_TOKEN.
            if (requestCode == REQUEST_CODE_DYD_LOGIN) {
                if (data == null) {
                    DydToast.toastShort(getAppContext(), "第三方登录失败~");
                    return;
                }

                String token = data.getStringExtra("token");
                // A missing or empty token is reported with a toast and no request is sent.
                if (Utils.isNull(token)) {
                    DydToast.toastShort(getAppContext(), "签名校验失败~");
                } else {
                    // The request goes out before the progress dialog is shown. The dialog then
                    // stays up until the reply dismisses it.
                    mNetworkCallbackImpl.thirdPartyLoginByDydToken(activity, token);
                    if (mDialogUtil.getProgressDialog() != null) {
                        mDialogUtil.getProgressDialog().show();
                    }
                }
            } else if (requestCode == REQUEST_CODE_DYD_BIND) {
                if (data == null) {
                    DydToast.toastShort(getAppContext(), "绑定第三方帐号失败~");
                    return;
                }

                String token = data.getStringExtra("token");
                if (Utils.isNull(token)) {
                    DydToast.toastShort(getAppContext(), "签名校验失败~");
                } else {
                    mNetworkCallbackImpl.bindThirdParty(getAppContext(), token);
                    if (mDialogUtil.getProgressDialog() != null) {
                        mDialogUtil.getProgressDialog().show();
                    }
                }
            } else if (requestCode == REQUEST_CODE_DYD_BIND_PHONE) {
                if (data == null) {
                    DydToast.toastShort(getAppContext(), "绑定手机号失败~");
                    return;
                }

                // Skipped when no player exists, since the re-login needs its token.
                if (mCurrentPlayer != null) {
                    String token = mCurrentPlayer.getToken();
                    mCurrentPlayer.setAccount(data.getStringExtra("userAccount"));
                    mCurrentPlayer.setUserType(data.getIntExtra("userType", -1));
                    mNetworkCallbackImpl.loginByDydToken(getAppContext(), token);
                    if (mDialogUtil.getProgressDialog() != null) {
                        mDialogUtil.getProgressDialog().show();
                    }
                }
            } else if (requestCode == REQUEST_CHANGE_BIND_PHONE) {
                if (data == null){
                    DydToast.toastShort(getAppContext(), "更换手机号失败~");
                    return;
                }
                String errorMsg = data.getStringExtra("errorMsg");
                // A non-empty "errorMsg" counts as failure. Only "different_account" has its own
                // message, and any other error shows nothing.
                if (!Utils.isNull(errorMsg)) {
                    //错误
                    if ("different_account".equals(data.getStringExtra("errorMsg"))) {
                        DydToast.toastLong(getAppContext(), "当前帐户与第一弹登录用户不一致，请在第一弹中切换帐号后重试~");
                    }
                } else {
                    DydToast.toastLong(getAppContext(), "换绑成功，下次登陆后生效哦~");
                }
            }
        }
    }

    public void setLogEnabled(boolean isEnabled) {
        mIsLogEnabled = isEnabled;
    }

    /**
     * Returns silently for a null activity or a negative total; a total of 0 still proceeds.
     * mCurrentPlayer must be non-null, as its visitor flag is read first.
     */
    public void pay(final Activity activity, final String tradeNo, final String itemName, final long itemPriceInCent,
                    final long itemCount, final long totalMoneyInCent, final String discountInfo,
                    final OnPayFinishedListener payFinishedListener) {
        if (activity == null || totalMoneyInCent < 0) {
            return;
        }

        // Visitors only see a tip dialog, and no payment page opens for them.
        if (mCurrentPlayer.isUserVisitor()){

            // Uses mContext, so init(Activity, String) must have run.
            requestTipsDialog requestTipsDialog = new requestTipsDialog(mContext,"",mContext.getString(Utils.getStringlId(mContext,"visitor_paytip")));
            requestTipsDialog.show();
        }else {

            // An empty birthday means no age data yet. The upgrade dialog must be dismissed before
            // the payment page opens.
            if (TextUtils.isEmpty(birthday)){
                UpgradeAccountDialog upgradeAccountDialog = new UpgradeAccountDialog(mContext,true);
                upgradeAccountDialog.show();
                // The listener is set after show(). The payment page opens only when the dialog
                // calls dismissOnclick.
                upgradeAccountDialog.setListen(new UpgradeAccountDialog.upgradeListen() {
                    @Override
                    public void dismissOnclick() {
                        // A new receiver for each payment. It unregisters itself after the first
                        // payment-callback broadcast it receives.
                        final DydGameApiBroadcastReceiver broadcastReceiver = new DydGameApiBroadcastReceiver();
                        broadcastReceiver.setCurrentActivity(activity);

                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Constants.ACTION_RECEIVER_PAYMENT_CALLBACK);
                        // Registered on the activity, so DydGameApiBroadcastReceiver must
                        // unregister through that same activity.
                        registerPaymentReceiver(activity, broadcastReceiver, intentFilter);

                        // Stored only when the page is about to open, so a payment that never
                        // starts keeps the previous listener.
                        mPayFinishedListener = payFinishedListener;
                        Intent paymentActivityIntent = new Intent(activity, DydPaymentActivity.class);
                        // "" + value turns a null into the text "null", so these string extras are
                        // never null.
                        paymentActivityIntent.putExtra("gameName", "" + mGameName);
                        paymentActivityIntent.putExtra("tradeNo", "" + tradeNo);
                        paymentActivityIntent.putExtra("itemName", "" + itemName);
                        // The long values are sent unchanged. A total of 600 arrives on the
                        // payment page as 600.
                        paymentActivityIntent.putExtra("itemCount", itemCount);
                        paymentActivityIntent.putExtra("itemPriceInCent", itemPriceInCent);
                        paymentActivityIntent.putExtra("totalMoneyInCent", totalMoneyInCent);
                        // Unlike the string extras above, discountInfo goes through as is and may
                        // be null.
                        paymentActivityIntent.putExtra("discountInfo", discountInfo);

                        activity.startActivity(paymentActivityIntent);
                    }


                });
            }else {

                // Same launch as the deferred branch above, run at once because a birthday is
                // already known.
                final DydGameApiBroadcastReceiver broadcastReceiver = new DydGameApiBroadcastReceiver();
                broadcastReceiver.setCurrentActivity(activity);

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Constants.ACTION_RECEIVER_PAYMENT_CALLBACK);
                registerPaymentReceiver(activity, broadcastReceiver, intentFilter);

                mPayFinishedListener = payFinishedListener;
                Intent paymentActivityIntent = new Intent(activity, DydPaymentActivity.class);
                paymentActivityIntent.putExtra("gameName", "" + mGameName);
                paymentActivityIntent.putExtra("tradeNo", "" + tradeNo);
                paymentActivityIntent.putExtra("itemName", "" + itemName);
                paymentActivityIntent.putExtra("itemCount", itemCount);
                paymentActivityIntent.putExtra("itemPriceInCent", itemPriceInCent);
                paymentActivityIntent.putExtra("totalMoneyInCent", totalMoneyInCent);
                paymentActivityIntent.putExtra("discountInfo", discountInfo);

                activity.startActivity(paymentActivityIntent);
            }



        }


    }

    /**
     * With a null callback nothing happens at all. A game exit only calls onGameExit and keeps all
     * login state.
     */
    public void exit(Activity activity, ExitCallback exitCallback, boolean isToExitGame) {
        if (exitCallback != null) {
            if (isToExitGame) {
                exitCallback.onGameExit();
            } else {
                // A role exit clears local data without a server logout, then hides the float view
                // before onRoleExit runs.
                clearExistedData();

                mIsEnteredGame = false;
                updateFloatViewVisibility(null);

                exitCallback.onRoleExit();
            }
        }
    }

    public void postGameInfo(String scene, String roleId, String roleName,
                             long roleLevel, long roleExp, long zoneId, String zoneName,
                             long balance, long vipLevel, String partyName) {
        // "enterServer" marks the game as entered, so the stored float-view preference now decides
        // whether the button shows.
        if ("enterServer".equals(scene)) {
            mIsEnteredGame = true;
            mIsFloatViewAllowVisible = DydPreferenceManager.getInstance(appContext).isFloatViewVisible();
            updateFloatViewVisibility(null);
        }

        // Every scene is posted. A successful REQUEST_POST_ROLE_ACTIVITY reply is dropped, and
        // failures only produce toasts.
        mNetworkCallbackImpl.postPlayerActivityToServer(appContext, scene, roleId, roleName, roleLevel, roleExp,
                zoneId, zoneName, balance, vipLevel, partyName);
    }

    public void postGameBattleInfo(String roleId, long zoneId, String zoneName,
                                   String mode, String stage, String battleNo, String starNumber, boolean isSuccess,
                                   long exp, String gains) {
        // Sent under REQUEST_POST_BATTLE_RECORD. A success toast appears only when logging is
        // enabled.
        mNetworkCallbackImpl.postGameBattleInfo(appContext, roleId, zoneId, zoneName,
                mode, stage, battleNo, starNumber, isSuccess, exp, gains);
    }

    /**
     * Blocks up to 30000 ms and never returns null. A failed, unparsable or timed-out request
     * returns "".
     */
    public String getToken(long expirationTime) {
        // Reset before the request so a token from an earlier call is not returned.
        mGeneratedToken = null;
        mNetworkCallbackImpl.generateToken(appContext, expirationTime);

        // Wait for the token, unless it has already come
        synchronized (mGenTokenLock) {
            try {
                // Tested inside the lock, so a reply that has already set the token skips the
                // wait.
                if (mGeneratedToken == null) {
                    mGenTokenLock.wait(REPLY_WAIT_MILLIS);
                }
            } catch (InterruptedException e) {
                if(mIsLogEnabled){e.printStackTrace();}
            }
        }

        // Null means the wait ended with no reply, which maps to "".
        return mGeneratedToken == null ? "" : mGeneratedToken;
    }

    /**
     * Returns true only when the server confirms accessToken. The userId argument is not sent.
     */
    public boolean verifyToken(String userId, String accessToken) {
        boolean returnVal = false;

        // With no usable player or a null token, local data is wiped and the answer is false with
        // no request.
        if (mCurrentPlayer == null || mCurrentPlayer.isUserInfoEmpty() || accessToken == null) {
            clearExistedData();
        } else {
            // Same pattern as isUserLoggedIn: reset to UNKNOWN, send the request, then wait inside
            // the lock only if nothing has arrived yet.
            mVerifyTokenStatus = UserLoginStatus.UNKNOWN;
            mNetworkCallbackImpl.verifyToken(appContext, accessToken);

            synchronized (mVerifyLock) {
                try {
                    if (mVerifyTokenStatus == UserLoginStatus.UNKNOWN) {
                        mVerifyLock.wait(REPLY_WAIT_MILLIS);
                    }
                } catch (InterruptedException e) {
                    if(mIsLogEnabled){e.printStackTrace();}
                }
            }

            // A timeout leaves UNKNOWN, which gives false.
            returnVal = (mVerifyTokenStatus == UserLoginStatus.ALREADY_LOGIN);
        }

        return returnVal;
    }

    /**
     * mCurrentPlayer must be non-null. The float-view click handler checks this before calling.
     */
    public void startPersonalCenter() {
        if (mCurrentPlayer.isUserVisitor()) {
            TouristCenterDialog visitorCenterDialog = mDialogUtil.getVisitorCenterDialog();
            if (visitorCenterDialog != null) {
                visitorCenterDialog.setUserInfo(mCurrentPlayer).showDialog();
            }
        } else {
            PersonalCenterDialog personalCenterDialog = mDialogUtil.getPersonalCenterDialog();
            if (personalCenterDialog != null) {
                // This branch only runs for non-visitors, so password change is always enabled
                // here.
                personalCenterDialog.setUserInfo(mCurrentPlayer).setUserAbleToModifyPassword(!mCurrentPlayer.isUserVisitor()).showDialog();
            }
        }
    }

    /**
     * Opens the Dyd app's bind-phone page for a result under requestCode. The context must be an
     * Activity because of the cast.
     */
    private void startBindPhone(Context context, int requestCode, String phone, String nickName, String notice){
        // 跳转到新的页面做绑定
        if (Utils.isDydAppInstalled(getAppContext())){
            try {
                // An optional hint shown before the page opens. An empty notice shows nothing.
                if (!Utils.isNull(notice)) {
                    DydToast.toastLong(getAppContext(), notice);
                }
                Intent intent = new Intent();
                intent.putExtra("phoneNum", phone);
                intent.putExtra("nickName", nickName);
                intent.setClassName(Constants.DYD_PACKAGE_NAME, Constants.DYD_BIND_PHONE_ACTIVITY);
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                // Any launch failure, such as a missing page in an old app or a non-Activity
                // context, gives the upgrade toast and the download page.
                DydToast.toastShort(getAppContext(), context.getString(Utils.getStringlId(context, "upgrade_dyd_app_toast")));
                jumpToDydDownloadPage(context);
            }
        }else {
            // When the app is not installed, the user gets the install toast and the same download
            // page.
            DydToast.toastShort(getAppContext(), context.getString(Utils.getStringlId(context, "install_dyd_app_toast")));
            jumpToDydDownloadPage(context);
        }
    }

    /**
     * A non-null activity builds a new button for it. A null one re-evaluates the existing button
     * and does nothing when there is none.
     */
    private void updateFloatViewVisibility(Activity activity) {
        if (mFloatView == null && activity == null) {
            return;
        }
        if (activity != null) {
            // The previous button is not removed here. onCreate and onRestart remove it before
            // calling.
            mFloatView = new FloatView(activity);
        }
        if (isFloatViewOkayToShow()) {
            // The click listener is attached each time the button becomes visible, so a newly
            // built FloatView gets it too.
            mFloatView.setOnFloatViewClickListener(new OnFloatViewClick());
            mFloatView.setVisibility(View.VISIBLE);
        } else {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * Registered on the application context in init, so it keeps working as activities change.
     */
    class homeListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // The float view is removed only for the "homekey" or "recentapps" reasons and
                // only on API levels above P. mFloatView is then null, so onRestart builds a new
                // one.
                String reason = intent.getStringExtra("reason");
                // Home键或最近任务键被按下时移除悬浮球
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))
                        && Build.VERSION.SDK_INT > Build.VERSION_CODES.P && mFloatView != null) {
                    mFloatView.removeView();
                    mFloatView = null;
                }
            }
        }

    }

    /**
     * Hidden without a player or a confirmed login. Before the game is entered it is always shown,
     * and afterwards the stored preference decides. For example, logged in with the game entered
     * and the preference off gives false.
     */
    private boolean isFloatViewOkayToShow() {
        boolean returnVal = false;

        if (mCurrentPlayer != null && mIsUserLoggedIn) {
            if (!mIsEnteredGame) {
                returnVal = true;
            } else {
                returnVal = mIsFloatViewAllowVisible;
            }
        }

        return returnVal;
    }

    /**
     * Sends the login type, the app key as a decimal string, the secret and this app's package
     * name to the Dyd app's login page. The token comes back in onActivityResult under
     * requestCode.
     */
    private void startThirdPartyActivity(Context context, String loginType, int requestCode) {
        if (Utils.isDydAppInstalled(getAppContext())) {
            try {
                Intent intent = new Intent();
                intent.putExtra("login_type", loginType);
                intent.putExtra("appKey", "" + mAppKey);
                intent.putExtra("secretKey", mSecretKey);
                intent.putExtra("packageName", appContext.getPackageName());
                intent.setClassName(Constants.DYD_PACKAGE_NAME, Constants.DYD_OAUTH_LOGIN_PAGE_FULL_NAME);
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                DydToast.toastShort(getAppContext(), context.getString(Utils.getStringlId(context, "upgrade_dyd_app_toast")));
                jumpToDydDownloadPage(context);
            }
        } else {
            DydToast.toastShort(getAppContext(), context.getString(Utils.getStringlId(context, "install_dyd_app_toast")));
            jumpToDydDownloadPage(context);
            return;
        }
    }

    /**
     * Writes the static field, so the listener is shared by every instance.
     */
    public void setAuthSuccessListener(AuthSuccessListener listener){
        authSuccessListener  =   listener;

    }

    /**
     * RECEIVER_NOT_EXPORTED and the flag overload exist from API 33 on. The flag limits delivery
     * to broadcasts from this app, and apps targeting API 34 or higher must pass an export flag
     * for such receivers.
     */
    private static void registerPaymentReceiver(Activity activity, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /**
     * Opens the download page in the SDK's WebViewActivity, and does nothing for a null context.
     */
    private void jumpToDydDownloadPage(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", "http://www.app-vendor.example/download");
            context.startActivity(intent);
        }
    }


    /**
     * A click opens the user's center only for a confirmed login with a player. Otherwise it shows
     * a login-first toast.
     */
    private class OnFloatViewClick implements FloatView.OnFloatViewClickListener{

        @Override
        public void onFloatViewClick() {
            if (mIsUserLoggedIn && mCurrentPlayer != null) {
                startPersonalCenter();
            } else if (appContext != null) {
                DydToast.toastShort(appContext, appContext.getString(Utils.getStringlId(appContext, "login_first_toast")));
            }
        }
    }

    private class DydServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder. From here on stopAidlConnection can unregister the callback.
            gameMethod = IGameMethod.Stub.asInterface(service);
            try {
                // The callback is registered before detection starts, so the detection result has
                // somewhere to go.
                gameMethod.registerCallback(gameCallback);
                gameMethod.detectLocalDydAccount("" + mAppKey, mSecretKey);
            } catch (RemoteException e) {
                if(mIsLogEnabled){e.printStackTrace();}
            }
        }

        // 当服务未退出，但是进程挂掉的时候，会触发这个方法
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Receives the Dyd app's detection result on a binder thread. Dialogs are touched only inside
     * the Runnable posted to the main looper.
     */
    private class DydGameCallback extends IGameCallback.Stub {

        @Override
        public void onLocalDydAccountVerified(final String userId, final String nickName,
                                              final String headIcon, final String token, final int userType) throws RemoteException {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A detected account is used only when Utils.isNullExists returns false for
                    // userId and token. Otherwise phone login is offered.
                    if (!Utils.isNullExists(userId, token)) {
                        // A player is set but the login is not confirmed yet. The detect dialog's
                        // submit action logs in with this token.
                        mCurrentPlayer = new DydPlayerModel(userId, nickName, headIcon, token, userType);
                        // The argument is not used: the dialog's submit action reads
                        // mCurrentPlayer when it is clicked.
                        if (mDialogUtil.getCheckAccountDialog(mCurrentPlayer) != null) {
                            mDialogUtil.getCheckAccountDialog(mCurrentPlayer).showDialog();
                        }
                    } else if (mDialogUtil.getLoginDialog() != null) {
                        mDialogUtil.getLoginDialog().showDialog();
                    }
                }
            });

            // Runs right after posting, possibly before the Runnable executes. The Runnable only
            // uses the captured values, so unbinding leaves it working.
            stopAidlConnection();
        }
    }


    /**
     * The server requests the result of the url concrete implementation class
     */
    private class NetworkCallbackImpl implements INetworkHandler {

        // 自动登录
        public static final int REQUEST_LOGIN_BY_DYD_TOKEN = 101;
        // 手动登录
        public static final int REQUEST_LOGIN_BY_PHONE = 102;
        // 注册帐号
        public static final int REQUEST_REGISTER_BY_PHONE = 103;
        // 注册游客
        public static final int REQUEST_REGISTER_AS_VISITOR = 104;
        // 注销账号
        public static final int REQUEST_LOGOUT = 105;
        // 验证Token
        public static final int REQUEST_VERIFY_TOKEN = 106;
        // 生成Token
        public static final int REQUEST_GENERATE_TOKEN = 107;
        // 注册时发送确认码
        public static final int REQUEST_SEND_SMS_REGISTER = 108;
        // 修改密码
        public static final int REQUEST_FORGET_PASS = 109;
        // 注册时发送确认码
        public static final int REQUEST_SEND_SMS_input_dialog = 110;
        // 快速登录
        public static final int REQUEST_LOGIN_BY_DYD_PERMANENT_TOKEN = 111;
        // 游客升级
        public static final int REQUEST_UPGRADE_BY_PHONE = 112;
        // 修改密码发送确认码
        public static final int REQUEST_SEND_SMS_FIND_PASSWORD = 113;
        // 升级发送确认码
        public static final int REQUEST_SEND_SMS_UPGRADE = 114;
        // 上传用户活动信息至游戏应用服务器
        public static final int REQUEST_POST_ROLE_ACTIVITY = 115;
        // 检测用户是否登录
        public static final int REQUEST_CHECK_USER_LOGIN = 116;

        // 第三方登录
        private static final int REQUEST_THIRD_PARTY_LOGIN_BY_DYD_TOKEN = 117;
        // 绑定第三方（验证通行证接口）
        private static final int REQUEST_BIND_THIRD_PARTY_BY_DYD_TOKEN = 118;
        // 绑定手机号
        private static final int REQUEST_BIND_BY_PHONE = 119;
        //战斗放置游戏传递数据
        private static final int REQUEST_POST_BATTLE_RECORD = 120;
        private static final int REQUEST_POST_REAL_IDCARD = 121;

        /**
         * 使用有效的"通行证"获取"第一弹通行证"
         * @param token "通行证"(Token)
         */
        public void loginByDydToken(Context context, String token) {
            // Each request creates its own UserNetwork2 with this handler and a tag.
            // networkCallback tells replies apart only by that tag.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_LOGIN_BY_DYD_TOKEN);
            userNetwork2.loginByDydToken(token);
        }

        /**
         * 使用"永久通行证"获取"第一弹通行证"
         * @param token "永久通行证"
         */
        public void loginByDydPermanentToken(Context context, String token) {
            // A success under this tag leads to the welcome-back dialog and a delayed login, not
            // an immediate one.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_LOGIN_BY_DYD_PERMANENT_TOKEN);
            userNetwork2.loginByDydPermanentToken(token);
        }

        /**
         * 使用手机号和密码登录
         * @param mobile 手机号
         * @param password 密码
         */
        public void loginByPhone(Context context, String mobile, String password) {
            // The mobile and password are stored before the request, whatever its outcome. login()
            // later uses the stored mobile to pre-fill the dialog.
            DydPreferenceManager.getInstance(appContext).saveUserMobile(mobile);
            DydPreferenceManager.getInstance(appContext).savePWD(password);
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_LOGIN_BY_PHONE);
            userNetwork2.loginByPhone(mobile, password);
        }

        /**
         * 以游客身份注册
         */
        public void registerAsVisitor(Context context) {
            // The reply marks the user as a visitor login and closes the login and notice dialogs.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_REGISTER_AS_VISITOR);
            userNetwork2.registerAsVisitor(context);
        }

        /**
         * 使用手机号码注册新用户
         * @param nickname 显示在第一弹中的昵称
         * @param phone 用于注册的手机号
         * @param password 登录用的密码
         * @param confirmCode 确认码（短信确认码）
         * @param gameSource 游戏名称
         */
        public void registerByPhone(Context context, String nickname, String phone, String password, String confirmCode, String gameSource) {
            // As in loginByPhone, the credentials are stored before the server answers.
            DydPreferenceManager.getInstance(appContext).saveUserMobile(phone);
            DydPreferenceManager.getInstance(appContext).savePWD(password);
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_REGISTER_BY_PHONE);
            userNetwork2.registerByPhone(nickname, phone, password, confirmCode, gameSource);
        }

        /**
         * 游客用户升级成为普通用户
         * @param mobile 手机号
         * @param password 密码
         * @param confirmCode 确认码（短信确认码）
         */
        public void visitorUpgrade(Context context, String mobile, String password, String confirmCode) {
            // The reply under REQUEST_UPGRADE_BY_PHONE reports an upgrade first and then a login.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_UPGRADE_BY_PHONE);
            userNetwork2.visitorUpgrade(mobile, password, confirmCode);
        }

        /**
         * 用户注销(Log out)
         */
        public void logout(Context context) {
            // Every logout reply, success or not, clears local data and reports LOGOUT_SUCCESS.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_LOGOUT);
            userNetwork2.logout();
        }

        /**
         * 发送验证码时需要的服务器实现
         */
        public void sendSms(Context context, String phone, int requestTag) {
            SmsNetwork2 smsNetwork = null;
            // Only the password tag uses the forget-password SMS. Every other tag uses the
            // register SMS. The tag is kept so the reply starts the countdown on the right dialog.
            if (requestTag == REQUEST_SEND_SMS_FIND_PASSWORD) { //用于修改密码
                smsNetwork = new SmsNetwork2(context, this, requestTag);
                smsNetwork.sendSmsCheckCodeForForgetPassword(phone);
            } else { //用于注册和升级
                smsNetwork = new SmsNetwork2(context, this, requestTag);
                smsNetwork.sendSmsCheckCodeForRegister(phone);
            }
        }

        public void generateToken(Context context, long expirationTime) {
            // Replies under REQUEST_GENERATE_TOKEN notify the thread blocked in getToken.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_GENERATE_TOKEN);
            userNetwork2.generateToken(expirationTime);
        }

        /**
         * 重置帐号密码
         * @param mobile 手机号
         * @param password  密码
         * @param confirmCode 确认码（短信确认码）
         */
        public void resetAccountPassword(Context context, String mobile, String password, String confirmCode) {
            // Credentials are stored up front. A successful reset also logs the user in.
            DydPreferenceManager.getInstance(appContext).saveUserMobile(mobile);
            DydPreferenceManager.getInstance(appContext).savePWD(password);
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_FORGET_PASS);
            userNetwork2.forgetPassword(mobile, password, confirmCode);
        }

        /**
         * 验证登录
         */
        public void checkLogin(Context context, String token) {
            // Uses the same endpoint as verifyToken, but this tag also clears local data on
            // failure and updates the login flag and the check listener.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_CHECK_USER_LOGIN);
            userNetwork2.verifyToken(token);
        }

        /**
         * 验证第一弹通行证
         */
        public void verifyToken(Context context, String token) {
            // This tag only writes mVerifyTokenStatus and wakes verifyToken, leaving the session
            // unchanged.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_VERIFY_TOKEN);
            userNetwork2.verifyToken(token);
        }

        /**
         * 传递用户在游戏内进行某种活动的信息
         * @param scene 用户的活动场景
         * @param roleId 游戏角色id
         * @param roleNm 游戏角色名
         * @param roleLevel 游戏角色等级
         * @param roleExp 游戏角色经验
         * @param zoneId 所在服务器id
         * @param zoneNm 所在服务器名
         * @param balance 角色拥有游戏币
         * @param vipLevel 角色vip等级
         * @param partyNm 角色所在帮派/公会
         */
        public void postPlayerActivityToServer(Context context,
                                               String scene,
                                               String roleId,
                                               String roleNm,
                                               long roleLevel,
                                               long roleExp,
                                               long zoneId,
                                               String zoneNm,
                                               long balance,
                                               long vipLevel,
                                               String partyNm) {
            // A successful reply is ignored. A failed one only produces the toasts from
            // checkNetworkResponse.
            GameInfoNetwork2 gameInfoNetwork2 = new GameInfoNetwork2(context, this, REQUEST_POST_ROLE_ACTIVITY);
            gameInfoNetwork2.postPlayerActivityToServer(scene, roleId, roleNm, roleLevel, roleExp,
                    zoneId, zoneNm, balance, vipLevel, partyNm);
        }
        public void postGameBattleInfo(Context context,
                                       String roleId,
                                       long zoneId,
                                       String zoneName,
                                       String mode,
                                       String stage,
                                       String battleNo,
                                       String starNumber,
                                       boolean isSuccess,
                                       long exp,
                                       String gains){
            // The reply under REQUEST_POST_BATTLE_RECORD shows a success toast only when logging
            // is enabled.
            GameInfoNetwork2 gameInfoNetwork2 = new GameInfoNetwork2(context, this, REQUEST_POST_BATTLE_RECORD);
            gameInfoNetwork2.postGameBattleInfoToServer(roleId,
                    zoneId,
                    zoneName,
                    mode,
                    stage,
                    battleNo,
                    starNumber,
                    isSuccess,
                    exp,
                    gains);
        }

        // Implements method from INetworkHandler
        @Override
        public void networkCallback(final Object jsonResult, final int httpCode, int requestTag) {
            // 停止mProgressDialog动态
            if (mDialogUtil.mProgressDialog != null && mDialogUtil.mProgressDialog.isShowing()){
                // Runs first for every reply, including background posts, so the progress dialog
                // never outlives a request.
                mDialogUtil.mProgressDialog.dismiss();
            }

            // 登录受限（408）及充值限额（501/502）的返回码
            JsonData<ListJsonDataModel> jsonData = (JsonData<ListJsonDataModel>) jsonResult;
            // A null result skips the special-code checks and goes on to checkNetworkResponse.
            if (jsonData != null) {
                // A login-blocked code closes the login dialog, or the notice dialog only when no
                // login dialog was created, plus any password dialog. It then shows
                // LoginFailTipDialog and returns before the tag handling below.
                if (jsonData.getCode() == Constants.CODE_LOGIN_FORBID){
                    if (mDialogUtil.loginDialog != null){
                        mDialogUtil.loginDialog.dismissDialog();
                    }else if (mDialogUtil.noticeTouristDialog != null){
                        mDialogUtil.noticeTouristDialog.dismissDialog();
                    }
                    if ( mDialogUtil.findPasswordDialog != null){
                        mDialogUtil.findPasswordDialog.dismissDialog();
                    }
                    LoginFailTipDialog loginFailTipDialog = new LoginFailTipDialog(mContext);
                    loginFailTipDialog.show();
                    return;
                }else if (jsonData.getCode() == Constants.CODE_RECHARGESINGLEFAIL){
                    if (mDialogUtil.loginDialog != null){
                        mDialogUtil.loginDialog.dismissDialog();
                    }else if (mDialogUtil.noticeTouristDialog != null){
                        mDialogUtil.noticeTouristDialog.dismissDialog();
                    }
                    requestTipsDialog requestTipsDialog = new requestTipsDialog(mContext,mContext.getString(Utils.getStringlId(mContext, "rechargefail")),mContext.getString(Utils.getStringlId(mContext, "dailyfail")));
                    requestTipsDialog.show();
                    return;
                }else if (jsonData.getCode() == Constants.CODE_RECHARGEMONTHFAIL){
                    if (mDialogUtil.loginDialog != null){
                        mDialogUtil.loginDialog.dismissDialog();
                    }else if (mDialogUtil.noticeTouristDialog != null){
                        mDialogUtil.noticeTouristDialog.dismissDialog();
                    }
                    requestTipsDialog requestTipsDialog = new requestTipsDialog(mContext,mContext.getString(Utils.getStringlId(mContext, "rechargefail")),mContext.getString(Utils.getStringlId(mContext, "monthfial")));
                    requestTipsDialog.show();
                    return;
                }

            }


            // Check status code and result code to decide if it was connected
            boolean checkResult = checkNetworkResponse(jsonResult, httpCode, requestTag);

            // Deal with different functions
            if (requestTag == REQUEST_LOGOUT) {
                // Remove other data
                clearExistedData();

                // The logout listener is called once and then cleared, so a second reply cannot
                // report again.
                if (mLogoutFinishedListener != null) {
                    mLogoutFinishedListener.onLogoutFinished(LogoutFinishType.LOGOUT_SUCCESS);
                    mLogoutFinishedListener = null;
                }

                // 退出角色（没有退出游戏）的回调
                if (mExitGameCallback != null) {
                    // mIsEnteredGame is reset only when an exit callback is registered. Without
                    // one, the entered state stays after logout.
                    mExitGameCallback.onRoleExit();
                    mIsEnteredGame = false;
                }

                // mCurrentPlayer is already null, so the button is hidden.
                updateFloatViewVisibility(null);

                mIsUserLoggedIn = false;
            } else if (requestTag == REQUEST_CHECK_USER_LOGIN) {
                // Any of HTTP 403, a null result or a non-success code counts as logged out. A
                // null jsonResult is caught before jsonData.getCode is reached.
                if (httpCode == 403 || jsonResult == null || jsonData.getCode() != Constants.CODE_SUCCESS) {
                    clearExistedData();
                    mIsUserLoggedIn = false;
                    mCheckLoginStatus = UserLoginStatus.NOT_LOGIN;
                } else {
                    mIsUserLoggedIn = true;
                    mCheckLoginStatus = UserLoginStatus.ALREADY_LOGIN;
                }

                // Notifies only after the status is written, so the waiting isUserLoggedIn reads
                // the new value when it wakes.
                synchronized (mCheckLoginLock) {
                    mCheckLoginLock.notify();
                }

                // The listener sees mIsUserLoggedIn as set just above, then the slot is cleared so
                // it fires once.
                if (mCheckLoginCompletedListener != null) {
                    mCheckLoginCompletedListener.onCheckLoginCompleted(mIsUserLoggedIn);
                }
                mCheckLoginCompletedListener = null;
            } else if (requestTag == REQUEST_VERIFY_TOKEN) {
                // Same failure test as the check branch, but the session state is left unchanged.
                if (httpCode == 403 || jsonResult == null || jsonData.getCode() != Constants.CODE_SUCCESS) {
                    mVerifyTokenStatus = UserLoginStatus.NOT_LOGIN;
                } else {
                    mVerifyTokenStatus = UserLoginStatus.ALREADY_LOGIN;
                }

                synchronized (mVerifyLock) {
                    mVerifyLock.notify();
                }
            } else {
                // A token reply is handled here first and then still goes through the success
                // branch below when checkResult is true.
                if (requestTag == REQUEST_GENERATE_TOKEN) {
                    if (!checkResult) {
                        mGeneratedToken = "";
                    }

                    // The first user in the list supplies the token. An empty or missing list
                    // leaves the value from the line above.
                    if (jsonData != null && jsonData.getData() != null && !Utils.isListEmpty(jsonData.getData().getUserList())) {
                        mGeneratedToken = jsonData.getData().getUserList().get(0).getToken();
                    }
                    // Guarantees a non-null value, so getToken can tell that a reply has arrived.
                    if (mGeneratedToken == null) {
                        mGeneratedToken = "";
                    }

                    synchronized (mGenTokenLock) {
                        mGenTokenLock.notify();
                    }
                }

                // Only replies that checkNetworkResponse accepted reach the cases below.
                if (checkResult) {
                    if (requestTag == REQUEST_SEND_SMS_REGISTER) {
                        // The register dialog exists here because this SMS tag is only sent from
                        // it.
                        mDialogUtil.registerDialog.startCount();
                        DydToast.toastShort(appContext, "短信已发送");
                        return;
                    } else if (requestTag == REQUEST_SEND_SMS_FIND_PASSWORD) {
                        mDialogUtil.findPasswordDialog.startCount();
                        DydToast.toastShort(appContext, "短信已发送");
                        return;
                    } else if (requestTag == REQUEST_SEND_SMS_UPGRADE) {
                        mDialogUtil.upgradeDialog.startCount();
                        DydToast.toastShort(appContext, "短信已发送");
                        return;
                    } else if (requestTag == REQUEST_SEND_SMS_input_dialog) {
                        // The phone-entry step closes and the register dialog opens with its
                        // countdown running. The number was set on it before the SMS was sent.
                        mDialogUtil.inputPhoneDialog.dismissDialog();
                        mDialogUtil.registerDialog.startCount().showDialog();
                        DydToast.toastShort(appContext, "短信已发送");
                        return;
                    } else if (requestTag == REQUEST_POST_ROLE_ACTIVITY) {
                        return;
                    }else if (requestTag == REQUEST_POST_BATTLE_RECORD) {
                        if(mIsLogEnabled){
                            DydToast.toastShort(appContext, "战斗记录上传成功!");
                        }
                        return;
                    }

                    // A successful reply is expected to carry data, which every branch below
                    // reads.
                    ListJsonDataModel jsonDataModel = jsonData.getData();

                    // Phone login: the first user becomes current, is confirmed and saved, and the
                    // login is reported. An empty list changes nothing.
                    if (requestTag == REQUEST_LOGIN_BY_PHONE) {
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);
                            if (mDialogUtil.getLoginDialog() != null) {
                                mDialogUtil.getLoginDialog().dismissDialog();
                            }
                            mIsUserLoggedIn = true;

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);

                            // 返回成功回调
                            handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
                            // An empty birthday opens the upgrade dialog. Otherwise the value is
                            // parsed as an integer, and below 18 the minor-payment tip shows: "16"
                            // shows it and "18" does not. Integer.parseInt throws
                            // NumberFormatException for non-numeric text.
                            if (TextUtils.isEmpty(mCurrentPlayer.getBirthday())){
                                UpgradeAccountDialog upgradeAccountDialog = new UpgradeAccountDialog(mContext);
                                upgradeAccountDialog.show();
                            }else {
                                int lastAge = Integer.parseInt(mCurrentPlayer.getBirthday());
                                if (lastAge < 18){

                                    ChildrenPayTipDialog childrenPayTipDialog = new ChildrenPayTipDialog(mContext);
                                    childrenPayTipDialog.show();
                                }
                            }
                        }
                    } else if (requestTag == REQUEST_LOGIN_BY_DYD_TOKEN) {
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);
                            // Token login follows the account-detect dialog, so that dialog is the
                            // one closed here.
                            mDialogUtil.checkAccountDialog.dismissDialog();
                            mIsUserLoggedIn = true;

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);

                            // 返回成功回调
                            handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
                            if (TextUtils.isEmpty(mCurrentPlayer.getBirthday())){
                                UpgradeAccountDialog upgradeAccountDialog = new UpgradeAccountDialog(mContext);
                                upgradeAccountDialog.show();
                            } else {
                                int lastAge = Integer.parseInt(mCurrentPlayer.getBirthday());
                                if (lastAge < 18){
                                    ChildrenPayTipDialog childrenPayTipDialog = new ChildrenPayTipDialog(mContext);
                                    childrenPayTipDialog.show();
                                }
                            }
                        }
                    } else if (requestTag == REQUEST_LOGIN_BY_DYD_PERMANENT_TOKEN) {
                        // Permanent-token login saves the user but does not confirm the session
                        // yet. The welcome-back Runnable confirms it and reports the login 3000 ms
                        // later unless the user switches account first.
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);

                            // Save user data
                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);


                            if (mDialogUtil.getWelcomeBackDialog() != null) {
                                mDialogUtil.getWelcomeBackDialog().setUserInfo(mCurrentPlayer.getAvatar(), mCurrentPlayer.getNickName()).showDialog();
                            }
                            prepareWelcomeBackWaitLogic();
                            if (TextUtils.isEmpty(mCurrentPlayer.getBirthday())){
                                UpgradeAccountDialog upgradeAccountDialog = new UpgradeAccountDialog(mContext);
                                upgradeAccountDialog.show();
                            } else {
                                int lastAge = Integer.parseInt(mCurrentPlayer.getBirthday());
                                if (lastAge < 18){
                                    ChildrenPayTipDialog childrenPayTipDialog = new ChildrenPayTipDialog(mContext);
                                    childrenPayTipDialog.show();
                                }
                            }
                        }
                    } else if (requestTag == REQUEST_FORGET_PASS) {
                        // A successful password reset logs the user in and reports a normal login.
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);
                            mDialogUtil.findPasswordDialog.dismissDialog();
                            mIsUserLoggedIn = true;

                            DydToast.toastShort(appContext, "密码修改成功!");

                            // 插入一次cookie
                            DydPreferenceManager.getInstance(appContext).setPutCookieCount(1);

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);

                            // 返回成功回调
                            handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
                        }
                    } else if (requestTag == REQUEST_REGISTER_BY_PHONE) {
                        // Registration always opens the upgrade dialog after the login report,
                        // since a new account has no birthday here.
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);

                            mDialogUtil.registerDialog.dismissDialog();
                            mIsUserLoggedIn = true;

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);
                            // 插入一次cookie
                            DydPreferenceManager.getInstance(appContext).setPutCookieCount(1);

                            // 返回成功回调
                            handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
                            UpgradeAccountDialog upgradeAccountDialog = new UpgradeAccountDialog(mContext);
                            upgradeAccountDialog.show();
                        }
                    } else if (requestTag == REQUEST_REGISTER_AS_VISITOR) {
                        // Both the login and notice dialogs are closed when present, since visitor
                        // login can start from either one.
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);
                            mIsUserLoggedIn = true;

                            if (mDialogUtil.loginDialog != null) {
                                mDialogUtil.loginDialog.dismissDialog();
                            }
                            if (mDialogUtil.noticeTouristDialog != null) {
                                mDialogUtil.noticeTouristDialog.dismissDialog();
                            }

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);

                            // 返回成功回调
                            handleLoginFinishedCallback(LoginFinishType.VISITOR_LOGIN, mCurrentPlayer);
                        }
                    } else if (requestTag == REQUEST_UPGRADE_BY_PHONE) {
                        // The previous player is kept so the upgrade listener receives the old and
                        // new users. The login is reported after the upgrade.
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            DydPlayerModel oldPlayer = mCurrentPlayer;
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);

                            mDialogUtil.upgradeDialog.dismissDialog();
                            mIsUserLoggedIn = true;

                            DydToast.toastShort(appContext, "帐号升级成功!");

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);

                            // 返回成功回调
                            handleAccountUpgradeFinishedCallback(AccountUpgradeFinishType.SUCCESS, oldPlayer, mCurrentPlayer);
                            handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
                        }
                    }else if (requestTag == REQUEST_THIRD_PARTY_LOGIN_BY_DYD_TOKEN) {
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);

                            mDialogUtil.loginDialog.dismissDialog();
                            mIsUserLoggedIn = true;

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);
                            // 返回成功回调
                            handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
                        }
                    } else if (requestTag == REQUEST_BIND_THIRD_PARTY_BY_DYD_TOKEN) {
                        // Binding a third-party account reports an upgrade from the old player to
                        // the returned one, then a login.
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            DydPlayerModel oldPlayer = mCurrentPlayer;
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);

                            mDialogUtil.bindAccountDialog.dismissDialog();
                            mIsUserLoggedIn = true;

                            DydToast.toastShort(appContext, "绑定成功!");

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);
                            // 返回成功回调
                            handleAccountUpgradeFinishedCallback(AccountUpgradeFinishType.SUCCESS, oldPlayer, mCurrentPlayer);
                            handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
                        }
                    } else if (requestTag == REQUEST_BIND_BY_PHONE) {
                        if (!Utils.isListEmpty(jsonDataModel.getUserList())) {
                            DydPlayerModel oldPlayer = mCurrentPlayer;
                            mCurrentPlayer = jsonDataModel.getUserList().get(0);
                            mDialogUtil.bindAccountDialog.dismissDialog();
                            mIsUserLoggedIn = true;

                            DydToast.toastShort(appContext, "绑定手机成功!");

                            DydPreferenceManager.getInstance(appContext).saveUserInfo(mCurrentPlayer);
                            // 返回成功回调
                            handleAccountUpgradeFinishedCallback(AccountUpgradeFinishType.SUCCESS, oldPlayer, mCurrentPlayer);
                            handleLoginFinishedCallback(LoginFinishType.NORMAL_LOGIN, mCurrentPlayer);
                        }
                    }
                    // Runs for every successful reply that reaches this point, including token
                    // generation, and reads the birthday of whoever is current.
                    birthday = mCurrentPlayer.getBirthday();
                }
            }

        }//networkCallback(final Object jsonResult, final int httpCode, int requestTag)

        /**
         * 检查发送网络请求的结果
         *
         * @param jsonResult
         * @param httpCode
         * @param requestTag
         * @return 是否请求成功
         */
        @SuppressWarnings("unchecked")
        private boolean checkNetworkResponse(Object jsonResult, int httpCode, int requestTag) {
            // True only for a non-null result with HTTP 200 and the success code. A null result
            // gives false with no toast.
            boolean checkResult = false;
            if (jsonResult != null) {
                JsonData<BaseModel> jsonData = (JsonData<BaseModel>) jsonResult;
                if (httpCode == 403) {
                    DydToast.toastShort(appContext, "当前帐号未登录");
                } else if (httpCode == 200) {
                    if (jsonData.getCode() == Constants.CODE_SUCCESS) {
                        checkResult = true;
                    } else {
                        // On a 200 reply with an error code the server's own message is shown, and
                        // nothing is shown when it is empty.
                        String toastString = jsonData.getMessage();
                        if (!Utils.isNull(toastString)) {
                            DydToast.toastShort(appContext, toastString);
                        }
                    }
                } else {
                    // Fallback for any other HTTP status, such as 404. 409 and 500 get their own
                    // messages.
                    String toastString = "网络状况不太好，请稍后再试";
                    if (httpCode == 409) {
                        toastString = "数据解析出了点问题";
                    } else if (httpCode == 500) {
                        toastString = "服务器出了点问题，请稍后再试";
                    }
                    DydToast.toastShort(appContext, toastString);
                }
            }

            return checkResult;
        }

        /**
         * 触发登录完成回调
         * @param loginFinishType 登录方式类型（普通登录/游客登录/用户取消）
         * @param unverifiedPlayer 触发回调时的用户信息
         * @return 是否成功触发
         */
        public boolean handleLoginFinishedCallback(final LoginFinishType loginFinishType, final DydPlayer unverifiedPlayer) {
            // Without a listener, the float-view update below is skipped as well.
            if (mLoginFinishedListener == null) {
                return false;
            }

            // Posted to the main looper. The Runnable clears the listener, so one login() call
            // gets at most one report, and later reports need a new login().
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoginFinishedListener != null) {
                        mLoginFinishedListener.onLoginFinished(loginFinishType, unverifiedPlayer);
                    }
                    mLoginFinishedListener = null;
                }
            });

            // A cancel leaves the button as it is. Other types re-evaluate it, and the callers set
            // mIsUserLoggedIn beforehand, so it can appear.
            if (LoginFinishType.CANCEL != loginFinishType){
                updateFloatViewVisibility(null);
            }

            return true;
        }

        /**
         * 触发账号升级完成回调
         * @param accountUpgradeFinishType 升级结果类型（成功/失败/用户取消）
         * @param oldPlayer 升级前用户信息
         * @param newPlayer 升级后用户信息
         * @return 是否成功触发
         */
        public boolean handleAccountUpgradeFinishedCallback(final AccountUpgradeFinishType accountUpgradeFinishType, final DydPlayer oldPlayer, final DydPlayer newPlayer) {
            // Same one-shot delivery as the login report: posted to the main looper, then the slot
            // is cleared.
            if (mAccountUpgradeFinishedListener == null) {
                return false;
            }

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAccountUpgradeFinishedListener != null) {
                        mAccountUpgradeFinishedListener.onUpgradeFinished(accountUpgradeFinishType, oldPlayer, newPlayer);
                    }

                    mAccountUpgradeFinishedListener = null;
                }
            });

            return true;
        }

        /**
         * 第三方登录
         * @param token 通行证
         */
        public void thirdPartyLoginByDydToken(Context context, String token) {
            // Same endpoint as loginByDydToken. The different tag makes networkCallback close the
            // login dialog instead of the detect dialog.
            UserNetwork2 userNetwork2 = new UserNetwork2(context, this, REQUEST_THIRD_PARTY_LOGIN_BY_DYD_TOKEN);
            userNetwork2.loginByDydToken(token);
        }

        /**
         * 绑定第三方帐号
         * @param token 通行证
         */
        public void bindThirdParty(Context context, String token) {
            // The reply under REQUEST_BIND_THIRD_PARTY_BY_DYD_TOKEN closes the bind dialog and
            // reports an upgrade and then a login.
            UserNetwork2 userNetwork = new UserNetwork2(context, this, REQUEST_BIND_THIRD_PARTY_BY_DYD_TOKEN);
            userNetwork.bindByDydToken(token);
        }

        /**
         * 绑定手机号
         *
         * @param mobile   手机号
         * @param password 密码
         */
        public void bindByPhone(Context context, String mobile, String password) {
            // The reply under REQUEST_BIND_BY_PHONE closes the bind dialog and reports an upgrade
            // and then a login.
            UserNetwork2 userNetwork = new UserNetwork2(context, this, REQUEST_BIND_BY_PHONE);
            userNetwork.bindByPhone(mobile, password);
        }
    }

    /**
     * One-shot receiver for one payment. It closes the payment page, passes the result to the pay
     * listener, then unregisters itself and drops the activity and listener.
     */
    private class DydGameApiBroadcastReceiver extends BroadcastReceiver {
        private Activity activity;

        public void setCurrentActivity(Activity activity) {
            // Must be the activity the receiver was registered on, because unregisterReceiver only
            // works on that same context.
            this.activity = activity;
        }

        /**
         * Clears the activity reference in the same way onReceive does after it finishes.
         */
        public void releaseActivity() {
            activity = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Constants.ACTION_RECEIVER_PAYMENT_CALLBACK.equals(action)) {
                Intent closePage = new Intent(Constants.ACTION_RECEIVER_FINISH_PAYMENT_PAGE);
                // Broadcast through the activity so the payment page can close itself.
                activity.sendBroadcast(closePage);

                PayResultModel payResultModel = null;
                try {
                    // A failed read or cast leaves the result null. The listener is then skipped,
                    // but the cleanup below still runs.
                    payResultModel = (PayResultModel) intent.getSerializableExtra("payResult");
                } catch (Exception e) {
                    if(mIsLogEnabled){e.printStackTrace();}
                }
                if (mPayFinishedListener != null && payResultModel != null) {
                    // A result with no user id gets the current player's id and nickname, when a
                    // player exists.
                    if(Utils.isNull(payResultModel.getUserId()) && mCurrentPlayer != null){
                        payResultModel.setUserId(mCurrentPlayer.getUserId());
                        payResultModel.setNickName(mCurrentPlayer.getNickName());
                    }

                    if (payResultModel.getIsSuccess()) {
                        mPayFinishedListener.onPaySuccess(payResultModel);
                    } else {
                        mPayFinishedListener.onPayFail(payResultModel);
                    }
                }
                // Runs whether or not a listener was called, so each receiver handles one payment
                // broadcast only.
                activity.unregisterReceiver(this);
                activity = null;
                mPayFinishedListener = null;

            }
        }
    }


    /**
     * Builds the API after checking the credentials. Both create methods set isReady and give
     * LoginFailTipDialog a static reference to the new instance.
     */
    public static class Builder {
        private DydGameApi dydGameApi;
        private Context context;
        private Bitmap iconBitmap;
        private long appKey;
        private String secretKey;

        public Builder(Context context, long appKey, String secretKey) {
            this.context = context;
            this.appKey = appKey;
            this.secretKey = secretKey;
        }

        public Builder setIconBitmap(Bitmap bitmap) {
            this.iconBitmap = bitmap;
            return this;
        }

        public DydGameApi create() throws IllegalArgumentException {
            // appKey must be positive, so 0 or -5 throws. secretKey must pass Utils.isNull.
            if (appKey <= 0) {
                throw new IllegalArgumentException("appKey not correct: " + appKey);
            } else if (Utils.isNull(secretKey)) {
                throw new IllegalArgumentException("secretKey not correct: " + secretKey);
            } else {
                isReady = true;
            }

            // The private constructor binds the instance to the application context, sets the auth
            // info and registers the Home-key receiver.
            dydGameApi = new DydGameApi(context, appKey, secretKey);
            LoginFailTipDialog.dydGameApi = dydGameApi;
            return dydGameApi;
        }

        /**
         * Same checks, and failures still throw instead of going to the listener. new Handler()
         * uses the calling thread's Looper, so this must run on a thread that has one, such as the
         * main thread.
         */
        public void create(final InitListener initListener) throws IllegalArgumentException {
            if (appKey <= 0) {
                throw new IllegalArgumentException("appKey not correct: " + appKey);
            } else if (Utils.isNull(secretKey)) {
                throw new IllegalArgumentException("secretKey not correct: " + secretKey);
            } else {
                isReady = true;
            }

            dydGameApi = new DydGameApi(context, appKey, secretKey);
            LoginFailTipDialog.dydGameApi = dydGameApi;
            // initComplete is posted instead of called directly, so the listener runs after this
            // method has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (initListener != null) {
                        initListener.initComplete(dydGameApi);
                    }
                }
            });
        }

        public interface InitListener {
            void initComplete(DydGameApi dydGameApi);
            void initError(String errorMessage);
        }
    }

    /**
     * Per-activity holder for lazily built dialogs, each cached until code sets its field to null.
     * networkCallback also reads several fields directly and assumes the matching dialog exists.
     */
    private class DialogUtil {
        private Context context;
        private ProgressDialog mProgressDialog;
        private LoginDialog loginDialog;                        //登录对话框
        private LoginDialog bindAccountDialog;                  //绑定手机号对话框
        private RegisterDialog registerDialog;
        private NoticeTouristDialog noticeTouristDialog;
        private RegisterDialog upgradeDialog;
        private AccountDetectDialog checkAccountDialog;
        private RegisterDialog findPasswordDialog;
        private SimpleInputDialog inputPhoneDialog;
        private PersonalCenterDialog personalCenterDialog;
        private TouristCenterDialog visitorCenterDialog;
        private ViewFriendsDialog viewFriendsDialog;
        private WelcomeBackDialog welcomeBackDialog;

        public DialogUtil(Activity context) {
            this.context = context;
        }

        public ProgressDialog getProgressDialog() {
            if (mProgressDialog == null) {
                // The theme is looked up by resource name through Utils.getStyleId.
                mProgressDialog = new ProgressDialog(context, Utils.getStyleId(context,"DydGameDialogTheme"));
                mProgressDialog.setMessage(context.getResources().getString(Utils.getStringlId(context,"entering_app_text")));
            }

            return mProgressDialog;
        }

        public LoginDialog getLoginDialog() {
            if (loginDialog == null) {
                // One cached login dialog. Its actions start phone login, the register flow,
                // visitor login, password recovery or third-party login.
                loginDialog = LoginDialog.getDialog(context).isCancelable(false).setDialogListener(new LoginDialog.OnDialogListener() {

                    @Override
                    public void onLogin(String phone, String passWord) {
                        if (getProgressDialog() != null) {
                            getProgressDialog().show();
                        }
                        PWD = passWord;
                        mNetworkCallbackImpl.loginByPhone(context, phone, passWord);
                    }

                    @Override
                    public void onRegister() {
                        // Registration starts with the phone-entry dialog. The register dialog
                        // opens only after the SMS succeeds.
                        loginDialog.dismissDialog();
                        if (getInputPhoneDialog() != null) {
                            getInputPhoneDialog().showDialog();
                        }
                    }

                    @Override
                    public void onTouristLogin() {
                        mNetworkCallbackImpl.registerAsVisitor(context);
                        if (getProgressDialog() != null) {
                            getProgressDialog().show();
                        }
                    }

                    @Override
                    public void onFindPassWord() {
                        loginDialog.dismissDialog();
                        if (getFindPasswordDialog() != null) {
                            getFindPasswordDialog().showDialog();
                        }
                    }

                    @Override
                    public void onClose() {

                        // Reported directly instead of through handleLoginFinishedCallback, so the
                        // listener stays set and the float view is not re-evaluated.
                        if (mLoginFinishedListener != null) {
                            mLoginFinishedListener.onLoginFinished(LoginFinishType.CANCEL, null);
                        }
                    }

                    @Override
                    public void onQQLogin() {
                        // REQUEST_CODE_DYD_LOGIN makes onActivityResult treat the returned token
                        // as a login.
                        startThirdPartyActivity(context, LOGIN_TYPE_QQ, REQUEST_CODE_DYD_LOGIN);
                    }

                    @Override
                    public void onWeixinLogin() {
                        startThirdPartyActivity(context, LOGIN_TYPE_WEIXIN, REQUEST_CODE_DYD_LOGIN);
                    }

                    @Override
                    public void onWeiboLogin() {
                        startThirdPartyActivity(context, LOGIN_TYPE_WEIBO, REQUEST_CODE_DYD_LOGIN);
                    }
                });
            }

            return loginDialog;
        }

        /**
         * The argument is not read. The submit action uses mCurrentPlayer at click time.
         */
        public AccountDetectDialog getCheckAccountDialog(final DydPlayerModel unverifiedPlayerModel) {
            if (checkAccountDialog == null) {
                checkAccountDialog = AccountDetectDialog.getDialog(context).
                        setSubmitBtnText(context.getResources().getString(Utils.getStringlId(context,"authorize_login_text"))).
                        isCancelable(false).
                        setTitle(context.getResources().getString(Utils.getStringlId(context,"login_text"))).
                        setMidCenterText(context.getResources().getString(Utils.getStringlId(context,"dyd_account_detected_text"))).
                        setContentText("检测到第一弹通行证！是否登录？").
                        setDialogListener(new AccountDetectDialog.OnDialogListener() {

                            @Override
                            public void onSubmit() {
                                // A player who needs a phone is sent to the Dyd app's bind-phone
                                // page. An unverified player gets a toast. Otherwise the detected
                                // token logs in.
                                if (!mCurrentPlayer.isNeedBindPhone()) {
                                    if (!mCurrentPlayer.isAVerifyUser()) {
                                        DydToast.toastShort(appContext, "账号未验证，请大大先去第一弹验证账号哦~");
                                    } else {
                                        mNetworkCallbackImpl.loginByDydToken(context, mCurrentPlayer.getToken());
                                        if (getProgressDialog() != null) {
                                            getProgressDialog().show();
                                        }
                                    }
                                } else {
                                    // Sends an empty phone, so the bind page starts blank. Its
                                    // result arrives under REQUEST_CODE_DYD_BIND_PHONE.
                                    startBindPhone(context, REQUEST_CODE_DYD_BIND_PHONE, "", mCurrentPlayer.getNickName(), "请设置手机号、登录密码~");
                                }
                            }

                            @Override
                            public void onOtherAction() {
                                // Declining the detected account falls back to phone login.
                                checkAccountDialog.dismissDialog();
                                if (getLoginDialog() != null) {
                                    getLoginDialog().showDialog();
                                }
                            }

                            @Override
                            public void onClose() {
                                if (mLoginFinishedListener != null) {
                                    mLoginFinishedListener.onLoginFinished(LoginFinishType.CANCEL, null);
                                }
                            }
                        });
            }

            return checkAccountDialog;
        }

        public RegisterDialog getRegisterDialog() {
            if (registerDialog == null) {
                registerDialog = RegisterDialog.getDialog(context).
                        isCancelable(false).
                        setInputPhoneGone().
                        setSummitText(context.getResources().getString(Utils.getStringlId(context,"register_text"))).
                        setTitleText(context.getResources().getString(Utils.getStringlId(context,"register_account_text"))).
                        setDialogListener(new RegisterDialog.OnDialogListener() {

                            // Checks run in this order: code, nickname, password present, length 6
                            // to 18 inclusive, then agreement. A 5-character password is rejected
                            // and an 18-character one is accepted. The phone number is not checked
                            // here because the phone-entry dialog set it.
                            @Override
                            public void onSubmit() {
                                boolean agreementChecked = registerDialog.getIsChecked();
                                String nickName = registerDialog.getNickName();
                                String phoneNumber = registerDialog.getPhoneNumber();
                                String passWord = registerDialog.getPassword();
                                String confirmCodes = registerDialog.getCodes();

                                if (Utils.isNull(confirmCodes)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_codes_empty_text")));
                                } else if (Utils.isNull(nickName)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"nick_name_empty_text")));
                                } else if (Utils.isNull(passWord)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"password_empty_text")));
                                } else if (passWord.length() < 6 || passWord.length() > 18) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"password_length_illegal")));
                                } else if (!agreementChecked) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"agreement_not_check_text")));
                                } else {
                                    if (mDialogUtil.getProgressDialog() != null) {
                                        mDialogUtil.getProgressDialog().show();
                                    }
                                    mNetworkCallbackImpl.registerByPhone(context, nickName, phoneNumber, passWord, confirmCodes, mGameName);

                                }
                            }

                            // Re-sending uses the number already held by the dialog, and the reply
                            // under REQUEST_SEND_SMS_REGISTER restarts the countdown.
                            @Override
                            public void onGetCodes() {
                                //向后台请求发送短信
                                mNetworkCallbackImpl.sendSms(context, registerDialog.getPhoneNumber(), NetworkCallbackImpl.REQUEST_SEND_SMS_REGISTER);
                            }

                            @Override
                            public void onBack() {
                                // Dropping the cached dialog makes the next getter build a fresh
                                // one. The phone-entry dialog sets the number again.
                                registerDialog = null;
                                if (getInputPhoneDialog() != null) {
                                    getInputPhoneDialog().showDialog();
                                }
                            }

                            @Override
                            public void onClose() {

                            }
                        });
            }

            return registerDialog;
        }

        public SimpleInputDialog getInputPhoneDialog() {
            if (inputPhoneDialog == null) {
                inputPhoneDialog = SimpleInputDialog.getDialog(context).isCancelable(false).setSubmitText(context.getResources().getString(Utils.getStringlId(context,"get_verify_code"))).setTitle(context.getResources().getString(Utils.getStringlId(context,"account_register"))).setDialogListener(new SimpleInputDialog.OnDialogListener() {

                    // Rejects an empty or invalid mobile. A valid number is put on the register
                    // dialog before the SMS request, whose success opens that dialog.
                    @Override
                    public void onSubmit(String contentText) {
                        if (Utils.isNull(contentText)) {
                            DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_empty_text")));
                        } else if (!Utils.isMobileValid(contentText)) {
                            DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_illegal_text")));
                        } else {
                            if (getRegisterDialog() != null) {
                                getRegisterDialog().setPhoneNumber(contentText);
                            }
                            mNetworkCallbackImpl.sendSms(context, contentText, NetworkCallbackImpl.REQUEST_SEND_SMS_input_dialog);
                        }
                    }

                    @Override
                    public void onBack() {
                        // Dropped so the next registration attempt starts a fresh phone-entry
                        // dialog.
                        inputPhoneDialog = null;
                        if (getLoginDialog() != null) {
                            getLoginDialog().showDialog();
                        }
                    }
                });
            }

            return inputPhoneDialog;
        }

        public RegisterDialog getFindPasswordDialog() {
            if (findPasswordDialog == null) {
                findPasswordDialog = RegisterDialog.getDialog(context).
                        isCancelable(false).
                        setAgreementGone().
                        setNoticeGone().
                        setNickNameGone().
                        setTitleText(context.getResources().getString(Utils.getStringlId(context,"find_password_text"))).
                        setSummitText(context.getResources().getString(Utils.getStringlId(context,"ok"))).
                        setDialogListener(new RegisterDialog.OnDialogListener() {

                            // Checks run in this order: phone present, phone valid, code, password
                            // present, then length 6 to 18. The reset also logs the user in on
                            // success.
                            @Override
                            public void onSubmit() {
                                String mobile = findPasswordDialog.getPhoneNumber();
                                String passWord = findPasswordDialog.getPassword();
                                String confirmCodes = findPasswordDialog.getCodes();

                                if (Utils.isNull(mobile)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_empty_text")));
                                } else if (!Utils.isMobileValid(mobile)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_illegal_text")));
                                } else if (Utils.isNull(confirmCodes)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_codes_empty_text")));
                                } else if (Utils.isNull(passWord)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"password_empty_text")));
                                } else if (passWord.length() < 6 || passWord.length() > 18) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"password_length_illegal")));
                                } else {
                                    if (mDialogUtil.getProgressDialog() != null) {
                                        mDialogUtil.getProgressDialog().show();
                                    }
                                    mNetworkCallbackImpl.resetAccountPassword(context, mobile, passWord, confirmCodes);
                                }
                            }

                            @Override
                            public void onGetCodes() {
                                // 向后台请求发送短信
                                String mobile = findPasswordDialog.getPhoneNumber();
                                // The same phone checks as submit run before any SMS is requested.
                                if (Utils.isNull(mobile)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_empty_text")));
                                } else if (!Utils.isMobileValid(mobile)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_illegal_text")));
                                } else {
                                    mNetworkCallbackImpl.sendSms(context, mobile, NetworkCallbackImpl.REQUEST_SEND_SMS_FIND_PASSWORD);
                                }
                            }

                            @Override
                            public void onBack() {
                                // Returns to the cached loginDialog field, which exists because
                                // this dialog is opened from it or from the personal center after
                                // login.
                                findPasswordDialog.dismissDialog();
                                loginDialog.showDialog();
                                findPasswordDialog = null;
                            }

                            @Override
                            public void onClose() {
                                // Closing drops the dialog so it is rebuilt with default titles,
                                // since the personal center changes them.
                                findPasswordDialog = null;
                            }
                        });
            }

            return findPasswordDialog;
        }

        public NoticeTouristDialog getNoticeVisitorDialog() {
            if (noticeTouristDialog == null) {
                // Three choices: upgrade opens the bind dialog, continue registers as a visitor
                // again, and change wipes local data and shows phone login.
                noticeTouristDialog = NoticeTouristDialog.getDialog(context).setDialogListener(new NoticeTouristDialog.OnDialogListener() {

                    @Override
                    public void onUpgrade() {
                        noticeTouristDialog.dismissDialog();
                        if (getBindAccountDialog() != null) {
                            getBindAccountDialog().showDialog();
                        }
                    }

                    @Override
                    public void onLogin() {
                        if (getProgressDialog() != null) {
                            getProgressDialog().show();
                        }
                        // Continuing as a visitor goes through registerAsVisitor. Its reply logs
                        // the visitor in and closes this dialog.
                        mNetworkCallbackImpl.registerAsVisitor(context);
                    }

                    @Override
                    public void onChange() {
                        // Local data is wiped before the login dialog opens, so the stored visitor
                        // is not reused.
                        clearExistedData();
                        noticeTouristDialog.dismissDialog();
                        if (getLoginDialog() != null) {
                            getLoginDialog().showDialog();
                        }
                    }
                });
            }

            return noticeTouristDialog;
        }

        public RegisterDialog getUpgradeDialog() {
            if (upgradeDialog == null) {
                upgradeDialog = RegisterDialog.getDialog(context).
                        isCancelable(false).
                        setNoticeGone().
                        setNickNameGone().
                        setTitleText(context.getResources().getString(Utils.getStringlId(context,"upgrade_account_text"))).
                        setSummitText(context.getResources().getString(Utils.getStringlId(context,"ok"))).
                        setDialogListener(new RegisterDialog.OnDialogListener() {

                            // Same checks as registration, plus phone validation, because this
                            // dialog shows its own phone field.
                            @Override
                            public void onSubmit() {
                                String mobile = upgradeDialog.getPhoneNumber();
                                String passWord = upgradeDialog.getPassword();
                                String confirmCodes = upgradeDialog.getCodes();
                                boolean agreementChecked = upgradeDialog.getIsChecked();

                                if (Utils.isNull(mobile)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_empty_text")));
                                } else if (!Utils.isMobileValid(mobile)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_illegal_text")));
                                } else if (Utils.isNull(confirmCodes)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_codes_empty_text")));
                                } else if (Utils.isNull(passWord)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"password_empty_text")));
                                } else if (passWord.length() < 6 || passWord.length() > 18) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"password_length_illegal")));
                                } else if (!agreementChecked) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"agreement_not_check_text")));
                                } else {
                                    if (getProgressDialog() != null) {
                                        getProgressDialog().show();
                                    }
                                    mNetworkCallbackImpl.visitorUpgrade(context, mobile, passWord, confirmCodes);
                                }
                            }

                            @Override
                            public void onGetCodes() {
                                // 向后台请求发送短信
                                String mobile = upgradeDialog.getPhoneNumber();
                                // The phone is checked before the REQUEST_SEND_SMS_UPGRADE
                                // request. Its reply starts this dialog's countdown.
                                if (Utils.isNull(mobile)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_empty_text")));
                                } else if (!Utils.isMobileValid(mobile)) {
                                    DydToast.toastShort(context, context.getResources().getString(Utils.getStringlId(context,"phone_illegal_text")));
                                } else {
                                    mNetworkCallbackImpl.sendSms(context, mobile, NetworkCallbackImpl.REQUEST_SEND_SMS_UPGRADE);
                                }
                            }

                            @Override
                            public void onBack() {
                                // Going back drops the dialog and returns to the visitor notice.
                                upgradeDialog = null;
                                if (getNoticeVisitorDialog() != null) {
                                    getNoticeVisitorDialog().showDialog();
                                }
                            }

                            @Override
                            public void onClose() {
                                // Closing reports CANCEL to both the upgrade and login listeners
                                // without clearing either slot.
                                upgradeDialog = null;

                                if (mAccountUpgradeFinishedListener != null) {
                                    mAccountUpgradeFinishedListener.onUpgradeFinished(AccountUpgradeFinishType.CANCEL, null, null);
                                }
                                if (mLoginFinishedListener != null) {
                                    mLoginFinishedListener.onLoginFinished(LoginFinishType.CANCEL, null);
                                }
                            }
                        });
            }

            return upgradeDialog;
        }

        public WelcomeBackDialog getWelcomeBackDialog() {
            if (welcomeBackDialog == null) {
                // Shown during permanent-token login while the delayed Runnable waits to confirm
                // the session.
                welcomeBackDialog = WelcomeBackDialog.getDialog(context).setDialogListener(new WelcomeBackDialog.OnDialogListener() {

                    @Override
                    public void onSwitchAccount() {
                        // Order matters: the pending login is cancelled before the logout request,
                        // so the login listener never reports the old user. The logout reply then
                        // clears local data.
                        welcomeBackDialog.dismissDialog();
                        cancelWelcomeBackRunnable();
                        //这里表示只是注销账号，没有结束游戏
                        mNetworkCallbackImpl.logout(context);
                        if (getLoginDialog() != null) {
                            getLoginDialog().showDialog();
                        }
                    }

                    // Nothing happens here because the timed Runnable finishes the login.
                    @Override
                    public void onDialogNormalFinish() {
                    }
                });
            }

            return welcomeBackDialog;
        }

        public PersonalCenterDialog getPersonalCenterDialog() {
            if (personalCenterDialog == null) {
                // Built for non-visitors. Its actions reuse other dialogs or send logout and
                // preference changes.
                personalCenterDialog = PersonalCenterDialog.getDialog(context).isCancelable(false).setOnDialogListener(new PersonalCenterDialog.OnDialogListener() {

                    @Override
                    public void onModifyPassword() {
                        personalCenterDialog.dismissDialog();
                        // Password change reuses the recovery dialog with a new title, no back
                        // button and a close button.
                        getFindPasswordDialog().setTitleText("修改密码").isShowBack(false).isShowClose(true).showDialog();
                    }

                    @Override
                    public void onViewFriends() {
                        personalCenterDialog.dismissDialog();
                        if (getViewFriendsDialog() != null) {
                            getViewFriendsDialog().showDialog();
                        }
                    }

                    @Override
                    public void onSwitchAccount() {
                        // The cast needs the Activity passed to DialogUtil.
                        final ConfirmDialog dialog = new ConfirmDialog((Activity) context);
                        dialog.show();
                        dialog.setContent("确定要切换通行证吗?").setOKButtonClickListener("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    if (personalCenterDialog != null) {
                                        personalCenterDialog.dismissDialog();
                                    }
                                    // The dialog is dropped and the session marked logged out
                                    // before the logout request. The reply clears data and calls
                                    // the exit callback.
                                    personalCenterDialog = null;
                                    mIsUserLoggedIn = false;
                                    if (mNetworkCallbackImpl != null) {
                                        mNetworkCallbackImpl.logout(context);
                                    }
                                }
                        }).setCancelButtonClickListener("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }

                    @Override
                    public void onExitGame() {
                       // Built on mContext from init(Activity, String), not on this holder's
                       // activity.
                       QuitGameDialog quitGameDialog = new QuitGameDialog(mContext);
                         quitGameDialog.show();
                    }

                    @Override
                    public void onChangeFloatViewVisibility(boolean checkState) {
                        // Turning the button off after the game is entered needs confirmation,
                        // since it can then only be turned back on from the login page. Cancelling
                        // sets the switch back on. Any other change, for example turning it on, is
                        // saved and applied at once.
                        if (mIsEnteredGame && mIsUserLoggedIn && checkState == false){
                            final ConfirmDialog dialog = new ConfirmDialog((Activity) context);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            dialog.setContent("关闭后，悬浮球只能在登录页中重新设定显示。确认继续吗？").setOKButtonClickListener("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    DydPreferenceManager.getInstance(appContext).saveFloatViewVisibility(false);
                                    mIsFloatViewAllowVisible = false;
                                    updateFloatViewVisibility(null);
                                }
                            }).setCancelButtonClickListener("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    personalCenterDialog.setWiperSwitch(true);
                                }
                            });
                        } else {
                            DydPreferenceManager.getInstance(appContext).saveFloatViewVisibility(checkState);
                            mIsFloatViewAllowVisible = checkState;
                            updateFloatViewVisibility(null);
                        }
                    }

                    @Override
                    public void onChangeBind() {
                        // Passes the current account as the phone, with an empty notice, and shows
                        // only a toast on return.
                        startBindPhone(context, REQUEST_CHANGE_BIND_PHONE, mCurrentPlayer.getAccount(), mCurrentPlayer.getNickName(), "");
                    }
                });
            }

            return personalCenterDialog;
        }

        public TouristCenterDialog getVisitorCenterDialog() {
            if (visitorCenterDialog == null) {
                // Visitor version of the center: binding opens the bind dialog, and switching and
                // exit work as in the personal center.
                visitorCenterDialog = TouristCenterDialog.getDialog(context).isCancelable(false).setOnDialogListener(new TouristCenterDialog.OnDialogListener() {
                    @Override
                    public void onBindPhone() {
                        visitorCenterDialog.dismissDialog();
                        if (getBindAccountDialog() != null) {
                            getBindAccountDialog().showDialog();
                        }
                    }

                    @Override
                    public void onSwitchAccount() {
                        final ConfirmDialog dialog = new ConfirmDialog((Activity) context);
                        dialog.show();
                        dialog.setContent("确定要切换帐号吗?").setOKButtonClickListener("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The visitor center is dropped and the session marked logged out
                                // before the logout request goes out.
                                dialog.dismiss();

                                if (visitorCenterDialog != null) {
                                    visitorCenterDialog.dismissDialog();
                                }
                                visitorCenterDialog = null;
                                mIsUserLoggedIn = false;
                                if (mNetworkCallbackImpl != null) {
                                    mNetworkCallbackImpl.logout(context);
                                }
                            }
                        }).setCancelButtonClickListener("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                    @Override
                    public void onExitGame() {
                        QuitGameDialog quitGameDialog = new QuitGameDialog(mContext);
                        quitGameDialog.show();
                    }
                    @Override
                    public void onChangeFloatViewVisibility(boolean checkState) {
                        // Same confirmation rule as the personal center's float-view switch.
                        if (mIsEnteredGame && mIsUserLoggedIn && checkState == false){
                            final ConfirmDialog dialog = new ConfirmDialog((Activity) context);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            dialog.setContent("关闭后，悬浮球只能在登录页中重新设定显示。确认继续吗？").setOKButtonClickListener("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    DydPreferenceManager.getInstance(appContext).saveFloatViewVisibility(false);
                                    mIsFloatViewAllowVisible = false;
                                    updateFloatViewVisibility(null);
                                }
                            }).setCancelButtonClickListener("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    visitorCenterDialog.setWiperSwitch(true);
                                }
                            });
                        } else {
                            DydPreferenceManager.getInstance(appContext).saveFloatViewVisibility(checkState);
                            mIsFloatViewAllowVisible = checkState;
                            updateFloatViewVisibility(null);
                        }
                    }
                });
            }

            return visitorCenterDialog;
        }

        public ViewFriendsDialog getViewFriendsDialog() {
            if (viewFriendsDialog == null) {
                // Closing drops the cached friends dialog so it is rebuilt next time.
                viewFriendsDialog = ViewFriendsDialog.getDialog(context).setOnDialogListener(new ViewFriendsDialog.OnDialogListener() {

                    @Override
                    public void onClose() {
                        viewFriendsDialog.dismissDialog();
                        viewFriendsDialog = null;
                    }
                });
            }

            return viewFriendsDialog;
        }

        public LoginDialog getBindAccountDialog() {
            if (bindAccountDialog == null) {
                // A login-style dialog used for binding, with visitor login hidden. Its phone
                // submit binds instead of logging in, and third-party buttons use the bind request
                // code.
                bindAccountDialog = new LoginDialog(context, "1").isCancelable(false).setTitle(context.getString(Utils.getStringlId(context,"bind_account_text"))).setLoginText(context.getString(Utils.getStringlId(context,"bind_option_text"))).setTouristLoginVisible(false).setDialogListener(new LoginDialog.OnDialogListener() {

                    @Override
                    public void onLogin(String phone, String passWord) {
                        if (getProgressDialog() != null) {
                            getProgressDialog().show();
                        }
                        // Sent with the application context rather than the dialog's activity.
                        mNetworkCallbackImpl.bindByPhone(appContext, phone, passWord);
                    }

                    @Override
                    public void onRegister() {
                        // Register switches to the upgrade dialog, shown with a close button and
                        // no back button.
                        bindAccountDialog.dismissDialog();
                        bindAccountDialog = null;
                        if (getUpgradeDialog() != null) {
                            getUpgradeDialog().isCancelable(false).isShowBack(false).isShowClose(true).showDialog();
                        }
                    }

                    @Override
                    public void onTouristLogin() {
                    }

                    @Override
                    public void onFindPassWord() {
                    }

                    @Override
                    public void onClose() {
                        // Closing reports CANCEL to both the login and upgrade listeners and drops
                        // the dialog.
                        bindAccountDialog = null;
                        if (mLoginFinishedListener != null) {
                            mLoginFinishedListener.onLoginFinished(LoginFinishType.CANCEL, null);
                        }
                        if (mAccountUpgradeFinishedListener != null) {
                            mAccountUpgradeFinishedListener.onUpgradeFinished(AccountUpgradeFinishType.CANCEL, null, null);
                        }
                    }

                    @Override
                    public void onQQLogin() {
                        // REQUEST_CODE_DYD_BIND makes onActivityResult send the token to
                        // bindThirdParty.
                        startThirdPartyActivity(context, LOGIN_TYPE_QQ, REQUEST_CODE_DYD_BIND);
                    }

                    @Override
                    public void onWeixinLogin() {
                        startThirdPartyActivity(context, LOGIN_TYPE_WEIXIN, REQUEST_CODE_DYD_BIND);
                    }

                    @Override
                    public void onWeiboLogin() {
                        startThirdPartyActivity(context, LOGIN_TYPE_WEIBO, REQUEST_CODE_DYD_BIND);
                    }
                });
            }

            return bindAccountDialog;
        }
    }

    /**
     * onRoleExit comes from exit(..., false) and from a logout reply. onGameExit comes only from
     * exit(..., true).
     */
    public interface ExitCallback {
        void onRoleExit();

        void onGameExit();
    }
}
