/*
 * initialize does nothing here.
 */
package com.lafonapps.common;

import android.content.Context;

/**
 * Stand-in for the ad and statistics library com.lafonapps.common, which no registry serves. The
 * config stays in {@link com.lafonapps.common.preferences.CommonConfig}; no ad is loaded.
 */
public class Common {
    public static void initialize(Context context) {
    }
}
