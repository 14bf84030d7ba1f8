/*
 * Manages the float ball overlay. updateViewShow starts a loop on a main-thread Handler that runs
 * about once a second: each tick reads recent usage events for the last app moved to the
 * foreground, adds the overlay when that is the home app and removes it otherwise. setWeather
 * stores the latest realtime weather and rebinds a visible ball; setStop(true) ends the loop at
 * its next tick, and updateViewShow clears the flag and restarts it.
 */
package com.elmemex.weather.manager

import android.app.PendingIntent
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.weather.R
import com.elmemex.weather.WeatherApplication
import com.elmemex.weather.bean.WeatherRealTimeBean
import com.elmemex.weather.utils.codeToWeatherImageId
import kotlin.math.roundToInt

/** The desktop float ball: an overlay with a city's name, temperature and sky icon; a tap opens the app. */
class FloatBallControl private constructor() {

    /**
     * Resolved on each access from WeatherApplication.application.
     */
    private val context: Context get() = WeatherApplication.application
    private val windowManager get() = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Every tick runs on the main thread, where the overlay is added and removed.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var ballView: View? = null
    private var weather: WeatherRealTimeBean? = null
    private var pendingIntent: PendingIntent? = null
    /**
     * Checked at the top of each tick; once true, the tick returns without rescheduling.
     */
    private var stop = false
    /**
     * Kept between ticks: if no app moved to the foreground in the last minute, the previous
     * package is reused.
     */
    private var frontPackage: String? = null

    /** While not stopped, shows the ball only when the launcher is in front, checking each second. */
    private val launcherCheck = object : Runnable {
        override fun run() {
            if (stop) return
            if (isLauncherInFront()) showFloatBall() else dismissBallView()
            // Reschedules itself, giving one check about every 1000 ms.
            handler.postDelayed(this, 1000)
        }
    }

    fun setPendingIntent(intent: PendingIntent) {
        pendingIntent = intent
    }

    fun setStop(stop: Boolean) {
        this.stop = stop
    }

    fun setWeather(weather: WeatherRealTimeBean) {
        this.weather = weather
        // Stored even while hidden, so the next showFloatBall binds it.
        ballView?.let { bind(it) }
    }

    fun showFloatBall() {
        // Skips when the ball is already shown, so no second overlay is added, and on API 23+ when
        // overlay permission is missing.
        if (ballView != null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) return
        val view = LayoutInflater.from(context).inflate(R.layout.float_ball, null)
        // A tap does nothing until setPendingIntent has been called.
        view.setOnClickListener { pendingIntent?.send() }
        bind(view)
        @Suppress("DEPRECATION")
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE
        // 72 dp in pixels; density 2.75 gives 198.
        val size = (72 * context.resources.displayMetrics.density).roundToInt()
        // Not focusable, so key input keeps going to the window below; placed at the end edge,
        // vertically centered.
        windowManager.addView(view, WindowManager.LayoutParams(
            size, size, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL })
        ballView = view
    }

    fun dismissBallView() {
        ballView?.let { windowManager.removeView(it) }
        // Cleared so the next showFloatBall can add a fresh view.
        ballView = null
    }

    fun updateViewShow() {
        stop = false
        // Removing first keeps a single loop; posting twice would run two ticks per second.
        handler.removeCallbacks(launcherCheck)
        handler.post(launcherCheck)
    }

    private fun bind(view: View) {
        // Without weather the inflated layout keeps its own content.
        val now = weather ?: return
        view.findViewById<TextView>(R.id.ballCity).text = now.city
        // Rounded, so 23.6 gives "24°"; a missing temperature leaves the text empty.
        view.findViewById<TextView>(R.id.ballTemperature).text = now.result?.temperature?.let { "${it.roundToInt()}°" }
        view.findViewById<ImageView>(R.id.ballSky).setImageResource(codeToWeatherImageId(now.result?.skycon))
    }

    /** The launcher is in front when the last app moved to the foreground is the home app. */
    private fun isLauncherInFront(): Boolean {
        val usageStats = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Only events from the last 60 seconds are scanned.
        val events = usageStats.queryEvents(now - 60_000, now)
        val event = UsageEvents.Event()
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            // Events come in time order, so the last MOVE_TO_FOREGROUND wins.
            @Suppress("DEPRECATION")
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) frontPackage = event.packageName
        }
        // Resolves the default home activity, whose package is compared with the foreground one.
        val home = context.packageManager.resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
        return frontPackage != null && frontPackage == home?.activityInfo?.packageName
    }

    companion object {
        /**
         * One shared instance, created on first access.
         */
        val instance by lazy { FloatBallControl() }
    }
}
