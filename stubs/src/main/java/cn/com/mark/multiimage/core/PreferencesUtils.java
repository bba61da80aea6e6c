/*
 * init only opens the named private preferences.
 */
package cn.com.mark.multiimage.core;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the preferences of the multi-image picker library, which no registry serves. */
public class PreferencesUtils {
    static SharedPreferences preferences;

    public static void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
