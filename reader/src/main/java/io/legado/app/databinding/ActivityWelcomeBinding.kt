/*
 * Looks up the three views of activity_welcome once, at construction, and throws a
 * NullPointerException if any id is missing from the layout. inflate is the only way to build one,
 * and it inflates without a parent, so the root gets no layout params from a container.
 */
package io.legado.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import io.legado.app.R

/** The binding of layout activity_welcome, written by hand: no build plugin generates bindings here. */
class ActivityWelcomeBinding private constructor(private val rootView: View) : ViewBinding {
    val spreadlayout: FrameLayout = rootView.findViewById(R.id.spreadlayout)!!
    val ivBook: ImageView = rootView.findViewById(R.id.iv_book)!!
    val vwTitleLine: View = rootView.findViewById(R.id.vw_title_line)!!

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityWelcomeBinding =
            ActivityWelcomeBinding(inflater.inflate(R.layout.activity_welcome, null, false))
    }
}
