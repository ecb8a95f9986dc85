/*
 * Exercises the activation screen MainActivity shows while no licence is usable: owner onboarding,
 * employee activation, the minute refresh loop, and leaving during a request. Tests fill the five
 * EditTexts through fill, press one of the two activate buttons, and read tvActivationStatus
 * through awaitStatus. Against CloudStub every activation request ends with the refusal text. So
 * after each request, the tests check that the licence stays unusable and ActivationFragment stays
 * in fragment_container.
 */
package com.melretor.cnccontrol.ui.activation

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.CloudStub
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.repo.SyncState
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivationTest {

    /**
     * Exact status line expected whenever CloudStub answers an activation request.
     */
    private val refusal = "Облако вернуло HTTP 403: Лицензии этим сервером не выдаются: это локальная замена облака"

    @Test
    fun `owner onboarding shows the server's refusal and the licence stays unusable`() = CloudStub().use { stub ->
        val locator = AppHarness.start(stub.url)
        val activity = AppHarness.launchMain()
        // Values go in field order: key, company, owner name, login, password.
        fill(activity, "KEY-2024-0001", "ООО Токарь", "Иванов Иван", "owner", "owner-pass")
        activity.requireViewById<View>(R.id.btnActivate).performClick()

        assertEquals(refusal, awaitStatus(activity))
        assertFalse(locator.license.currentState().canUseApp)
        // A refused activation must not create the local owner account.
        assertNull(runBlocking { locator.db.userDao().findByUsername("owner") })
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivationFragment)
    }

    @Test
    fun `owner onboarding checks its fields in order before asking the server`() = CloudStub().use { stub ->
        AppHarness.start(stub.url)
        val activity = AppHarness.launchMain()
        val status = activity.requireViewById<TextView>(R.id.tvActivationStatus)
        // Each case breaks exactly one field and keeps the fields before it valid, so the message
        // shows which check ran first. For example, the second case passes the key and fails on
        // the company " О ".
        listOf(
            listOf("  1234567  ", "ООО Токарь", "Иванов Иван", "owner", "owner-pass") to "Введите ключ активации из письма/договора",
            listOf("KEY-2024-0001", " О ", "Иванов Иван", "owner", "owner-pass") to "Введите название компании",
            listOf("KEY-2024-0001", "ООО Токарь", "Ив", "owner", "owner-pass") to "Введите ФИО владельца",
            listOf("KEY-2024-0001", "ООО Токарь", "Иванов Иван", "ow ", "owner-pass") to "Логин владельца — минимум 3 символа",
            listOf("KEY-2024-0001", "ООО Токарь", "Иванов Иван", "owner", "1234567") to "Пароль владельца — минимум 8 символов",
        ).forEach { (values, message) ->
            fill(activity, *values.toTypedArray())
            activity.requireViewById<View>(R.id.btnActivate).performClick()
            AppHarness.idle()
            assertEquals(message, status.text.toString())
            // The progress bar staying GONE shows the form refused the input locally, before any
            // request was made.
            assertEquals(View.GONE, activity.requireViewById<View>(R.id.progressActivate).visibility)
        }
    }

    @Test
    fun `employee activation needs a key and shows the server's refusal`() = CloudStub().use { stub ->
        val locator = AppHarness.start(stub.url)
        val activity = AppHarness.launchMain()
        // fill zips values with the field list, so a single value sets only etLicenseKey and
        // leaves the other fields untouched.
        fill(activity, "short")
        activity.requireViewById<View>(R.id.btnActivateEmployee).performClick()
        assertEquals("Введите ключ компании, который выдал предприниматель", awaitStatus(activity))

        fill(activity, "KEY-2024-0001")
        activity.requireViewById<View>(R.id.btnActivateEmployee).performClick()
        assertEquals(refusal, awaitStatus(activity))
        assertFalse(locator.license.currentState().canUseApp)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivationFragment)
    }

    @Test
    fun `the minute loop keeps the activation screen and requests no sync while unlicensed`() = CloudStub().use { stub ->
        val locator = AppHarness.start()
        locator.prefs.cloudUrl = stub.url
        locator.prefs.cloudLogin = stub.login
        locator.prefs.cloudPassword = stub.password
        locator.prefs.cloudEnabled = true
        val activity = AppHarness.launchMain()

        // Each round advances virtual time by 61 s, crossing one minute of the app's loop, then
        // waits for that minute's work to finish.
        repeat(3) {
            val looper = shadowOf(Looper.getMainLooper())
            looper.idleFor(Duration.ofSeconds(61))
            // The minute's licence refresh has ended once the loop waits for the next minute.
            AppHarness.waitFor { looper.lastScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() + 50_000 }
        }
        // A real-time pause lets any background request started in the last round reach the stub
        // before the checks run.
        Thread.sleep(500)
        AppHarness.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivationFragment)
        assertEquals(SyncState.Disabled, locator.sync.state.value)
        // A snapshot revision of 0 on the stub shows that no sync ever sent data.
        assertEquals(0L, runBlocking { locator.api.fetchSnapshot() }.revision)
    }

    @Test
    fun `leaving the screen while the activation request runs does not crash the app`() = ServerSocket(0).use { server ->
        val locator = AppHarness.start()
        val activity = AppHarness.launchMain()
        locator.prefs.cloudUrl = "http://127.0.0.1:${server.localPort}"
        val crashes = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // An exception on a background thread would otherwise be lost; collecting them lets the
        // test assert there were none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            fill(activity, "KEY-2024-0001", "ООО Токарь", "Иванов Иван", "owner", "owner-pass")
            activity.requireViewById<View>(R.id.btnActivate).performClick()
            // Makes accept throw after 10 s instead of hanging if the click sends no request.
            server.soTimeout = 10_000
            server.accept().use { request ->
                activity.finish()
                AppHarness.launched!!.pause().stop().destroy()
                request.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".toByteArray())
                Thread.sleep(500)
                AppHarness.idle()
            }
        } finally {
            // Restores the previous handler even on failure so later tests keep default crash
            // handling.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /**
     * Extra values beyond five are ignored by zip; fewer values leave the remaining fields as they
     * were.
     */
    private fun fill(activity: MainActivity, vararg values: String) =
        listOf(R.id.etLicenseKey, R.id.etCompany, R.id.etOwnerName, R.id.etOwnerLogin, R.id.etOwnerPassword)
            .zip(values).forEach { (id, value) -> activity.requireViewById<EditText>(id).setText(value) }

    /** The status text once no request runs. */
    private fun awaitStatus(activity: MainActivity): String {
        val status = activity.requireViewById<TextView>(R.id.tvActivationStatus)
        // Employee activation also waits on btnActivate, so that button must be disabled while
        // either request runs for this wait to hold.
        AppHarness.waitFor { status.visibility == View.VISIBLE && activity.requireViewById<View>(R.id.btnActivate).isEnabled }
        return status.text.toString()
    }
}
