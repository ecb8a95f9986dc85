/*
 * Checks that the login screen's cloud line follows the cloud settings. With the stub URL
 * configured it reads as connected, shows the URL and uses the success colour. Sync is then
 * switched off in the Cloud settings dialog and back is pressed. After that, the returned login
 * screen must show "not connected" in the on_surface_variant colour.
 */
package com.melretor.cnccontrol.ui.login

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.materialswitch.MaterialSwitch
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.CloudStub
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.ui.admin.CloudSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginCloudTest {

    @Test
    fun `login shows the cloud it syncs with and re-reads it on return`() = CloudStub().use { stub ->
        AppHarness.start(stub.url)
        val activity = AppHarness.launchMain()
        // Not added to the back stack, while the Cloud screen below is added, so pressing back
        // returns to this login screen.
        activity.openScreen(LoginFragment(), "Вход", addToBackStack = false)
        AppHarness.idle()
        // The view is looked up anew on each call, because the login view may be recreated when
        // the screen comes back.
        val line = { activity.requireViewById<TextView>(R.id.tvLoginCloudStatus) }
        assertEquals("● Облако подключено: ${stub.url}", line().text.toString())
        assertEquals(activity.getColor(R.color.success), line().currentTextColor)

        activity.openScreen(CloudSettingsFragment(), "Облако")
        AppHarness.idle()
        activity.requireViewById<View>(R.id.cloudStatus).performClick()
        AppHarness.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Only the switch is changed; the URL and credentials keep their saved values.
        switchOf(dialog.window!!.decorView)!!.isChecked = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.idle()
        activity.onBackPressedDispatcher.onBackPressed()
        AppHarness.idle()
        // The line is read again on return, so it reflects the saved change without a restart.
        assertEquals("● Облако не подключено", line().text.toString())
        assertEquals(activity.getColor(R.color.on_surface_variant), line().currentTextColor)
    }

    /**
     * Returns the first switch in depth-first order, or null if the tree has none.
     */
    private fun switchOf(view: View): MaterialSwitch? = when (view) {
        is MaterialSwitch -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { switchOf(view.getChildAt(it)) }
        else -> null
    }
}
