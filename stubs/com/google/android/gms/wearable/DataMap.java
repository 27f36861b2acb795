// Stand-in for the Wear data layer's DataMap (the served client never completes under
// Robolectric): a plain stand-in map of typed values that turns into bytes (JSON) for a data item
// and back.
package com.google.android.gms.wearable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds typed values by key in put order and turns them into UTF-8 JSON bytes, each key mapping to
 * an object with a one-letter type under t and the value under v, which fromByteArray reads back
 * into the same put methods; a float is written as a double and cast back to float.
 */
public class DataMap {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DataMap() {
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    /** The value, or defaultValue when the key is absent or holds another type. */
    public String getString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    /** The map as bytes, each value with its type. */
    public byte[] toByteArray() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
                JSONObject typed = new JSONObject();
                if (value instanceof String) {
                    typed.put("t", "s");
                } else if (value instanceof Integer) {
                    typed.put("t", "i");
                } else if (value instanceof Long) {
                    typed.put("t", "l");
                } else if (value instanceof Boolean) {
                    typed.put("t", "b");
                } else {
                    typed.put("t", "f");
                    value = ((Float) value).doubleValue();
                }
                typed.put("v", value);
                json.put(entry.getKey(), typed);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap map = new DataMap();
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject typed = json.getJSONObject(key);
                switch (typed.getString("t")) {
                    case "s": map.putString(key, typed.getString("v")); break;
                    case "i": map.putInt(key, typed.getInt("v")); break;
                    case "l": map.putLong(key, typed.getLong("v")); break;
                    case "b": map.putBoolean(key, typed.getBoolean("v")); break;
                    default: map.putFloat(key, (float) typed.getDouble("v")); break;
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
        return map;
    }
}
