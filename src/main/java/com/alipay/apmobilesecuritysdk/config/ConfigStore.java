/*
 * Reads and writes string values under a store key plus an inner key, in two stores: one reached
 * through `Context` and `e.a`, and one where a JSON object maps inner keys to values. Values pass
 * through `c.a` with the key from `c.a()` before saving and through `c.b` with that same key after
 * reading, so each reader only works on what its matching writer stored. `writeSystemConfigValue`
 * merges into the JSON returned by `b.a`, then stores the merged text with `System.setProperty`
 * and, when `d.c.a()` allows, in a file under external storage. Every failure is swallowed, so
 * callers get `null` or no effect rather than an exception.
 */
package com.alipay.apmobilesecuritysdk.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigStore {
    /**
     * Returns `null` when the context is null, when `a_2.a` is true for either key, when it is
     * true for the raw stored value, or when anything throws; otherwise it returns the raw value
     * passed through `c.b` with the key from `c.a()`.
     */
    public static String readSecureValue(Context context, String securestorekey, String key) {
        String result = null;

        if ((context != null) && (!com.alipay.b.a.a.a.a_2.a(securestorekey)) && (!com.alipay.b.a.a.a.a_2.a(key)))
            try {
                String rawvalue = com.alipay.b.a.a.d.e.a(context, securestorekey, key, "");

                if (!com.alipay.b.a.a.a.a_2.a(rawvalue)) {
                    // Uses the same `c.a()` key that `saveSecureValue` hands to `c.a`, so the two
                    // calls pair up.
                    result = com.alipay.b.a.a.a.a.c.b(com.alipay.b.a.a.a.a.c.a(), rawvalue);
                }

            } catch (Throwable ignored) {
            }
        // Any `Throwable` above leaves `result` as `null`, so a caller cannot tell a missing value
        // from a failed read.
        return result;
    }

    public static String readSystemConfigValue(String systemconfigkey, String key) {
        // Shares the class-wide lock with `writeSystemConfigValue`, so in this process a read
        // never runs between a write's read, merge and store steps.
        synchronized (ConfigStore.class) {
            String result = null;
            if ((com.alipay.b.a.a.a.a_2.a(systemconfigkey)) || (com.alipay.b.a.a.a.a_2.a(key)))
                return result;
            try {
                // The stored text is one JSON object for all inner keys. For example, if it is
                // {"k":"X"} and key is "k", the result is `c.b(c.a(), "X")`.
                String storedJson = com.alipay.b.a.a.d.b.a(systemconfigkey);

                if (!com.alipay.b.a.a.a.a_2.a(storedJson)) {
                    JSONObject jsonObject = new JSONObject(storedJson);
                    // getString throws when key is absent, and the catch below turns that into a
                    // null result.
                    String rawvalue = jsonObject.getString(key);
                    if (!com.alipay.b.a.a.a.a_2.a(rawvalue)) {
                        result = com.alipay.b.a.a.a.a.c.b(com.alipay.b.a.a.a.a.c.a(), rawvalue);
                    }
                }
            } catch (Throwable ignored) {
            }
            return result;
        }
    }

    /**
     * Passes the value through `c.a` and hands a single-entry map to `e.a`. It returns nothing and
     * ignores every failure, and it does nothing when the context is null or `a_2.a` is true for
     * either key.
     */
    public static void saveSecureValue(Context context, String securestorekey, String key, String value) {
        Map<String, String> hashMap;

        if ((!com.alipay.b.a.a.a.a_2.a(securestorekey)) && (!com.alipay.b.a.a.a.a_2.a(key)) && (context != null)) {
            try {
                value = com.alipay.b.a.a.a.a.c.a(com.alipay.b.a.a.a.a.c.a(), value);
                hashMap = new HashMap<>();
                hashMap.put(key, value);
                com.alipay.b.a.a.d.e.a(context, securestorekey, hashMap);
            } catch (Throwable ignored) {
            }
        }

    }

    // Stores the encrypted value in a system property and mirrors the whole JSON to external storage.
    public static void writeSystemConfigValue(String systemconfigkey, String key, String keyValue) {
        // Holds the same class lock as `readSystemConfigValue`, so two writers cannot both read
        // the old JSON and each drop the other's key.
        synchronized (ConfigStore.class) {
            try {
                if ((com.alipay.b.a.a.a.a_2.a(systemconfigkey)) || (com.alipay.b.a.a.a.a_2.a(key)))
                    return;
                // Reads the current JSON first, so the new key is merged in rather than replacing
                // the other keys.
                String currentConfigValue = com.alipay.b.a.a.d.b.a(systemconfigkey);

                JSONObject jsonObject = new JSONObject();
                try {
                    if (com.alipay.b.a.a.a.a_2.b(currentConfigValue)) {
                        jsonObject = new JSONObject(currentConfigValue);
                    }
                } catch (Exception jsonexception) {

                    // If the stored text does not parse, the write starts from an empty object, so
                    // earlier keys are lost and only the new key is kept.
                    jsonObject = new JSONObject();

                }
                // Same `c.a()` key as the readers, so `readSystemConfigValue` can pass this back
                // through `c.b`.
                String encryptedvalue = com.alipay.b.a.a.a.a.c.a(com.alipay.b.a.a.a.a.c.a(), keyValue);
                // put replaces any earlier value under key and keeps the other keys.
                jsonObject.put(key, encryptedvalue);
                // `currentConfigValue` now holds the whole merged JSON, and both the property and
                // the file receive exactly this text.
                currentConfigValue = jsonObject.toString();
                try {
                    if (!com.alipay.b.a.a.a.a_2.a(currentConfigValue)) {
                        // A failure setting the property is caught here, so the file copy below is
                        // still attempted.
                        System.setProperty(systemconfigkey, currentConfigValue);
                    }
                } catch (Throwable systemsettingsetexception) {
                }
                if (com.alipay.b.a.a.d.c.a())
                    try {
                        // Reuses `keyValue` to hold a path relative to the external storage root;
                        // for a key "abc" this gives ".SystemConfig/abc".
                        keyValue = ".SystemConfig" + File.separator + systemconfigkey;
                        if (com.alipay.b.a.a.d.c.a()) {
                            File privateconfigfile = new File(Environment.getExternalStorageDirectory(), keyValue);
                            // The parent directory is created only when the file is missing;
                            // `FileWriter` then creates the file itself.
                            if (!privateconfigfile.exists())
                                privateconfigfile.getParentFile().mkdirs();

                            // Reuses `systemconfigkey` to hold the absolute file path from here
                            // on.
                            systemconfigkey = privateconfigfile.getAbsolutePath();
                            File securestoragefile = new File(systemconfigkey);

                            FileWriter fileWriter = null;
                            try {
                                // `false` opens in overwrite mode, so the file holds only the
                                // latest full JSON and never an appended history.
                                fileWriter = new FileWriter(securestoragefile, false);
                                fileWriter.write(currentConfigValue);
                                fileWriter.close();
                            } catch (Exception exception) {
                            } finally {
                                // Closes again in `finally` so the writer is released even when
                                // `write` throws; closing an already-closed `FileWriter` has no
                                // effect.
                                try {
                                    if (fileWriter != null) {
                                        fileWriter.close();
                                    }
                                } catch (IOException filewriterexception) {
                                }
                            }

                        }
                    } catch (Exception exception) {
                    }

            } catch (Throwable saveexception) {
            }
        }
    }
}
