package com.zaldenix.game.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldenix.game.entity.impl.DydPlayerModel;
import com.zaldenix.game.util.JsonUtils;

/**
 * The SDK's saved state in one SharedPreferences file: the last player (as JSON), the mobile and
 * password last used to log in, the cookie count and the float-ball choice.
 */
public class DydPreferenceManager {

    private static final String PREFERENCE_NAME = "dyd_game_preference";

    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_PWD = "user_pwd";
    private static final String KEY_PUT_COOKIE_COUNT = "put_cookie_count";
    private static final String KEY_FLOAT_VIEW_VISIBLE = "float_view_visible";

    private static DydPreferenceManager sInstance;

    private Context mAppContext;
    private SharedPreferences mPreferences;

    private DydPreferenceManager(Context appContext) {
        mAppContext = appContext;
        mPreferences = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context, so a new application (as in each Robolectric test)
     * gets its own.
     */
    public static synchronized DydPreferenceManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new DydPreferenceManager(appContext);
        }
        return sInstance;
    }

    public void saveUserInfo(DydPlayerModel player) {
        mPreferences.edit().putString(KEY_USER_INFO, JsonUtils.convert2Json(player)).apply();
    }

    /**
     * The saved player, null when none.
     */
    public DydPlayerModel getUserInfo() {
        String json = mPreferences.getString(KEY_USER_INFO, null);
        if (json == null) {
            return null;
        }
        return JsonUtils.parseJson(json, DydPlayerModel.class);
    }

    /**
     * Forgets the saved player. The mobile, password and float-ball choice stay.
     */
    public void clearUserPreference() {
        mPreferences.edit().remove(KEY_USER_INFO).apply();
    }

    public void saveUserMobile(String mobile) {
        mPreferences.edit().putString(KEY_USER_MOBILE, mobile).apply();
    }

    public String getUserMobile() {
        return mPreferences.getString(KEY_USER_MOBILE, "");
    }

    public void savePWD(String pwd) {
        mPreferences.edit().putString(KEY_PWD, pwd).apply();
    }

    public String getPWD() {
        return mPreferences.getString(KEY_PWD, "");
    }

    public void setPutCookieCount(int count) {
        mPreferences.edit().putInt(KEY_PUT_COOKIE_COUNT, count).apply();
    }

    public void saveFloatViewVisibility(boolean visible) {
        mPreferences.edit().putBoolean(KEY_FLOAT_VIEW_VISIBLE, visible).apply();
    }

    public boolean isFloatViewVisible() {
        return mPreferences.getBoolean(KEY_FLOAT_VIEW_VISIBLE, true);
    }
}
