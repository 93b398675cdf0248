// Stand-in for the Alipay security SDK's string checks used by ConfigStore: a = blank, b = not
// blank.
package com.alipay.b.a.a.a;

public class a_2 {

    /**
     * True when the text is null or only whitespace.
     */
    public static boolean a(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean b(String text) {
        return !a(text);
    }
}
