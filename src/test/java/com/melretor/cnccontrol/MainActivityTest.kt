/*
 * Drives MainActivity under Robolectric through AppHarness. It checks which toolbar menu items
 * show, opens the chat, confirms logout and follows back navigation through pushed admin screens.
 * Each test starts a fresh harness, launches the activity and signs in through AppHarness.show
 * before acting. After each UI action the looper is idled, so fragment transactions and menu
 * updates have run before anything is asserted. A shift is started directly on the locator's
 * session, not through the UI.
 */
package com.melretor.cnccontrol

import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.databinding.FragmentAdminBinding
import com.melretor.cnccontrol.ui.activation.ActivationFragment
import com.melretor.cnccontrol.ui.admin.AdminFragment
import com.melretor.cnccontrol.ui.admin.OperationsFragment
import com.melretor.cnccontrol.ui.admin.PartsFragment
import com.melretor.cnccontrol.ui.chat.ChatFragment
import com.melretor.cnccontrol.ui.operator.OperatorFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun menu(activity: MainActivity) = activity.findViewById<MaterialToolbar>(R.id.toolbar)!!.menu

    /**
     * Idles first so a pending menu update is applied, then returns visibility in the fixed order
     * chat, sync, logout; for example, [false, false, false] before anyone signs in.
     */
    private fun menuShown(activity: MainActivity): List<Boolean> {
        AppHarness.idle()
        val menu = menu(activity)
        return listOf(R.id.action_chat, R.id.action_sync, R.id.action_logout).map { menu.findItem(it).isVisible }
    }

    /**
     * The fragment currently in the container, or null if none has been added.
     */
    private fun screen(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun `menu opens the chat and log out closes the open shift after a confirmation`() {
        val locator: ServiceLocator = AppHarness.start()
        val activity = AppHarness.launchMain()
        assertEquals(listOf(false, false, false), menuShown(activity))
        AppHarness.show(activity, "operator", "operator1234", OperatorFragment())
        // The returned shift's id is kept so its end time can be read from the database after
        // logout.
        val shift = runBlocking { locator.session.startShift() }
        assertEquals(listOf(true, true, true), menuShown(activity))

        // The menu action is fired directly on the toolbar menu, so the item must be visible for
        // this path to mirror a user tap.
        menu(activity).performIdentifierAction(R.id.action_chat, 0)
        AppHarness.idle()
        assertTrue(screen(activity) is ChatFragment)
        assertEquals(activity.getString(R.string.chat_title), activity.supportActionBar!!.title)

        // Logout does not act at once: it opens an AlertDialog, and only its positive button goes
        // on.
        menu(activity).performIdentifierAction(R.id.action_logout, 0)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Logout finishes asynchronously, so the test polls until the session has no user and only
        // then idles the UI.
        AppHarness.waitFor { locator.session.currentUser == null }
        AppHarness.idle()
        // A non-null endTime on the stored shift shows that confirming logout closed the shift
        // opened above.
        assertNotNull(runBlocking { locator.db.shiftDao().getById(shift.id)!!.endTime })
        assertEquals(listOf(false, false, false), menuShown(activity))
        // With the licence refused, the way back to login ends at the licence gate.
        assertTrue(screen(activity) is ActivationFragment)
    }

    @Test
    fun `back from pushed screens restores the screen below and its title`() {
        AppHarness.start()
        val activity = AppHarness.launchMain()
        val admin = AppHarness.show(activity, "admin", "admin1234", AdminFragment())
        val toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)!!
        // Taps the parts card through view binding on the admin fragment's own view, which pushes
        // the parts screen.
        FragmentAdminBinding.bind(admin.requireView()).cardParts.performClick()
        AppHarness.idle()
        assertEquals("Детали и операции", toolbar.title)
        val parts = screen(activity)!!.requireView().findViewById<RecyclerView>(R.id.partsList)!!
        // The parts list fills asynchronously; the test waits for its single row before tapping
        // it.
        AppHarness.waitFor { parts.childCount == 1 }
        parts.getChildAt(0).performClick()
        AppHarness.idle()
        assertTrue(screen(activity) is OperationsFragment)
        assertEquals("Операции: Втулка", toolbar.title)

        // The toolbar's only ImageButton child is its navigation (up) button; single() throws if
        // there is none or more than one.
        fun back() = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        back()
        AppHarness.idle()
        assertTrue(screen(activity) is PartsFragment)
        assertEquals("Детали и операции", toolbar.title)
        // On a pushed screen the up icon stays after one step back, and it is removed once
        // AdminFragment is shown again (checked below).
        assertNotNull(toolbar.navigationIcon)
        back()
        AppHarness.idle()
        assertTrue(screen(activity) is AdminFragment)
        assertNull(toolbar.navigationIcon)
    }
}
