// Stand-in for the SDK aggregator's plug-in settings: the host's key/value settings, read as
// text or as a number.
package com.synono.sdk;

import java.util.Map;

public class SDKParams {

    private final Map<String, String> values;

    public SDKParams(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.get(key);
    }

    /**
     * Throws NumberFormatException when the key is absent or not a number.
     */
    public long getLong(String key) {
        return Long.parseLong(values.get(key));
    }
}
