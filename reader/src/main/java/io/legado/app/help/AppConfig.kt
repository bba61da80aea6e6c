package io.legado.app.help

import io.legado.app.App
import io.legado.app.utils.defaultSharedPreferences

/** Settings kept in the default preferences. */
object AppConfig {
    var chineseConverterType: Int
        get() = App.instance().defaultSharedPreferences.getInt("chineseConverterType", 0)
        set(value) = App.instance().defaultSharedPreferences.edit().putInt("chineseConverterType", value).apply()

    /** Marks which bundled book sources have been imported. */
    var importBookSource: String
        get() = App.instance().defaultSharedPreferences.getString("importBookSource", null) ?: ""
        set(value) = App.instance().defaultSharedPreferences.edit().putString("importBookSource", value).apply()
}
