package com.melretor.cnccontrol

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.di.ServiceLocator
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as its host does, for the tests and the start runner. Robolectric keeps static
 * state between tests, so each start drops the previous test's ServiceLocator (and snackbar queue)
 * and starts a new one on this test's application; the fallback server address always points at
 * this machine.
 */
object AppHarness {

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A started ServiceLocator on an empty database, seeded; [cloudUrl] turns sync on. */
    fun start(cloudUrl: String? = null, login: String = "cloud", password: String = "cloud-secret"): ServiceLocator {
        // The previous test's activity is ended, so none of its coroutines resumes in this test.
        launched?.let { old -> runCatching { old.pause().stop().destroy() } }
        launched = null
        val field = ServiceLocator::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as ServiceLocator?)?.let { old -> old.appScope.cancel(); old.db.close() }
        field.set(null, null)
        // Material's snackbar queue is static too: a snackbar left current by an earlier test
        // would hold back every snackbar of this one.
        Class.forName("com.google.android.material.snackbar.SnackbarManager")
            .getDeclaredField("snackbarManager").apply { isAccessible = true }.set(null, null)
        // Snackbars come and go without animation, as on a test device with animations off:
        // under Robolectric's paused clock a leaving one would hold back the next.
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(
            listOf(AccessibilityServiceInfo().apply { feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN }),
        )
        app.getSharedPreferences(AppPrefs.FILE_NAME, Context.MODE_PRIVATE).edit()
            .putString(AppPrefs.KEY_FALLBACK_SERVER_IP, "127.0.0.1").commit()
        val locator = ServiceLocator.init(app)
        if (cloudUrl != null) {
            locator.prefs.cloudUrl = cloudUrl
            locator.prefs.cloudLogin = login
            locator.prefs.cloudPassword = password
            locator.prefs.cloudEnabled = true
        }
        locator.start()
        waitFor { runBlocking { locator.db.userDao().count() } > 0 }
        return locator
    }

    /**
     * MainActivity launched and shown, its first screen chosen; returns once the minute loop's
     * first licence refresh has ended (the loop then waits 60 s), so it replaces no later screen.
     */
    fun launchMain(): MainActivity {
        launched = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { shadowOf(Looper.getMainLooper()).lastScheduledTaskTime >= Duration.ofSeconds(50) }
        return launched!!.get()
    }

    /** The last launched MainActivity's controller, to take it through its lifecycle. */
    var launched: ActivityController<MainActivity>? = null
        private set

    /** Signs [username] in through SessionManager and puts [screen] into the fragment container. */
    fun show(activity: MainActivity, username: String, password: String, screen: Fragment): Fragment {
        runBlocking { ServiceLocator.get().session.loginByPassword(username, password) }
        idle()
        activity.openScreen(screen, "test", addToBackStack = false)
        idle()
        return screen
    }

    /** Runs the main looper until [condition] holds (background work runs on real threads). */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Every text shown on screen, in view order. */
    fun texts(root: View): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
