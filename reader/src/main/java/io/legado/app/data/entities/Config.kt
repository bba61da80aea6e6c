package io.legado.app.data.entities

/** The remote config: the share text and the splash ad settings. */
data class Config(
    val share_text: String? = null,
    val openAD: Boolean = true,
    val ad_intervals_time: Long = 0,
    val ad_time_out: Int = 5000
)
