/*
 * Wraps one private SharedPreferences file, picked by name, for storing string values.
 */
package net.zenviza.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以名称区分的键值存储（SharedPreferences）
 */
public class PrefsStore {

    private final SharedPreferences prefs;

    public PrefsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // Returns null when the key has never been stored.
        return prefs.getString(key, null);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background; the new value can be read from memory at once.
        prefs.edit().putString(key, value).apply();
    }
}
