// Stand-in for the SDK aggregator's host singleton: holds the game's Activity, the activity
// callback a plug-in registers, and records what the plug-in reports so the host can read it.
package com.synono.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The host calls init(activity) first, forwards its activity's lifecycle through the on* methods
 * below, and reads the plug-in's reports from getEvents(): "result CODE MSG", "login JSON" or
 * "logout", in the order they came.
 */
public class DYDSDK {

    private static DYDSDK instance;

    private Activity context;

    private ActivityCallbackAdapter activityCallback;

    private final List<String> events = new ArrayList<>();

    public static DYDSDK getInstance() {
        if (instance == null) {
            instance = new DYDSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        context = activity;
    }

    public Application getApplication() {
        return context.getApplication();
    }

    public Activity getContext() {
        return context;
    }

    public List<String> getEvents() {
        return events;
    }

    public void onResult(int code, String msg) {
        events.add("result " + code + " " + msg);
    }

    public void onLoginResult(String json) {
        events.add("login " + json);
    }

    public void onLogout() {
        events.add("logout");
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    // Called by the host's activity; each one goes to the registered callback, if any.

    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(intent);
        }
    }

    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    public void onBackPressed() {
        if (activityCallback != null) {
            activityCallback.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }
}
