package io.legado.app.ui.main

import android.app.Activity

/** The main screen, which the welcome leads to. */
class MainActivity : Activity()
