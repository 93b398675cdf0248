// Stand-in for the SDK aggregator's activity callback: the host's activity events a plug-in can
// override; every method does nothing here.
package com.synono.sdk;

import android.content.Intent;

public class ActivityCallbackAdapter {

    public void onPause() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
