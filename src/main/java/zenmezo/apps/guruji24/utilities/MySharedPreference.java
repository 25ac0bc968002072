/*
 * Reads, writes and clears single values in a private SharedPreferences file chosen by name,
 * picking the typed accessor from the runtime type of the value or the default.
 */
package zenmezo.apps.guruji24.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {

    public static void setPreference(Context context, String pref_name, String key, Object value) {

        SharedPreferences settings = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // A value of any type other than these five is not written, yet apply below still runs.
        if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * The default's type picks the getter, so it must match the stored type, because
     * SharedPreferences throws ClassCastException on a mismatch; every default that is not a
     * String, Integer, Long or Float is cast to boolean.
     */
    public static Object getPreference(Context context, String pref_name, String key, Object defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);

        if (defaultValue instanceof String) {
            return settings.getString(key, String.valueOf(defaultValue));
        } else if (defaultValue instanceof Integer) {
            return settings.getInt(key, (int) defaultValue);
        } else if (defaultValue instanceof Long) {
            return settings.getLong(key, (long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return settings.getFloat(key, (float) defaultValue);
        } else {
            return settings.getBoolean(key, (boolean) defaultValue);
        }
    }

    /**
     * Removes every key in the named file only; other preference files are left as they are.
     */
    public static void clearPreference(Context context, String pref_name) {
        SharedPreferences settings = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
        settings.edit().clear().apply();
    }
}
