/*
 * Starts fire-and-forget work on the IO dispatcher in a new scope per call, so no screen's
 * lifetime cancels it. The handler receives uncaught failures and logs them instead of letting
 * them crash the app.
 */
package io.legado.app.help.coroutine

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object Coroutine {
    private val logFailure = CoroutineExceptionHandler { _, error -> Log.e("Coroutine", "async failed", error) }

    /** Runs the block in the background; a failure is logged and stays inside. */
    fun async(block: suspend CoroutineScope.() -> Unit): Job =
        CoroutineScope(Dispatchers.IO + logFailure).launch(block = block)
}
