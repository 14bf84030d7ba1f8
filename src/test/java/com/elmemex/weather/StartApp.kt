/*
 * Walks the app from its launch intent, printing each screen's texts and saving a PNG of it under
 * target/screens. Each step builds the activity named by the current intent, feeds ten GPS fixes
 * and runs two seconds of looper time so location and loading can settle. It then follows the
 * activity that screen started or, failing that, clicks its Button when there is exactly one. The
 * walk ends when no next intent comes, or after nine screens.
 */
package com.elmemex.weather

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start example (mvn test -Pstart, see README), not in the test run: Robolectric plays the device. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Device.stayOffline()
        Device.grantLocation(app)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var step = 1
        while (intent != null && step < 10) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            repeat(10) { Device.feedGpsFix(app) }
            Device.waitFor(2000) { false }
            val root = activity.window.decorView
            println("== $step ${activity.javaClass.simpleName}\n   " + Device.texts(root).joinToString("\n   "))
            // NATIVE graphics mode makes the decor view draw real pixels. The 360x640 dp xhdpi
            // qualifiers give a 720x1280 pixel bitmap.
            val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(picture))
            File("target/screens").mkdirs()
            File("target/screens/${step++}-${activity.javaClass.simpleName}.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // A screen that started nothing and has zero or several buttons ends the walk, since
            // singleOrNull then gives null.
            intent = shadowOf(activity).nextStartedActivity
                ?: Device.views(root).filterIsInstance<Button>().singleOrNull()?.let { it.performClick(); shadowOf(activity).nextStartedActivity }
        }
    }
}
