// Stand-in for the SDK aggregator's array helper: whether an array holds a value.
package com.synono.sdk.utils;

public class Arrays {

    public static <T> boolean contain(T[] array, T value) {
        for (T item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
