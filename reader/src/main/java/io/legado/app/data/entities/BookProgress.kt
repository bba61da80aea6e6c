package io.legado.app.data.entities

/** A book's reading progress as it is synced through WebDav. */
data class BookProgress(
    val name: String = "",
    val author: String = "",
    val durChapterIndex: Int = 0,
    val durChapterPos: Int = 0,
    val durChapterTime: Long = 0,
    val durChapterTitle: String? = null
)
