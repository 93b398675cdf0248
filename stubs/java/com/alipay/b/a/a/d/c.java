// Stand-in for the Alipay security SDK's storage check used by ConfigStore: whether external
// storage is mounted and writable.
package com.alipay.b.a.a.d;

import android.os.Environment;

public class c {

    public static boolean a() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
