/*
 * A row of the books table, keyed by bookUrl, holding the current reading position.
 */
package io.legado.app.data.entities

data class Book(
    var bookUrl: String = "",
    var name: String = "",
    var author: String = "",
    var durChapterIndex: Int = 0,
    var durChapterPos: Int = 0,
    var durChapterTitle: String? = null,
    var durChapterTime: Long = 0
)
