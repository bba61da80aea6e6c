/*
 * Passes sources to the database dao, which replaces any source with the same bookSourceUrl.
 */
package io.legado.app.help

import io.legado.app.data.appDb
import io.legado.app.data.entities.BookSource

object SourceHelp {
    fun insertBookSource(vararg bookSources: BookSource) {
        appDb.bookSourceDao.insert(*bookSources)
    }
}
