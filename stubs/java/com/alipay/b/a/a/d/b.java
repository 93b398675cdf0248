// Stand-in for the Alipay security SDK's system property reader used by ConfigStore: the JVM
// system property that ConfigStore writes with System.setProperty.
package com.alipay.b.a.a.d;

public class b {

    public static String a(String key) {
        return System.getProperty(key);
    }
}
