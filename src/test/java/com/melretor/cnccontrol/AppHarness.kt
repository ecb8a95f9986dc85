package com.melretor.cnccontrol

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.di.ServiceLocator
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app as its host does, for the tests and the start runner. Robolectric keeps static
 * state between tests, so each start drops the previous test's ServiceLocator and starts a new one
 * on this test's application; the fallback server address always points at this machine.
 */
object AppHarness {

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A started ServiceLocator on an empty database, seeded; [cloudUrl] turns sync on. */
    fun start(cloudUrl: String? = null, login: String = "cloud", password: String = "cloud-secret"): ServiceLocator {
        val field = ServiceLocator::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as ServiceLocator?)?.let { old -> old.appScope.cancel(); old.db.close() }
        field.set(null, null)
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

    /** MainActivity launched and shown, its first screen chosen. */
    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /** Signs [username] in through SessionManager and puts [screen] into the fragment container. */
    fun show(activity: MainActivity, username: String, password: String, screen: Fragment): Fragment {
        runBlocking { ServiceLocator.get().session.loginByPassword(username, password) }
        idle()
        activity.openScreen(screen, "test", addToBackStack = false)
        idle()
        return screen
    }

    /** Runs the main looper until [condition] holds (background work runs on real threads). */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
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
