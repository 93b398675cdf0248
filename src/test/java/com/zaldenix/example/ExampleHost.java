package com.zaldenix.example;

import android.app.Activity;

import com.synono.sdk.DYDSDK;
import com.synono.sdk.DydRealSDK;
import com.synono.sdk.DydRealUser;
import com.synono.sdk.SDKParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The aggregator host's part: it hands the game's activity to DYDSDK, initializes the plug-in with
 * the app's settings, builds the user plug-in and logs in through it. The plug-in's reports
 * arrive in DYDSDK.getEvents().
 */
public final class ExampleHost {

    private ExampleHost() {
    }

    /** Loads the plug-in on the game's activity and returns its user part. */
    public static DydRealUser start(Activity activity) {
        DYDSDK.getInstance().init(activity);
        Map<String, String> settings = new HashMap<>();
        settings.put("DYD_SDK_APPID", String.valueOf(ExampleGameActivity.APP_KEY));
        settings.put("DYD_SDK_SECRET_KEY", ExampleGameActivity.SECRET_KEY);
        DydRealSDK.getInstance().initSDK(new SDKParams(settings));
        return new DydRealUser(activity);
    }

    /** Loads the plug-in and asks it to log in: the SDK's login dialog shows. */
    public static DydRealUser run(Activity activity) {
        DydRealUser user = start(activity);
        user.login();
        return user;
    }

    public static void printEvents() {
        for (String event : DYDSDK.getInstance().getEvents()) {
            System.out.println("[host] " + event);
        }
    }
}
