/*
 * Stores and reads strings in one private preferences file through the Application instance, so it
 * works only after LldApplication.onCreate. get returns null for an unknown key.
 */
package net.bralavex.lldapp.utils;

import android.content.Context;

import net.bralavex.lldapp.main.LldApplication;

public class SharedPrefenceHelper {

    private static final String NAME = "lldapp";

    public static void save(String key, String value) {
        // apply writes to disk later, but get sees the new value at once.
        LldApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(String key) {
        return LldApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
