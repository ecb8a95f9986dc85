/*
 * Drives the setup man's AdjusterFragment. Before each test a fresh app starts and MainActivity
 * launches. open then shows the screen for user setup, optionally after logging in and starting a
 * shift directly through locator.session. Scans are answered by returning extra_raw to the pending
 * activity-for-result, and dialogs are reached through ShadowDialog.getLatestDialog. Checks read
 * both views and the database. The seed data here has the setup man as user 3, one machine, a part
 * with operation Токарная 1, and one tool with 50 in stock.
 */
package com.melretor.cnccontrol.ui.adjuster

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.databinding.FragmentAdjusterBinding
import com.melretor.cnccontrol.databinding.ItemAdjusterSetupBinding
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdjusterTest {

    private lateinit var locator: ServiceLocator
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        locator = AppHarness.start()
        activity = AppHarness.launchMain()
    }

    private fun open(withShift: Boolean): FragmentAdjusterBinding {
        // The shift is opened before the screen is shown, so the fragment's first load already
        // sees it.
        if (withShift) runBlocking {
            locator.session.loginByPassword("setup", "setup1234")
            locator.session.startShift()
        }
        val screen = AppHarness.show(activity, "setup", "setup1234", AdjusterFragment())
        val b = FragmentAdjusterBinding.bind(screen.requireView())
        // The screen is used only after its progress bar hides, once its data has loaded.
        AppHarness.waitFor { !b.progressAdjuster.isShown }
        return b
    }

    /** Taps [button] and answers the started scanner the way ScannerActivity does. */
    private fun scan(button: View, code: String) {
        button.performClick()
        // The popped request carries the intent whose request code routes the result back to the
        // button's launcher.
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("extra_raw", code))
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search that returns the first TextInputLayout under root, or null if there is
     * none.
     */
    private fun layoutIn(root: View): TextInputLayout? = when (root) {
        is TextInputLayout -> root
        is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { layoutIn(root.getChildAt(it)) }
        else -> null
    }

    private fun shown() = AppHarness.texts(activity.window.decorView)

    @Test
    fun `setup man home shows his name and starts a shift`() {
        val b = open(withShift = false)
        assertEquals("Наладчик Цеха", b.tvAdjusterName.text)
        assertEquals("Смена не открыта", b.tvAdjusterShift.text)
        assertFalse(b.cardAdjusterMachine.isShown)

        b.btnAdjusterStartShift.performClick()
        AppHarness.waitFor { b.cardAdjusterMachine.isShown }
        // User 3 is the setup account; the header shows the start time of that user's open shift.
        val shift = runBlocking { locator.db.shiftDao().findOpenForUser(3)!! }
        assertEquals("Смена открыта в ${Formats.time(shift.startTime)}", b.tvAdjusterShift.text)
        assertFalse(b.btnAdjusterStartShift.isShown)
        assertTrue(shown().contains("Смена начата"))
    }

    @Test
    fun `a worn tool is written off from stock, never more than the stock`() {
        val b = open(withShift = true)
        // Picks the first tool from the list dialog, fills the quantity dialog that follows, and
        // confirms.
        fun writeOff(quantity: String) {
            b.btnAdjusterWear.performClick()
            dialog().listView.performItemClick(null, 0, 0)
            AppHarness.idle()
            layoutIn(dialog().window!!.decorView)!!.editText!!.setText(quantity)
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // 51 is one more than the seeded stock of 50 and must be refused with no change; writing
        // off 3 then leaves 47.
        writeOff("51")
        AppHarness.waitFor { shown().contains("На складе только 50 шт. «Пластина CNMG»") }
        writeOff("3")
        AppHarness.waitFor { shown().contains("Износ инструмента списан") }

        runBlocking {
            assertEquals(47, locator.db.toolDao().getAll().single().stockQuantity)
            val wear = locator.db.toolWearDao().getAll().single()
            assertEquals(3, wear.quantity)
            // The wear row is tied to the setup user and to that user's open shift.
            assertEquals(listOf(3L, locator.db.shiftDao().findOpenForUser(3)!!.id), listOf(wear.userId, wear.shiftId))
        }
        b.btnAdjusterWear.performClick()
        // The tool list entry reflects the new stock of 47.
        assertEquals("Пластина CNMG · SW-PLT-0001 · остаток 47 шт", dialog().listView.adapter.getItem(0).toString())
    }

    @Test
    fun `a setup is saved with its standard time and listed among today's setups`() {
        val b = open(withShift = true)
        scan(b.btnAdjusterScanMachine, "SW-MCH-0001")
        AppHarness.waitFor { b.tvAdjusterMachineName.text == "Токарный станок 1" }
        scan(b.btnAdjusterScanPart, "SW-PRT-0001")
        AppHarness.waitFor { b.tvAdjusterOperationName.text == "Токарная 1" }
        // Scanning the part prefills the norm from its operation: 10 minutes.
        assertEquals("10", b.etAdjusterNorm.text.toString())

        // A blank norm is refused with a field error and nothing is saved.
        b.etAdjusterNorm.setText(" ")
        b.btnAdjusterSave.performClick()
        assertEquals("Укажите нормативное время в минутах", b.tilAdjusterNorm.error)
        // A comma decimal is accepted: 12,5 min × 60 = 750 standardSeconds.
        b.etAdjusterNorm.setText("12,5")
        b.btnAdjusterSave.performClick()
        AppHarness.waitFor { b.rvAdjusterSetups.childCount == 1 }

        val setup = runBlocking { locator.db.setupDao().getAll().single() }
        assertEquals(listOf(3L, 1L, 1L, "Токарная 1", 750), listOf(setup.setupUserId, setup.machineId, setup.partId, setup.operationName, setup.standardSeconds))
        val row = ItemAdjusterSetupBinding.bind(b.rvAdjusterSetups.getChildAt(0))
        assertEquals(listOf("Втулка", "Токарный станок 1", "Наладчик Цеха", "Норма: 12,5 мин", Formats.time(setup.createdAt)),
            listOf(row.tvSetupPart.text, row.tvSetupMachine.text, row.tvSetupUser.text, row.tvSetupNorm.text, row.tvSetupTime.text))
        assertEquals("Наладки за сегодня · 1", b.tvAdjusterSetupsTitle.text)
        // After a save the form resets: no machine is selected and the norm is empty.
        assertEquals(listOf("Станок не выбран", ""), listOf(b.tvAdjusterMachineName.text, b.etAdjusterNorm.text.toString()))
        assertTrue(shown().contains("Наладка сохранена"))
    }
}
