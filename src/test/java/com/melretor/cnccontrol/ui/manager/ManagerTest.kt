/*
 * Robolectric tests of the manager's day report over local data only, since the app is started
 * without a cloud. reportWithADay first seeds today through the session and work services. It
 * signs in as operator, starts a shift and records a finished work, then signs in as setup and
 * records a setup. It then shows ManagerFragment as manager and waits until loading has ended and
 * the quantity KPI is filled. The tests check the report contents, navigation between days and the
 * shared report text.
 */
package com.melretor.cnccontrol.ui.manager

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ManagerTest {

    /** Today's work of the operator (5 parts, 2 inserts written off) and one setup, then the report screen. */
    private fun reportWithADay(): MainActivity {
        val locator = AppHarness.start()
        runBlocking {
            val session = locator.session
            val machine = locator.directory.machineById(1)!!
            val part = locator.directory.partById(1)!!
            // Each user must sign in and start a shift before work or a setup is recorded for
            // them.
            session.loginByPassword("operator", "operator1234"); session.startShift()
            val work = locator.work.startWork(session.currentUser!!, machine, part, "Токарная 1")
            // Five parts made; two of tool 1 are written off with a comment, which later shows as
            // wear "2 шт." and the "скол" line.
            locator.work.finishWork(work.id, 5, toolId = 1, toolQuantity = 2, comment = "скол")
            session.loginByPassword("setup", "setup1234"); session.startShift()
            // A setup norm of 600 is shown in the report as "Норма: 10 мин", 600 / 60 = 10.
            locator.work.saveSetup(session.currentUser!!, machine, part, "Токарная 1", 600)
        }
        val activity = AppHarness.launchMain()
        AppHarness.show(activity, "manager", "manager1234", ManagerFragment())
        // "—" is the KPI's text before data arrives, so both conditions together mean the report
        // has loaded.
        AppHarness.waitFor { !activity.requireViewById<View>(R.id.loadingIndicator).isShown && text(activity, R.id.kpiQuantityValue) != "—" }
        return activity
    }

    private fun text(activity: MainActivity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    @Test
    fun `day report shows KPIs, breakdowns, works, setups, tool wear and stock`() {
        val activity = reportWithADay()
        val shown = AppHarness.texts(activity.window.decorView)

        assertEquals("5", text(activity, R.id.kpiQuantityValue))
        assertEquals("1", text(activity, R.id.kpiSetupsValue))
        assertEquals("2 шт.", text(activity, R.id.kpiWearValue))
        assertEquals(Formats.date(Formats.startOfDay(System.currentTimeMillis())), text(activity, R.id.dateText))
        assertFalse(activity.requireViewById<View>(R.id.emptyCard).isShown)
        listOf("Оператор Цеха", "Токарный станок 1", "Втулка", "Наладчик Цеха", "Втулка / Токарная 1 · Норма: 10 мин",
            "Токарный станок 1 · Втулка / Токарная 1", "Пластина CNMG", "скол", "Остаток: 48 шт. · Износ: 2 шт.")
            .forEach { assertTrue("$it in $shown", shown.contains(it)) }
        // Three lines of the report start with the operator's 5 parts.
        assertEquals(3, shown.count { it.startsWith("5 дет. · ") })
        // The write-off also reduced the stock in the directory, leaving 48.
        assertEquals(48, runBlocking { ServiceLocator.get().directory.toolById(1)!!.stockQuantity })
    }

    @Test
    fun `change day goes back, forward and to today, never past today`() {
        val activity = reportWithADay()
        val today = Formats.startOfDay(System.currentTimeMillis())
        // One calendar day back from today's start, taken again to its start so it compares with
        // the date on screen.
        val yesterday = Formats.startOfDay(Calendar.getInstance().apply { timeInMillis = today; add(Calendar.DAY_OF_YEAR, -1) }.timeInMillis)
        val next = activity.requireViewById<View>(R.id.nextDayButton)
        val todayButton = activity.requireViewById<View>(R.id.todayButton)
        // On today neither the next-day nor the today button is enabled.
        assertFalse(next.isEnabled || todayButton.isEnabled)

        activity.requireViewById<View>(R.id.previousDayButton).performClick()
        // Yesterday has no records, so the empty card shows and the quantity is 0.
        AppHarness.waitFor { activity.requireViewById<View>(R.id.emptyCard).isShown }
        assertEquals(Formats.date(yesterday), text(activity, R.id.dateText))
        assertEquals("0", text(activity, R.id.kpiQuantityValue))
        assertFalse(activity.requireViewById<View>(R.id.loadingIndicator).isShown)
        assertTrue(next.isEnabled && todayButton.isEnabled)

        next.performClick()
        AppHarness.waitFor { text(activity, R.id.kpiQuantityValue) == "5" }
        assertEquals(Formats.date(today), text(activity, R.id.dateText))
        assertFalse(next.isEnabled || todayButton.isEnabled)

        activity.requireViewById<View>(R.id.previousDayButton).performClick()
        // Two steps back put the report two days before today; the today button must jump straight
        // back rather than step forward.
        activity.requireViewById<View>(R.id.previousDayButton).performClick()
        AppHarness.waitFor { next.isEnabled && text(activity, R.id.kpiQuantityValue) == "0" }
        todayButton.performClick()
        AppHarness.waitFor { text(activity, R.id.kpiQuantityValue) == "5" }
        assertEquals(Formats.date(today), text(activity, R.id.dateText))
        assertFalse(activity.requireViewById<View>(R.id.loadingIndicator).isShown)
    }

    @Test
    fun `share sends the report text through the chooser`() {
        val activity = reportWithADay()
        val date = Formats.date(Formats.startOfDay(System.currentTimeMillis()))

        activity.requireViewById<View>(R.id.shareButton).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Отчёт за смену $date", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val report = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text repeats the KPIs and the per-operator and per-work lines of the screen.
        listOf("Отчёт за смену · $date", "Изготовлено деталей: 5", "Наладок: 1", "Износ пластин: 2 шт.",
            "По операторам:\n• Оператор Цеха: 5 дет.", "Оператор Цеха · Токарный станок 1 · Втулка / Токарная 1 · 5 дет.")
            .forEach { assertTrue("$it in $report", report.contains(it)) }
    }
}
