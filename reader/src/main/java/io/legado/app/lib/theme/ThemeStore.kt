/*
 * Reads the accent color from resources, resolved against the context's theme.
 */
package io.legado.app.lib.theme

import android.content.Context
import io.legado.app.R

val Context.accentColor: Int
    get() = getColor(R.color.accent)
