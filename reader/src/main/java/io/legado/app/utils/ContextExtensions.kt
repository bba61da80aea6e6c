/*
 * Shortcuts to the app-wide default SharedPreferences, shared by every reader and writer here;
 * getPrefBoolean defaults to false.
 */
package io.legado.app.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

val Context.defaultSharedPreferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

fun Context.getPrefBoolean(key: String, defValue: Boolean = false): Boolean =
    defaultSharedPreferences.getBoolean(key, defValue)
