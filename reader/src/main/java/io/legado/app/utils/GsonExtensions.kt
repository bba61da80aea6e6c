/*
 * One Gson with default settings, built on first use and shared.
 */
package io.legado.app.utils

import com.google.gson.Gson

val GSON: Gson by lazy { Gson() }
