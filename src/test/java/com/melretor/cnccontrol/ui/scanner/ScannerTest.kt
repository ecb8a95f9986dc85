/*
 * Robolectric tests of ScannerActivity, from its static frame decoder up to the screens that
 * launch it. scanner builds the activity from ScannerActivity.intent with an expected tag kind and
 * a hint, and typeCode drives its manual-entry dialog, so codes are entered without a camera.
 * scanFrom links a host screen to a real scanner: it clicks the screen's scan button, builds the
 * scanner from the intent the screen started, types a code and forwards the scanner's result code
 * and intent back, so both sides of the exchange run. yPlane turns a QR bitmap into the byte
 * layout decodeFrame reads.
 */
package com.melretor.cnccontrol.ui.scanner

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.ui.adjuster.AdjusterFragment
import com.melretor.cnccontrol.ui.login.LoginFragment
import com.melretor.cnccontrol.ui.operator.OperatorFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScannerTest {

    /**
     * The defaults describe a machine tag; the manual-entry test passes USER with an empty hint to
     * see the fallback hint.
     */
    private fun scanner(expected: String = "MACHINE", hint: String = "Сканируйте бирку станка"): ScannerActivity =
        Robolectric.buildActivity(ScannerActivity::class.java, ScannerActivity.intent(AppHarness.app, expected, hint)).setup().get()

    /**
     * Throws a null-pointer error, failing the test, when the id is not in the activity's layout.
     */
    private fun Activity.view(id: Int): View = findViewById<View>(id)!!

    private fun text(activity: Activity, id: Int) = (activity.view(id) as TextView).text.toString()

    /** Opens the scanner's manual entry, types [code] and presses its positive button. */
    private fun typeCode(scanner: ScannerActivity, code: String): AlertDialog {
        scanner.view(R.id.manualButton).performClick()
        // Idling lets the dialog show before it is looked up as the latest one.
        AppHarness.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The code goes into the first EditText found depth-first in the dialog.
        findEdit(dialog.window!!.decorView)!!.setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.idle()
        // Returned so a caller can check whether the dialog stayed open after a rejected code.
        return dialog
    }

    private fun findEdit(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findEdit(g.getChildAt(it)) } }

    /** Clicks the screen's scan [button], runs the real scanner from the started intent and hands its result back. */
    private fun scanFrom(activity: MainActivity, button: Int, code: String): ScannerActivity {
        activity.view(button).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // Built from the started intent, so the scanner gets the kind and hint the screen asked
        // for, which tests then read from its title and hint.
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, started.intent).setup().get()
        typeCode(scanner, code)
        // Whatever result the scanner set, OK with a code or cancelled, is passed to the screen
        // unchanged.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        AppHarness.idle()
        // Returned so callers can inspect the title and hint it showed.
        return scanner
    }

    @Test
    fun `a camera frame holding a badge QR is decoded to its code, an empty frame to nothing`() {
        for (code in listOf("SW-MCH-0001", "MELRETOR:PART:Втулка-7")) {
            val bitmap = QrBitmapFactory.qr(code, size = 300)
            // A stride of 332 pads each 300-byte row with 32 unused bytes, so decoding passes only
            // if decodeFrame steps rows by rowStride instead of assuming packed rows.
            val stride = bitmap.width + 32
            assertEquals(code, ScannerActivity.decodeFrame(yPlane(bitmap, stride), stride, bitmap.width, bitmap.height))
        }
        // A 320 × 240 frame filled with one constant value holds no code, so the result is null.
        assertNull(ScannerActivity.decodeFrame(ByteArray(320 * 240) { 0x7f }, 320, 320, 240))
    }

    @Test
    fun `manual entry returns the typed code, a blank code keeps the dialog open, close cancels`() {
        AppHarness.start()
        val scanner = scanner()
        // The title follows from the expected kind MACHINE, while the hint shows the text passed
        // in.
        assertEquals("Бирка станка", text(scanner, R.id.titleText))
        assertEquals("Сканируйте бирку станка", text(scanner, R.id.hintText))

        // Whitespace-only input is rejected: the dialog stays open, the activity keeps running and
        // the error is set on the field's TextInputLayout.
        val dialog = typeCode(scanner, "   ")
        assertTrue(dialog.isShowing)
        assertFalse(scanner.isFinishing)
        // The layout is reached two parents up from the EditText.
        val til = (findEdit(dialog.window!!.decorView)!!.parent.parent as TextInputLayout)
        assertEquals("Введите код бирки", til.error?.toString())

        // Surrounding spaces are trimmed from the returned code.
        findEdit(dialog.window!!.decorView)!!.setText(" SW-MCH-0001 ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.idle()
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("SW-MCH-0001", shadowOf(scanner).resultIntent.getStringExtra("extra_raw"))

        val closed = scanner("USER", "")
        // An empty hint falls back to the generic camera prompt.
        assertEquals("Наведите камеру на QR-код бирки", text(closed, R.id.hintText))
        closed.view(R.id.closeButton).performClick()
        assertTrue(closed.isFinishing)
        // Close finishes with RESULT_CANCELED and returns no code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).resultCode)
    }

    @Test
    fun `without camera permission the panel asks for it and hides once granted`() {
        AppHarness.start()
        // Denied before the activity is built, so the panel shows from the start, while manual
        // entry stays available.
        shadowOf(AppHarness.app).denyPermissions(Manifest.permission.CAMERA)
        val scanner = scanner()
        val panel = scanner.view(R.id.permissionPanel)
        assertTrue(panel.isShown)
        assertTrue(scanner.view(R.id.manualButton).isShown)

        scanner.view(R.id.permissionButton).performClick()
        val request = shadowOf(scanner).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(AppHarness.app).grantPermissions(Manifest.permission.CAMERA)
        // The grant is recorded in the shadow app first, then the callback is invoked by hand, so
        // any permission check the activity makes also sees it granted.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        AppHarness.idle()
        assertFalse(panel.isShown)

        // A scanner created with the permission already granted does not show the panel.
        assertFalse(scanner().view(R.id.permissionPanel).isShown)
    }

    @Test
    fun `login by badge from the login screen, plain and MELRETOR USER forms`() {
        val locator = AppHarness.start()
        val activity = AppHarness.launchMain()
        // Replaces the current screen without a back-stack entry, so the login screen can be
        // opened again after logout.
        fun openLogin() {
            activity.openScreen(LoginFragment(), "test", addToBackStack = false)
            AppHarness.idle()
        }
        openLogin()
        scanFrom(activity, R.id.btnLoginScan, "SW-USR-9999")
        // An unknown badge shows a not-found message and leaves nobody signed in.
        AppHarness.waitFor { AppHarness.texts(activity.window.decorView).contains("Бирка «SW-USR-9999» не найдена. Обратитесь к администратору.") }
        assertNull(locator.session.currentUser)

        val scanner = scanFrom(activity, R.id.btnLoginScan, "SW-USR-0004")
        // A login scan asks for a personal badge, as the scanner's title and hint show.
        assertEquals("Личная бирка", text(scanner, R.id.titleText))
        assertEquals("Сканируйте личную бирку", text(scanner, R.id.hintText))
        AppHarness.waitFor { locator.session.currentUser?.username == "operator" }

        runBlocking { locator.session.logout() }
        openLogin()
        // The prefixed form MELRETOR:USER: followed by the badge code also signs in, here as the
        // setup user.
        scanFrom(activity, R.id.btnLoginScan, "MELRETOR:USER:SW-USR-0003")
        AppHarness.waitFor { locator.session.currentUser?.username == "setup" }
    }

    @Test
    fun `the operator scans the machine and the part tags and the work starts`() {
        val locator = AppHarness.start()
        val activity = AppHarness.launchMain()
        AppHarness.show(activity, "operator", "operator1234", OperatorFragment())
        AppHarness.waitFor { !activity.view(R.id.progressOperator).isShown }
        activity.view(R.id.btnOperatorStartShift).performClick()
        AppHarness.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Each scan button is waited on until enabled, since the next step only becomes available
        // after the previous one is done.
        AppHarness.waitFor { activity.view(R.id.btnOperatorScanMachine).isEnabled }

        val scanner = scanFrom(activity, R.id.btnOperatorScanMachine, "SW-MCH-0001")
        assertEquals("Сканируйте бирку станка", text(scanner, R.id.hintText))
        AppHarness.waitFor { text(activity, R.id.tvOperatorMachineName) == "Токарный станок 1" }
        // The machine card also shows the scanned badge code.
        assertEquals("Бирка: SW-MCH-0001", text(activity, R.id.tvOperatorMachineBadge))

        AppHarness.waitFor { activity.view(R.id.btnOperatorScanPart).isEnabled }
        // The part tag carries the MELRETOR:PART: prefix, and the scanner is titled for a part
        // tag.
        assertEquals("Бирка детали", text(scanFrom(activity, R.id.btnOperatorScanPart, "MELRETOR:PART:SW-PRT-0001"), R.id.titleText))
        AppHarness.waitFor { text(activity, R.id.tvOperatorPartName) == "Втулка" && text(activity, R.id.tvOperatorOperationName) == "Токарная 1" }
        AppHarness.waitFor { activity.view(R.id.cardOperatorWork).isShown }
        val work = runBlocking { locator.work.activeWork(locator.session.currentUser!!.id) }!!
        // The stored active work of the signed-in user holds the seeded machine, part and
        // operation.
        assertEquals(Triple(1L, 1L, "Токарная 1"), Triple(work.machineId, work.partId, work.operationName))
    }

    @Test
    fun `the setup man scans the machine and the part and the operation norm is prefilled`() {
        AppHarness.start()
        val activity = AppHarness.launchMain()
        AppHarness.show(activity, "setup", "setup1234", AdjusterFragment())
        AppHarness.waitFor { !activity.view(R.id.progressAdjuster).isShown }
        // No dialog is confirmed here; the test goes straight to waiting for the machine scan
        // button to be shown and enabled.
        activity.view(R.id.btnAdjusterStartShift).performClick()
        AppHarness.waitFor { activity.view(R.id.btnAdjusterScanMachine).let { it.isShown && it.isEnabled } }

        scanFrom(activity, R.id.btnAdjusterScanMachine, "SW-MCH-0001")
        AppHarness.waitFor { text(activity, R.id.tvAdjusterMachineName) == "Токарный станок 1" }
        AppHarness.waitFor { activity.view(R.id.btnAdjusterScanPart).isEnabled }
        scanFrom(activity, R.id.btnAdjusterScanPart, "SW-PRT-0001")
        AppHarness.waitFor { text(activity, R.id.tvAdjusterOperationName) == "Токарная 1" }
        assertEquals("Втулка", text(activity, R.id.tvAdjusterPartName))
        // The norm field is filled with the operation's 10 min, and the hint names the operation
        // as its source.
        assertEquals("10", text(activity, R.id.etAdjusterNorm))
        assertEquals("Норма из операции: 10 мин", text(activity, R.id.tvAdjusterNormHint))
    }

    companion object {
        /** The luminance plane of [bitmap] as a camera gives it: rows of [rowStride] bytes, the last one unpadded. */
        fun yPlane(bitmap: Bitmap, rowStride: Int = bitmap.width): ByteArray {
            // getPixels fills the array row by row with a stride of width, so index i lies at row
            // i / width, column i % width.
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            // The size is stride × (height − 1) + width; for 300 × 300 with stride 332 that is 332
            // × 299 + 300 = 99 568 bytes. The red channel is used as luminance, which equals the
            // grey level only where red, green and blue are equal, as in a black-and-white image.
            return ByteArray(rowStride * (bitmap.height - 1) + bitmap.width).also { y ->
                for (i in pixels.indices) y[i / bitmap.width * rowStride + i % bitmap.width] = Color.red(pixels[i]).toByte()
            }
        }
    }
}
