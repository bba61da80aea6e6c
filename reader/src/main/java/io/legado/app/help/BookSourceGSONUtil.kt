/*
 * Parses a bundled asset of book sources with Gson. The anonymous TypeToken keeps the list's
 * element type at run time, so the items become BookSource objects.
 */
package io.legado.app.help

import android.content.Context
import com.google.gson.reflect.TypeToken
import io.legado.app.data.entities.BookSource
import io.legado.app.utils.GSON

object BookSourceGSONUtil {
    /** The book sources in an asset that holds a JSON array of them. */
    fun getRule(context: Context, fileName: String): List<BookSource> =
        context.assets.open(fileName).reader().use {
            GSON.fromJson(it, object : TypeToken<List<BookSource>>() {}.type)
        }
}
