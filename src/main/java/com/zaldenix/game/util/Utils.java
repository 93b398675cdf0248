/*
 * Static helpers shared by the SDK's screens and requests: resource lookup by name in the
 * context's package, checks for blank strings and empty lists and arrays, mobile-number format
 * checks, and reads of device, package and network state. Each package-manager read catches the
 * not-found case and returns a fallback instead of throwing.
 */
package com.zaldenix.game.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.zaldenix.game.common.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {

    /**
     * The whole string must match, e.g. "13912345678" passes while "12912345678" or a 12-digit
     * number fails.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Name of the host app's manifest meta-data that holds its channel.
     */
    private static final String META_APP_CHANNEL = "DYD_CHANNEL";

    private static int getResourceId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, so callers get 0 rather
        // than an exception; the context's package name resolves resources merged into the running
        // app.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getStringlId(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getDrawablelId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getDimenId(Context context, String name) {
        return getResourceId(context, name, "dimen");
    }

    /**
     * The named dimen in pixels.
     */
    public static int getDimen(Context context, String name) {
        // A missing dimen name gives id 0, which getDimensionPixelSize rejects with
        // Resources.NotFoundException.
        return context.getResources().getDimensionPixelSize(getDimenId(context, name));
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 3dp at
        // density 1.5 is 4.5 + 0.5, so 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * True for null or a string that is blank after trim.
     */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Returns true at the first blank argument; with no arguments it returns false.
     */
    public static boolean isNullExists(String... strings) {
        for (String s : strings) {
            if (isNull(s)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isArrayEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3-9, then nine digits.
     */
    public static boolean isMobileValid(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    public static String getDeviceId(Context context) {
        // The ANDROID_ID secure setting, which newer Android versions scope per signing key and
        // user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The value of the host app's manifest meta-data DYD_CHANNEL, "" when absent.
     */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Checked before String.valueOf so an absent key yields "" rather than "null"; a
            // numeric value comes back as its text, e.g. 100 as "100".
            if (metaData != null && metaData.get(META_APP_CHANNEL) != null) {
                return String.valueOf(metaData.get(META_APP_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The host app's versionCode, 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isDydAppInstalled(Context context) {
        try {
            // Only existence matters: no flags are asked for, and the not-found exception is the
            // negative answer.
            context.getPackageManager().getPackageInfo(Constants.DYD_PACKAGE_NAME, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as disconnected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Two decimals with a dot whatever the locale, e.g. 12.5 gives "12.50".
     */
    public static String formatTo2Digits(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTimestamp() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
