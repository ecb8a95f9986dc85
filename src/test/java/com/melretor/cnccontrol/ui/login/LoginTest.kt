/*
 * Robolectric tests of the login screen: password sign-in, field checks and refusals, and the
 * admin PIN dialog opened by a long press on the logo. @Before starts the app and launches the
 * main activity anew for every test. openLogin puts a fresh LoginFragment into the container and
 * binds its view. signIn fills both fields and presses the button, and pinDialog long-presses the
 * logo and returns the dialog with its first TextInputLayout.
 */
package com.melretor.cnccontrol.ui.login

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.databinding.FragmentLoginBinding
import com.melretor.cnccontrol.di.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var locator: ServiceLocator
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        locator = AppHarness.start()
        activity = AppHarness.launchMain()
    }

    /** The login screen put into the container as AppHarness.show does, with nobody signed in. */
    private fun openLogin(): FragmentLoginBinding {
        val screen = LoginFragment()
        activity.openScreen(screen, "test", addToBackStack = false)
        AppHarness.idle()
        // Binding the fragment's view gives the tests typed access to its fields and buttons.
        return FragmentLoginBinding.bind(screen.requireView())
    }

    private fun signIn(b: FragmentLoginBinding, username: String, password: String) {
        b.etLoginUsername.setText(username)
        b.etLoginPassword.setText(password)
        b.btnLoginPassword.performClick()
    }

    private fun shown() = AppHarness.texts(activity.window.decorView)

    private fun pinDialog(b: FragmentLoginBinding): Pair<AlertDialog, TextInputLayout> {
        b.imgLoginLogo.performLongClick()
        AppHarness.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun find(v: View): TextInputLayout? = v as? TextInputLayout
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return dialog to find(dialog.window!!.decorView)!!
    }

    @Test
    fun `username and password sign the user in`() {
        val b = openLogin()
        // Spaces around the username do not stop sign-in as "operator".
        signIn(b, " operator ", "operator1234")
        AppHarness.waitFor { locator.session.currentUser != null }
        assertEquals("operator", locator.session.currentUser!!.username)
        // A successful login also marks the first launch as completed.
        assertTrue(locator.prefs.firstLaunchCompleted)
    }

    @Test
    fun `password login marks empty fields and refuses a wrong password and a disabled account`() {
        val b = openLogin()
        // A username of spaces only counts as empty.
        signIn(b, "  ", "")
        assertEquals("Введите логин", b.tilLoginUsername.error)
        signIn(b, "operator", "")
        // Once a username is given its error clears and only the password error remains.
        assertEquals(listOf(null, "Введите пароль"), listOf(b.tilLoginUsername.error, b.tilLoginPassword.error))

        // A wrong password is reported as a message in the window, not as a field error.
        signIn(b, "operator", "wrong")
        AppHarness.waitFor { shown().contains("Неверный логин или пароль") }
        assertNull(b.tilLoginPassword.error)
        // User 4 is switched off in the directory; the refusal below shows that it is the operator
        // account here.
        runBlocking { locator.directory.setUserActive(4, false) }
        // Waits until the previous attempt has finished and the button is enabled again.
        AppHarness.waitFor { b.btnLoginPassword.isEnabled }
        signIn(b, "operator", "operator1234")
        AppHarness.waitFor { shown().contains("Учётная запись отключена") }
        assertNull(locator.session.currentUser)
    }

    @Test
    fun `a long press on the logo opens the admin PIN login with the default PIN hint until the first login`() {
        val b = openLogin()
        val (dialog, pin) = pinDialog(b)
        // Before any login has happened the dialog shows the default PIN hint.
        assertEquals("PIN по умолчанию 1234", pin.helperText)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // An empty PIN sets a field error and keeps the dialog open.
        assertEquals("Введите PIN", pin.error)
        assertTrue(dialog.isShowing)

        pin.editText!!.setText("9999")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A wrong PIN closes the dialog and reports the error in the window.
        AppHarness.waitFor { shown().contains("Неверный PIN администратора") }
        assertFalse(dialog.isShowing)
        val (again, pinAgain) = pinDialog(b)
        pinAgain.editText!!.setText("1234")
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.waitFor { locator.session.currentUser != null }
        // The correct PIN signs in a user with role "ADMIN".
        assertEquals("ADMIN", locator.session.currentUser!!.role)

        // After a login has happened, a fresh login screen's PIN dialog has no hint.
        assertNull(pinDialog(openLogin()).second.helperText)
    }
}
