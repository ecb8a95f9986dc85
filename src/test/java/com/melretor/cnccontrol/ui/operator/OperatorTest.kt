/*
 * Robolectric tests of OperatorFragment, the operator's home screen, run against the services
 * returned by AppHarness.start. Each test first sets up state, either through the service layer
 * with shift or through the screen itself, then opens the screen with open, which waits until the
 * progress view is hidden before any widget is read. Scanner answers are faked by scan, which
 * returns an extra_raw code to the activity's pending request. Dialogs are reached as the latest
 * shown AlertDialog, so each test acts on whatever dialog its last click opened.
 */
package com.melretor.cnccontrol.ui.operator

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.WorkEntity
import com.melretor.cnccontrol.databinding.FragmentOperatorBinding
import com.melretor.cnccontrol.databinding.ItemOperatorWorkBinding
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OperatorTest {

    /**
     * Both are set again in launch before every test: shift and the database checks go through
     * locator, while the screen is driven through activity.
     */
    private lateinit var locator: ServiceLocator
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        locator = AppHarness.start()
        activity = AppHarness.launchMain()
    }

    private fun open(): FragmentOperatorBinding {
        // Shows a new OperatorFragment under the operator's credentials and binds the binding to
        // that fragment's view, so assertions read the same widgets the screen displays.
        val screen = AppHarness.show(activity, "operator", "operator1234", OperatorFragment())
        val b = FragmentOperatorBinding.bind(screen.requireView())
        // Assertions wait until the progress view is hidden, so they read what was loaded rather
        // than an earlier state.
        AppHarness.waitFor { !b.progressOperator.isShown }
        return b
    }

    /** Signs the operator in, opens a shift and, with [running], starts work on the seed machine and part. */
    private fun shift(running: Boolean = false): WorkEntity? = runBlocking {
        // Goes through the services rather than the screen, so a test can begin with a shift, or a
        // running work, already stored.
        locator.session.loginByPassword("operator", "operator1234")
        locator.session.startShift()
        if (!running) return@runBlocking null
        // single() throws unless exactly one machine and one part are stored, which ties this
        // helper to that seed data.
        locator.work.startWork(locator.session.currentUser!!, locator.db.machineDao().getAll().single(),
            locator.db.partDao().getAll().single(), "Токарная 1")
    }

    /** Taps [button] and answers the started scanner the way ScannerActivity does. */
    private fun scan(button: View, code: String) {
        button.performClick()
        // The click must have started an activity for result; Robolectric matches the result to
        // that pending request through this same intent.
        val started = shadowOf(activity).nextStartedActivityForResult
        // Only the extra_raw string is handed back, so the real scanner never runs here;
        // ScannerTest drives that path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("extra_raw", code))
    }

    /**
     * Always the most recently shown dialog, so callers read it right after the click that opened
     * it.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Searches depth-first in child order, so the list follows layout order, and tests index
     * dialog fields by that order.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /**
     * All text under the window's decor view, searched for status messages after an action.
     */
    private fun shown() = AppHarness.texts(activity.window.decorView)

    @Test
    fun `home shows the operator, the open shift and the running work restored from the database`() {
        // The shift and the running work are stored before the screen opens, so everything checked
        // below has to be restored from the database.
        val work = shift(running = true)!!
        val b = open()

        assertEquals("Оператор Цеха", b.tvOperatorName.text)
        // The expected start time is read back from the stored open shift and formatted with the
        // same Formats.time the label must use.
        val start = runBlocking { locator.work.openShift(work.operatorId)!!.startTime }
        assertEquals("Смена открыта в ${Formats.time(start)}", b.tvOperatorShift.text)
        assertEquals("Токарный станок 1", b.tvOperatorMachineName.text)
        assertEquals("Втулка", b.tvOperatorPartName.text)
        assertEquals("Токарная 1", b.tvOperatorOperationName.text)
        assertEquals("Норма: 10 мин", b.tvOperatorOperationNorm.text)
        assertTrue(b.cardOperatorWork.isShown && b.btnOperatorEndShift.isShown)
        assertFalse(b.btnOperatorStartShift.isShown)
        // The status pairs a string resource with the work's own start time, not the shift's.
        assertEquals("${activity.getString(R.string.operator_in_progress)} с ${Formats.time(work.startTime)}", b.tvOperatorWorkStatus.text)
    }

    @Test
    fun `work left running at log out stays hidden until the next shift opens`() {
        shift(running = true)
        runBlocking { locator.session.logout() }
        // After logout the shift shows as not open and the running work stays hidden, although
        // shift() left it stored.
        val b = open()
        assertEquals("Смена не открыта", b.tvOperatorShift.text)
        assertFalse(b.cardOperatorWork.isShown || b.btnOperatorFinish.isShown)

        // Confirming a new shift brings the same stored work back onto the card.
        b.btnOperatorStartShift.performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor { b.cardOperatorWork.isShown }
        assertEquals("Токарный станок 1", b.tvOperatorMachineName.text)
    }

    @Test
    fun `start shift stores coolant, oil and comment, and end shift is refused while work runs`() {
        val b = open()
        assertEquals("Смена не открыта", b.tvOperatorShift.text)
        b.btnOperatorStartShift.performClick()
        // The three inputs in layout order are coolant concentration, oil level and comment, as
        // the stored fields below confirm.
        val fields = views(dialog().window!!.decorView, TextInputLayout::class.java)
        fields[0].editText!!.setText("6,5")
        fields[1].editText!!.setText("норма")
        // A whitespace-only comment is stored as null; the decimal comma in 6,5 is kept as typed.
        fields[2].editText!!.setText("  ")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor { b.btnOperatorEndShift.isShown }

        val stored = runBlocking { locator.db.shiftDao().getAll().single() }
        assertEquals(listOf("6,5", "норма", null), listOf(stored.coolantConcentration, stored.oilLevel, stored.comment))
        assertEquals("Смена открыта в ${Formats.time(stored.startTime)}", b.tvOperatorShift.text)
        assertTrue(shown().contains("Смена начата"))

        // Scanning machine and part starts a work, and that running work then blocks ending the
        // shift: the refusal message appears and the stored shift keeps a null end time.
        scan(b.btnOperatorScanMachine, "SW-MCH-0001")
        AppHarness.waitFor { b.tvOperatorMachineName.text == "Токарный станок 1" }
        scan(b.btnOperatorScanPart, "SW-PRT-0001")
        AppHarness.waitFor { b.cardOperatorWork.isShown }
        b.btnOperatorEndShift.performClick()
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor { shown().contains("Сначала завершите текущую обработку") }
        assertNull(runBlocking { locator.db.shiftDao().getById(stored.id)!!.endTime })
        assertTrue(b.btnOperatorEndShift.isShown)
    }

    @Test
    fun `work starts once machine, part and operation are set, and its timer runs`() {
        shift()
        val b = open()
        scan(b.btnOperatorScanMachine, "SW-MCH-0001")
        AppHarness.waitFor { b.tvOperatorMachineName.text == "Токарный станок 1" }
        assertFalse(b.cardOperatorWork.isShown)
        // After the machine scan alone, no active work is stored; the part scan below completes
        // the set.
        assertNull(runBlocking { locator.work.activeWork(4) })

        scan(b.btnOperatorScanPart, "SW-PRT-0001")
        AppHarness.waitFor { b.cardOperatorWork.isShown }
        val work = runBlocking { locator.work.activeWork(4)!! }
        // Both ids are 1, the seeded machine and part.
        assertEquals(listOf(1L, 1L, "Токарная 1"), listOf(work.machineId, work.partId, work.operationName))
        AppHarness.waitFor { shown().contains("Обработка запущена, время пошло") }
        assertEquals("Норма: 10 мин на деталь", b.tvOperatorWorkNorm.text)

        // The sleep lets wall-clock time pass and idleFor advances the main looper so a pending
        // timer update runs; the check needs only a non-zero hh:mm:ss value, not an exact one.
        Thread.sleep(1_100)
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofSeconds(1))
        val timer = b.tvOperatorWorkTimer.text.toString()
        assertTrue(timer, timer != "00:00:00" && timer.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun `finish checks the count and insert stock, then sums up time, norm and low stock`() {
        val work = shift(running = true)!!
        val b = open()
        // Confirming with an empty count keeps the dialog open and puts the error on the first
        // field.
        b.btnOperatorFinish.performClick()
        AppHarness.idle()
        val finish = dialog()
        val fields = views(finish.window!!.decorView, TextInputLayout::class.java)
        finish.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("Укажите количество деталей", fields[0].error)

        fields[0].editText!!.setText("5")
        val tool = views(finish.window!!.decorView, MaterialAutoCompleteTextView::class.java).single()
        // Picking position 1 in the tool list reveals the third field, the quantity to write off.
        // The stock is 50, so 51 is rejected with an error and 45 is accepted.
        tool.onItemClickListener.onItemClick(null, null, 1, 1)
        assertTrue(fields[2].isShown)
        fields[2].editText!!.setText("51")
        finish.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("На складе только 50 шт.", fields[2].error)
        fields[2].editText!!.setText("45")
        fields[3].editText!!.setText("скол")
        finish.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The finish dialog is replaced by a summary dialog, told apart by identity.
        AppHarness.waitFor { dialog() !== finish }

        val summary = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(summary, summary.startsWith("Затраченное время: "))
        // 5 parts at a norm of 10 min give 50 min 00 s for the batch.
        assertTrue(summary, summary.contains("Количество: 5 шт.\nНорма: 10 мин на деталь (50 мин 00 с на партию)"))
        assertTrue(summary, summary.contains("Пластина списана со склада"))
        assertTrue(summary, summary.contains("• Пластина CNMG: 5 шт (порог 10)"))
        runBlocking {
            assertEquals(5, locator.db.workDao().getById(work.id)!!.quantity)
            // Stock 50 minus the 45 written off leaves 5, below the threshold of 10, hence the
            // low-stock line in the summary.
            assertEquals(5, locator.db.toolDao().getAll().single().stockQuantity)
            assertEquals(listOf(45 to "скол"), locator.db.toolWearDao().getAll().map { it.quantity to it.comment })
        }
        AppHarness.waitFor { !b.cardOperatorWork.isShown }
    }

    @Test
    fun `today's works list each finished work with its norm against the actual time`() {
        val work = shift(running = true)!!
        // Starting the inserted work at the start of the day keeps it inside today's list.
        val dayStart = Formats.startOfDay(System.currentTimeMillis())
        runBlocking {
            // The first work ends almost at once with 2 parts. The second ends 700 000 ms after
            // its start, which is 11 min 40 s and over the 10 min norm.
            locator.work.finishWork(work.id, 2)
            locator.db.workDao().insert(work.copy(id = work.id + 1, startTime = dayStart, endTime = dayStart + 700_000, quantity = 1))
        }
        val b = open()
        AppHarness.waitFor { b.rvOperatorWorks.childCount == 2 }

        assertEquals("Работы за сегодня · 2", b.tvOperatorWorksTitle.text)
        // Children are bound in display order: the quick work first, then the slow one.
        val (quick, slow) = (0..1).map { ItemOperatorWorkBinding.bind(b.rvOperatorWorks.getChildAt(it)) }
        assertEquals(listOf("Втулка", "Токарная 1", "Токарный станок 1", "2 шт."),
            listOf(quick.tvWorkPart.text, quick.tvWorkOperation.text, quick.tvWorkMachine.text, quick.tvWorkQuantity.text))
        assertTrue(quick.tvWorkNorm.text.matches(Regex("Норма: 10 мин · факт: \\d+ с")))
        // Under the norm the actual time is shown in the success colour, over it in the danger
        // colour.
        assertEquals(ContextCompat.getColor(activity, R.color.success), quick.tvWorkNorm.currentTextColor)
        assertEquals("Норма: 10 мин · факт: 11 мин 40 с", slow.tvWorkNorm.text)
        assertEquals(ContextCompat.getColor(activity, R.color.danger), slow.tvWorkNorm.currentTextColor)
    }
}
