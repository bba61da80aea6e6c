/*
 * Runs requests off the main thread on one shared, lazily built OkHttpClient. newCall returns the
 * still-open body, which the caller must close, as text does.
 */
package io.legado.app.help.http

import java.io.IOException
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

/** Sends the request the block builds and returns the response body; a failed or unsuccessful call throws. */
suspend fun OkHttpClient.newCall(builder: Request.Builder.() -> Unit): ResponseBody = withContext(Dispatchers.IO) {
    val response = newCall(Request.Builder().apply(builder).build()).execute()
    if (!response.isSuccessful) {
        // Closing the response before throwing releases the connection, since its body is never
        // handed out.
        response.close()
        throw IOException("HTTP ${response.code} for ${response.request.url}")
    }
    response.body!!
}

/**
 * Decodes the whole body with the named charset and closes the body, even when reading throws.
 */
fun ResponseBody.text(encode: String = "utf-8"): String = use { String(it.bytes(), Charset.forName(encode)) }
