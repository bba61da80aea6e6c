/*
 * Base for screens built on a ViewBinding. onCreate loads the default preferences, shows the
 * binding's root view and then calls onActivityCreated, so a subclass's binding must be usable by
 * the time super.onCreate runs.
 */
package io.legado.app.base

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import androidx.viewbinding.ViewBinding
import io.legado.app.utils.defaultSharedPreferences

abstract class BaseActivity<VB : ViewBinding> : Activity() {

    protected abstract val binding: VB

    /** The app's default preferences. */
    var preferences: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = defaultSharedPreferences
        setContentView(binding.root)
        onActivityCreated(savedInstanceState)
    }

    /** Called once the content is set: the screen's own work starts here. */
    open fun onActivityCreated(savedInstanceState: Bundle?) {
    }
}
