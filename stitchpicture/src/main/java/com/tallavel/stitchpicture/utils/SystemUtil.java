/*
 * Returns the JVM default Locale's language, so it follows Locale.setDefault as well as the device
 * setting.
 */
package com.tallavel.stitchpicture.utils;

import java.util.Locale;

public class SystemUtil {
    /** The system's language code, such as "zh" or "en". */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
