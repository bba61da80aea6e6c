/*
 * A book_sources row, with bookSourceUrl as its primary key.
 */
package io.legado.app.data.entities

data class BookSource(
    var bookSourceUrl: String = "",
    var bookSourceName: String = "",
    var customOrder: Int = 0
)
