/*
 * Fetches one book's reading progress as JSON from a WebDav folder, using HTTP basic auth built
 * from the stored account and password. Either one defaults to an empty string when it is not set.
 * runCatching turns every failure into null: a network error, a non-2xx status, or JSON that Gson
 * rejects. Callers therefore cannot tell a missing file from an unreachable server.
 */
package io.legado.app.help.storage

import io.legado.app.App
import io.legado.app.data.entities.Book
import io.legado.app.data.entities.BookProgress
import io.legado.app.help.http.newCall
import io.legado.app.help.http.okHttpClient
import io.legado.app.help.http.text
import io.legado.app.utils.GSON
import io.legado.app.utils.defaultSharedPreferences
import okhttp3.Credentials

/** Reading progress kept on the WebDav server named in the default preferences. */
object BookWebDav {
    /**
     * The book's progress at <webDavUrl>/bookProgress/<name>_<author>.json; null when no server is
     * set, the file is missing or the request fails.
     */
    suspend fun getBookProgress(book: Book): BookProgress? {
        val preferences = App.instance().defaultSharedPreferences
        val webDavUrl = preferences.getString("webDavUrl", null)
        if (webDavUrl.isNullOrBlank()) return null
        val credential = Credentials.basic(
            preferences.getString("webDavAccount", null) ?: "",
            preferences.getString("webDavPassword", null) ?: ""
        )
        return kotlin.runCatching {
            val json = okHttpClient.newCall {
                // trimEnd stops a trailing slash from doubling. Name and author are joined by an
                // underscore, so Name and Author give bookProgress/Name_Author.json.
                url("${webDavUrl.trimEnd('/')}/bookProgress/${book.name}_${book.author}.json")
                header("Authorization", credential)
            }.text()
            GSON.fromJson(json, BookProgress::class.java)
        }.getOrNull()
    }
}
