/*
 * A single Robolectric test of the user badge dialog opened from the admin's users list. It shows
 * UsersFragment as admin, finds the row showing "Наладчик Цеха", opens its badge and checks the
 * header texts. The QR bitmap is turned into a luminance plane with ScannerTest.yPlane and read
 * back with ScannerActivity.decodeFrame, so the image must decode to the user's code. Copying must
 * put that code on the clipboard and show a toast, and closing must dismiss the dialog.
 */
package com.melretor.cnccontrol.ui.common

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.ui.admin.UsersFragment
import com.melretor.cnccontrol.ui.scanner.ScannerActivity
import com.melretor.cnccontrol.ui.scanner.ScannerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BadgeDialogTest {

    @Test
    fun `the admin opens a user's badge - its QR reads as the code, copy puts the code on the clipboard`() {
        AppHarness.start()
        val activity = AppHarness.launchMain()
        AppHarness.show(activity, "admin", "admin1234", UsersFragment())
        val list = activity.findViewById<RecyclerView>(R.id.usersList)!!
        var row: View? = null
        // Rows are bound asynchronously, so the lookup repeats inside waitFor; the result goes
        // into a var because the lambda has to return a Boolean.
        AppHarness.waitFor { row = (0 until list.childCount).map(list::getChildAt).firstOrNull { AppHarness.texts(it).contains("Наладчик Цеха") }; row != null }

        row!!.findViewById<View>(R.id.userQrButton)!!.performClick()
        AppHarness.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val shown = dialog.window!!.decorView
        // The first three texts, in order, are the title, the name and role joined by " · ", and
        // the code.
        assertEquals(listOf("Бирка сотрудника", "Наладчик Цеха · Наладчик ЧПУ", "SW-USR-0003"), AppHarness.texts(shown).take(3))
        val image = shown.findViewById<ImageView>(R.id.qrImage)!!
        // The QR image is set after the dialog opens, so the test waits for the drawable.
        AppHarness.waitFor { image.drawable != null }
        val qr = (image.drawable as BitmapDrawable).bitmap
        assertEquals("SW-USR-0003", ScannerActivity.decodeFrame(ScannerTest.yPlane(qr), qr.width, qr.width, qr.height))

        shown.findViewById<View>(R.id.copyButton)!!.performClick()
        // The copied code is the first item of the primary clip.
        val clip = (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("SW-USR-0003", clip.getItemAt(0).text.toString())
        assertEquals("Код скопирован", ShadowToast.getTextOfLatestToast())
        shown.findViewById<View>(R.id.closeButton)!!.performClick()
        AppHarness.idle()
        // The close button has to dismiss the dialog, not just hide its content.
        assertFalse(dialog.isShowing)
    }
}
