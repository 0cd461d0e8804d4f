/*
 * Reads and writes int, boolean and string settings in one SharedPreferences file, so every caller
 * that passes a context shares the same values. Each call looks the file up again instead of
 * holding it.
 */
package renrodor.mobi.apksource.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preference store that all three packages read and write: one SharedPreferences file named
 * SourceConstants.PREFERENCE_NAME, whatever context the caller hands in.
 */
public class DataUtils {

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences(SourceConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void saveIntValue(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save sees the new value.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveStringValue(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
