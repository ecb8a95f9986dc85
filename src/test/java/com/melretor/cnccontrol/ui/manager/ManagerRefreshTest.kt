/*
 * Robolectric tests of the manager screen's refresh against CloudStub. The first test pushes a
 * work straight into the remote snapshot as another device would. It then checks that a manual
 * refresh pulls that work into the local database and the KPI, and that a further sync runs by
 * itself 15 s later. The second test checks that a refresh with bad credentials, or with the cloud
 * off, reports that in a message and in the status line while the report stays built from local
 * data. Revisions count the stub's successful writes and are used to tell how many syncs have run.
 */
package com.melretor.cnccontrol.ui.manager

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.CloudStub
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.WorkEntity
import com.melretor.cnccontrol.data.remote.SnapshotCodec
import com.melretor.cnccontrol.domain.Formats
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManagerRefreshTest {

    @Test
    fun `refresh syncs a work finished on another device into the report, live every 15 s`() = CloudStub().use { stub ->
        val locator = AppHarness.start(stub.url)
        val activity = AppHarness.launchMain()
        val screen = AppHarness.show(activity, "manager", "manager1234", ManagerFragment()).requireView()
        AppHarness.waitFor { locator.prefs.cloudRevision == 2L }  // the start's sync and the screen's first one
        val day = Formats.startOfDay(System.currentTimeMillis())
        // A work dated today with quantity 7; the same quantity is read back from the local
        // database later.
        val work = WorkEntity(day * 1000, 4, 1, 1, "Токарная 1", 0, day, day + 600_000, 7)
        runBlocking {
            // Fetches the remote snapshot and pushes it back at its own revision with works
            // replaced by this one work, so the stub's revision goes from 2 to 3.
            val remote = locator.api.fetchSnapshot()
            locator.api.pushSnapshot(remote.revision, SnapshotCodec.encode(remote.data.copy(works = listOf(work))))
        }

        screen.requireViewById<View>(R.id.refreshButton).performClick()
        val quantity = screen.requireViewById<TextView>(R.id.kpiQuantityValue)
        AppHarness.waitFor { quantity.text.toString() == "7" }
        // The refresh adds one more revision: 1 from the start, 2 from the screen's first sync, 3
        // from the push and 4 from the refresh.
        assertEquals(4L, locator.prefs.cloudRevision)
        assertEquals(7, runBlocking { locator.db.workDao().getById(work.id) }?.quantity)
        val status = screen.requireViewById<TextView>(R.id.syncStatusText).text.toString()
        // The status line must end with a time in HH:mm:ss form.
        assertTrue(status, Regex("Последняя синхронизация: \\d\\d:\\d\\d:\\d\\d").matches(status))

        // Advancing the main looper 15 s fires the live refresh, which takes the revision to 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        AppHarness.waitFor { locator.prefs.cloudRevision == 5L }
    }

    @Test
    fun `a manual refresh reports a failed sync or a cloud that is off and keeps the local report`() = CloudStub().use { stub ->
        val locator = AppHarness.start(stub.url)
        val activity = AppHarness.launchMain()
        val screen = AppHarness.show(activity, "manager", "manager1234", ManagerFragment()).requireView()
        AppHarness.waitFor { locator.prefs.cloudRevision == 2L }
        val status = screen.requireViewById<TextView>(R.id.syncStatusText)

        // Clearing the session forces a new login with the wrong password, which the stub rejects.
        locator.prefs.cloudPassword = "wrong-password"
        locator.prefs.clearCloudSession()
        screen.requireViewById<View>(R.id.refreshButton).performClick()
        val error = "Неверный логин или пароль сервисной учётной записи Cloud.ru"
        AppHarness.waitFor { AppHarness.texts(activity.window.decorView).contains("Ошибка синхронизации: $error") }
        // The status line carries the same error and turns the danger colour.
        assertEquals("Ошибка: $error", status.text.toString())
        assertEquals(activity.getColor(R.color.danger), status.currentTextColor)

        locator.prefs.cloudEnabled = false
        screen.requireViewById<View>(R.id.refreshButton).performClick()
        AppHarness.waitFor { AppHarness.texts(activity.window.decorView).contains("Облако не настроено. Отчёт построен по локальным данным.") }
        assertEquals("Облако не настроено", status.text.toString())
        // With the cloud off the report is built from local data only, which has no works, so the
        // quantity is 0.
        assertEquals("0", screen.requireViewById<TextView>(R.id.kpiQuantityValue).text.toString())
    }
}
