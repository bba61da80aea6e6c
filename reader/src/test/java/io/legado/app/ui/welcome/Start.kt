/*
 * Runs the welcome once and reports the outcome on standard output. The steps are ordered on
 * purpose. The permission request is answered before anything is drawn. The picture is taken
 * before the looper clock moves, while the welcome is still on screen. The started screens are
 * read last, after two seconds of virtual time have let the welcome's delayed steps run.
 */
package io.legado.app.ui.welcome

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the reader app under Robolectric, its host here: launches WelcomeActivity at a phone's
 * screen size, grants the permissions it asks for as a user would, writes the welcome screen to
 * target/start.png, lets the welcome run until it leaves and prints the screens it started. A
 * start, not a test: it asserts nothing, and the plain test run does not pick it up.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class Start {
    @Test
    fun start() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // lastRequestedPermission is null when the welcome asked for nothing, and then the block
        // is skipped.
        shadowOf(welcome).lastRequestedPermission?.let { request ->
            println("WelcomeActivity asks for ${request.requestedPermissions.joinToString()}: granted.")
            // Granting on the application first makes later permission checks pass, in line with
            // the answer delivered next.
            shadowOf(welcome.application).grantPermissions(*request.requestedPermissions)
            // A fresh IntArray is all zeros, and 0 is PERMISSION_GRANTED, so every permission is
            // answered as granted.
            welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size))
        }
        val screen = welcome.window.decorView
        // The decor view's size follows the configured qualifiers, 360 by 640 dp, and the NATIVE
        // graphics mode makes the draw produce real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // A relative path resolves against the working directory, and the target folder must exist
        // or FileOutputStream throws. The quality of 100 has no effect on PNG, which is lossless.
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Runs every main-thread task due within two seconds of virtual time; nothing sleeps in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("The welcome screen is in target/start.png. WelcomeActivity finished: ${welcome.isFinishing}; it started:")
        // nextStartedActivity hands out each started intent once and then returns null, which ends
        // the sequence. Intents without a component are skipped.
        generateSequence { shadowOf(welcome).nextStartedActivity }.mapNotNull { it.component }.forEach { println("  ${it.className}") }
    }
}
