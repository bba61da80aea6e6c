/*
 * Keeps the running Application in a static field from onCreate on, so code without a Context can
 * reach it and its lazily built database.
 */
package io.legado.app

import android.app.Application
import io.legado.app.data.AppDatabase

class App : Application() {
    /** The app's database, handed out as appDb. */
    val db by lazy { AppDatabase(this) }

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: App

        fun instance(): App = app
    }
}
