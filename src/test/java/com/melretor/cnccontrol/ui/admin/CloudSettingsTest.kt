/*
 * Robolectric tests that drive the Cloud settings screen and the main menu's sync action against a
 * local CloudStub server, checking the messages that appear in the window and the values kept in
 * prefs. Each test starts the app through AppHarness and shows a screen signed in as admin.
 * saveSettings opens the settings dialog by clicking the status view, types URL, login and
 * password into the dialog's EditTexts in layout order, sets its single switch and presses the
 * positive button. awaitText polls until a message is anywhere in the window, so each click runs
 * only after the previous asynchronous result has arrived.
 */
package com.melretor.cnccontrol.ui.admin

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.materialswitch.MaterialSwitch
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.CloudStub
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.repo.SyncState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CloudSettingsTest {

    @Test
    fun `cloud set up on the Cloud screen tests the connection, syncs and shows the revision`() = CloudStub().use { stub ->
        val locator = AppHarness.start()
        val activity = AppHarness.launchMain()
        val screen = AppHarness.show(activity, "admin", "admin1234", CloudSettingsFragment()).requireView()

        // Valid stub credentials with sync on; the save message must show before hasCloudConfig is
        // checked, since saving finishes asynchronously.
        saveSettings(screen, stub.url, stub.login, stub.password, on = true)
        awaitText(activity, "Настройки облака сохранены")
        assertTrue(locator.prefs.hasCloudConfig())
        screen.requireViewById<View>(R.id.cloudTestButton).performClick()
        awaitText(activity, "Подключение к облаку установлено")
        screen.requireViewById<View>(R.id.cloudSyncButton).performClick()
        // The first successful sync against a fresh stub yields revision 1, which must match both
        // the status text and prefs.cloudRevision.
        awaitText(activity, "Синхронизация выполнена, revision 1")

        val status = screen.requireViewById<TextView>(R.id.cloudStatus).text.toString()
        assertTrue(status, status.contains("Версия снимка (revision): 1\nСтатус: успешно: "))
        assertEquals(1L, locator.prefs.cloudRevision)
        // Reopening the dialog must refill the fields from storage in the order URL, login,
        // password, and the switch must still be on.
        val reopened = openSettings(screen)
        assertEquals(listOf(stub.url, stub.login, stub.password), reopened.all(EditText::class.java).map { it.text.toString() })
        assertTrue(reopened.all(MaterialSwitch::class.java).single().isChecked)
    }

    @Test
    fun `the Cloud screen refuses incomplete settings, reports a failed connection and a sync while off`() = CloudStub().use { stub ->
        val locator = AppHarness.start()
        val activity = AppHarness.launchMain()
        val screen = AppHarness.show(activity, "admin", "admin1234", CloudSettingsFragment()).requireView()

        saveSettings(screen, "127.0.0.1", stub.login, stub.password, on = true)
        awaitText(activity, "Адрес сервиса должен начинаться с http:// или https://")
        saveSettings(screen, stub.url, " ", stub.password, on = true)
        awaitText(activity, "Для включения синхронизации заполните адрес, логин и пароль")
        // Neither refused save may turn sync on.
        assertFalse(locator.prefs.cloudEnabled)

        // A wrong password still saves, because saving does not contact the server; only the
        // connection test below fails.
        saveSettings(screen, stub.url, stub.login, "wrong-password", on = true)
        awaitText(activity, "Настройки облака сохранены")
        screen.requireViewById<View>(R.id.cloudTestButton).performClick()
        awaitText(activity, "Не удалось подключиться к облаку. Проверьте адрес и учётные данные.")

        // All fields empty with sync off is accepted, after which a sync attempt reports the cloud
        // as not configured.
        saveSettings(screen, "", "", "", on = false)
        screen.requireViewById<View>(R.id.cloudSyncButton).performClick()
        awaitText(activity, "Облако не настроено или синхронизация отключена")
        assertTrue(screen.requireViewById<TextView>(R.id.cloudStatus).text.endsWith("Статус: облако не настроено"))
    }

    @Test
    fun `sync now from the menu shows the revision, the error or that the cloud is off`() = CloudStub().use { stub ->
        val locator = AppHarness.start(stub.url)
        val activity = AppHarness.launchMain()
        AppHarness.show(activity, "admin", "admin1234", AdminFragment())
        AppHarness.waitFor { locator.sync.state.value is SyncState.Success }

        shadowOf(activity).clickMenuItem(R.id.action_sync)
        awaitText(activity, "Синхронизировано, revision 2")
        // A wrong password alone is not enough: clearing the stored session forces a fresh login,
        // which the stub rejects.
        locator.prefs.cloudPassword = "wrong-password"
        locator.prefs.clearCloudSession()
        shadowOf(activity).clickMenuItem(R.id.action_sync)
        awaitText(activity, "Неверный логин или пароль сервисной учётной записи Cloud.ru")
        locator.prefs.cloudEnabled = false
        shadowOf(activity).clickMenuItem(R.id.action_sync)
        awaitText(activity, "Облако не настроено. Откройте Администрирование → Облако.")
        // Neither failed attempt changed the revision, so it is still the 2 from the successful
        // menu sync.
        assertEquals(2L, locator.prefs.cloudRevision)
    }

    /**
     * Clicking the status view opens the settings dialog; idling lets it show before the latest
     * dialog's decor view is returned.
     */
    private fun openSettings(screen: View): View {
        screen.requireViewById<View>(R.id.cloudStatus).performClick()
        AppHarness.idle()
        return (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView
    }

    private fun saveSettings(screen: View, url: String, login: String, password: String, on: Boolean) {
        val form = openSettings(screen)
        // zip pairs the EditTexts in traversal order with url, login and password, so any field
        // after the third would be left untouched.
        form.all(EditText::class.java).zip(listOf(url, login, password)).forEach { (field, value) -> field.setText(value) }
        form.all(MaterialSwitch::class.java).single().isChecked = on
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHarness.idle()
    }

    private fun awaitText(activity: MainActivity, text: String) =
        AppHarness.waitFor { AppHarness.texts(activity.window.decorView).contains(text) }

    /**
     * Depth-first, parent before children; a view that matches is returned on its own and its
     * children are not searched.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).all(type) }
        else -> emptyList()
    }
}
