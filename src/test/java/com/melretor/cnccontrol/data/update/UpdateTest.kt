/*
 * Checks the in-app update flow. Each test starts the app against a CloudStub that serves the temp
 * APK under a chosen version. It then waits for MainActivity's update prompt and presses the
 * prompt's positive button. launchWithPrompt and download hold the shared steps, so tests call
 * stub, then launchWithPrompt, then download, in that order. The apk file belongs to the test
 * instance. One test rewrites its bytes after the prompt appears, so the file served on download
 * no longer matches the release the prompt was built from.
 */
package com.melretor.cnccontrol.data.update

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.CloudStub
import com.melretor.cnccontrol.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    /**
     * Fills 4096 bytes with a repeating 0..255 pattern, since toByte wraps 256 to 0. The later
     * byte-for-byte comparison can therefore tell a truncated or shifted copy from the original.
     */
    private val apk = File.createTempFile("release", ".apk").apply { writeBytes(ByteArray(4096) { it.toByte() }) }

    /**
     * Version name and code move together: stub(5) advertises 1.0.5 with code 5. The app reports
     * build 4 on its about screen, so stub(5) is newer and stub(4) is equal.
     */
    private fun stub(code: Int) = CloudStub("--apk", apk.path, "--version-name", "1.0.$code", "--version-code", "$code")

    /** Starts MainActivity against [stub] and waits for its update prompt. */
    private fun launchWithPrompt(stub: CloudStub): Pair<MainActivity, AlertDialog> {
        AppHarness.start(stub.url)
        val activity = AppHarness.launchMain()
        // Waits for any dialog at all, then casts the latest one. This assumes the update prompt
        // is the first dialog MainActivity shows.
        AppHarness.waitFor { ShadowDialog.getLatestDialog() != null }
        return activity to ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Presses "Скачать" and runs the app until [done]. */
    private fun download(dialog: AlertDialog, done: () -> Boolean) {
        // The permission test clicks this same dialog twice, so its button must still start a new
        // attempt after a refused one.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor(condition = done)
    }

    @Test
    fun `a newer release is offered and an equal one is not`() {
        stub(5).use { stub ->
            val (_, dialog) = launchWithPrompt(stub)
            assertTrue(AppHarness.texts(dialog.window!!.decorView).contains("Доступно обновление 1.0.5"))
        }
        // Clears the recorded dialogs so the later assertNull sees only dialogs from the second
        // launch.
        ShadowDialog.reset()
        stub(4).use { stub ->
            val locator = AppHarness.start(stub.url)
            AppHarness.launchMain()
            // A null check() result for the equal release means no update; the lines below confirm
            // the UI agrees.
            assertNull(runBlocking { locator.updates.check() })
            // Gives the app's own launch-time check about half a second of real time (20 × 25 ms)
            // plus looper runs, time in which a prompt would show if it were going to.
            repeat(20) { AppHarness.idle(); Thread.sleep(25) }
            assertNull(ShadowDialog.getLatestDialog())
        }
    }

    @Test
    fun `the downloaded file goes to the installer only with install permission`() {
        stub(5).use { stub ->
            val (activity, dialog) = launchWithPrompt(stub)
            // Robolectric keeps this flag from an earlier test.
            shadowOf(AppHarness.app.packageManager).setCanRequestPackageInstalls(false)
            // First attempt runs with install permission off, so the app must stop at the
            // permission hint instead of starting the installer.
            download(dialog) {
                AppHarness.texts(activity.window.decorView).contains("Разрешите установку приложений из этого источника и повторите")
            }
            // Second attempt runs with permission granted on the same prompt; it ends once any
            // activity has been started.
            shadowOf(AppHarness.app.packageManager).setCanRequestPackageInstalls(true)
            download(dialog) { shadowOf(AppHarness.app).peekNextStartedActivity() != null }
            val install = shadowOf(AppHarness.app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The installer URI's last path segment names the file in cacheDir; equal bytes show
            // the whole release was copied there.
            val file = File(AppHarness.app.cacheDir, install.data!!.lastPathSegment!!)
            assertTrue(apk.readBytes().contentEquals(file.readBytes()))
        }
    }

    @Test
    fun `a file that differs from the release is refused`() {
        stub(5).use { stub ->
            val (activity, dialog) = launchWithPrompt(stub)
            // Replaces the served file with 4096 bytes of 7 after the prompt appeared, so the
            // downloaded file differs from the release the stub described.
            apk.writeBytes(ByteArray(4096) { 7 })
            shadowOf(AppHarness.app.packageManager).setCanRequestPackageInstalls(true)
            download(dialog) { AppHarness.texts(activity.window.decorView).any { it.startsWith("Не удалось обновить") } }
            assertTrue(AppHarness.texts(activity.window.decorView).contains("Не удалось обновить: контрольная сумма не совпала"))
            // No installer intent may be started for a refused file.
            assertNull(shadowOf(AppHarness.app).nextStartedActivity)
        }
    }
}
