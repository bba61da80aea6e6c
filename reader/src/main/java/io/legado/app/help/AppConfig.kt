/*
 * Typed accessors over the default preferences. Each access looks the preferences up through
 * App.instance(), so it needs App to be created. Setters use apply, which changes the in-memory
 * value at once and writes the file later.
 */
package io.legado.app.help

import io.legado.app.App
import io.legado.app.utils.defaultSharedPreferences

/** Settings kept in the default preferences. */
object AppConfig {
    private val preferences get() = App.instance().defaultSharedPreferences

    var chineseConverterType: Int
        get() = preferences.getInt("chineseConverterType", 0)
        set(value) = preferences.edit().putInt("chineseConverterType", value).apply()

    /** Marks which bundled book sources have been imported. */
    var importBookSource: String
        get() = preferences.getString("importBookSource", null) ?: ""
        set(value) = preferences.edit().putString("importBookSource", value).apply()
}
