// Stand-in for the SDK aggregator's tools: the host application's label.
package com.synono.sdk;

import android.content.Context;

public class SDKTools {

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
