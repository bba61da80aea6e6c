package io.legado.app.ui.book.read

import android.app.Activity

/** The reading screen, which the welcome opens when defaultToRead is set. */
class ReadBookActivity : Activity()
