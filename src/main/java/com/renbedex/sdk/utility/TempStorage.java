/*
 * Keeps one process-wide key-value map, created lazily on the first getInstance call. put replaces
 * any earlier value for an equal key, and get returns null for an absent key.
 */
package com.renbedex.sdk.utility;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * Temporary storage utility allows caching of data.
 */
@Keep
public class TempStorage {
    private static TempStorage instance;

    private Map<Object, Object> map = new HashMap<>();

    public static TempStorage getInstance() {
        if (instance == null) {
            instance = new TempStorage();
        }
        return instance;
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }
}
