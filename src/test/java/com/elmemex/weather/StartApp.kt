package com.elmemex.weather

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start example (not part of the test run): Robolectric plays the device. It starts the
 * manifest's launcher, follows each activity that gets started, taps the one button of a screen
 * that waits for it, grants the location permission and feeds one GPS fix, and prints each
 * screen's texts and saves its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        org.robolectric.shadows.ShadowLog.stream = System.out
        Device.stayOffline()
        Device.grantLocation(app)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var step = 1
        while (intent != null && step < 10) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            repeat(10) { Device.feedGpsFix(app) }
            Device.waitFor(2000) { false }
            show(step++, activity)
            intent = shadowOf(activity).nextStartedActivity
            if (intent == null) {
                val button = views(activity.window.decorView).filterIsInstance<Button>().singleOrNull()
                button?.performClick()
                intent = shadowOf(activity).nextStartedActivity
            }
        }
    }

    private fun show(step: Int, activity: Activity) {
        val root = activity.window.decorView
        println("== $step ${activity.javaClass.simpleName}")
        views(root).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotEmpty() }
            .forEach { println("   " + it.text.toString().replace("\n", " ")) }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$step-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   picture: $file")
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())
}
