/*
 * Checks the admin dashboard, the PIN change form, and the about screen. open starts a fresh app,
 * launches MainActivity and shows the fragment as admin. It returns the locator too, so tests can
 * check stored prefs. The dashboard test presses back after each card, so every card is clicked
 * from the dashboard.
 */
package com.melretor.cnccontrol.ui.admin

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.ui.manager.ManagerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdminTest {

    private fun open(screen: androidx.fragment.app.Fragment): Pair<MainActivity, ServiceLocator> {
        val locator = AppHarness.start()
        val activity = AppHarness.launchMain()
        AppHarness.show(activity, "admin", "admin1234", screen)
        return activity to locator
    }

    private fun text(activity: MainActivity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    @Test
    fun `dashboard shows counts and sync line, and each card opens its section`() {
        val (activity, _) = open(AdminFragment())
        // Waits for the counts to load; the seed has 4 users and one each of machines, parts and
        // tools.
        AppHarness.waitFor { text(activity, R.id.statUsers) == "4" }
        assertEquals(listOf("1", "1", "1"), listOf(R.id.statMachines, R.id.statParts, R.id.statTools).map { text(activity, it) })
        assertEquals("Администратор Цеха", text(activity, R.id.adminUserName))
        // A fresh start has no cloud configured and no sync yet, so the line shows a dash and the
        // not-configured status.
        assertEquals("Последняя синхронизация: —\nСтатус: облако не настроено", text(activity, R.id.adminSyncStatus))

        val sections = listOf(
            Triple(R.id.cardUsers, "Пользователи и бирки", UsersFragment::class.java),
            Triple(R.id.cardReport, "Отчёт о работе предприятия", ManagerFragment::class.java),
            Triple(R.id.cardMachines, "Станки", MachinesFragment::class.java),
            Triple(R.id.cardParts, "Детали и операции", PartsFragment::class.java),
            Triple(R.id.cardTools, "Пластины на складе", ToolsFragment::class.java),
            Triple(R.id.cardCloud, "Облако и синхронизация", CloudSettingsFragment::class.java),
            Triple(R.id.cardSecurity, "Безопасность", SecurityFragment::class.java),
            Triple(R.id.cardAbout, "О приложении", AboutFragment::class.java),
        )
        // Each card must set the action bar title and put its fragment class into
        // fragment_container; back then returns to the dashboard.
        for ((card, title, screen) in sections) {
            activity.requireViewById<View>(card).performClick()
            AppHarness.idle()
            assertEquals(title, activity.supportActionBar?.title)
            assertTrue(title, screen.isInstance(activity.supportFragmentManager.findFragmentById(R.id.fragment_container)))
            activity.onBackPressedDispatcher.onBackPressed()
            AppHarness.idle()
        }
    }

    @Test
    fun `security changes the admin PIN only when every check passes`() {
        val (activity, locator) = open(SecurityFragment())
        val fields = listOf(R.id.currentPinInput, R.id.newPinInput, R.id.confirmPinInput)
            .map { activity.requireViewById<TextInputLayout>(it).editText!! }
        // Fills all three fields, saves, and advances the main looper 500 ms of virtual time, so
        // the posted message appears before it is looked for.
        fun change(current: String, new: String, confirm: String, message: String) {
            fields.zip(listOf(current, new, confirm)).forEach { (field, value) -> field.setText(value) }
            activity.requireViewById<View>(R.id.savePinButton).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertTrue(message, AppHarness.texts(activity.window.decorView).contains(message))
        }

        // Each case fails one check while the earlier checks pass, so the expected message shows
        // the order of checks. The seeded PIN 1234 must still verify after all of them.
        change("", "5678", "5678", "Введите текущий PIN")
        change("1111", "5678", "5678", "Текущий PIN указан неверно")
        change("1234", "567", "567", "Новый PIN должен содержать минимум 4 символа")
        change("1234", "56a8", "56a8", "PIN может состоять только из цифр")
        change("1234", "5678", "5679", "Повтор нового PIN не совпадает")
        change("1234", "1234", "1234", "Новый PIN совпадает с текущим — выберите другой")
        assertTrue(locator.prefs.verifyAdminPin("1234"))

        // Only a valid change replaces the PIN; afterwards 5678 verifies and 1234 no longer does.
        change("1234", "5678", "5678", "PIN администратора изменён")
        assertTrue(locator.prefs.verifyAdminPin("5678"))
        assertTrue(!locator.prefs.verifyAdminPin("1234"))
    }

    @Test
    fun `about shows version, package, cloud, device, never-synced line and support, and opens the privacy page`() {
        val (activity, locator) = open(AboutFragment())
        val shown = AppHarness.texts(activity.window.decorView)
        // The shown build and device name must match what the app reports; the device line reads
        // the name from prefs.
        listOf(
            "Версия 1.0.3 (сборка 4)", "com.melretor.cnccontrol", "Облако: https://cnc-cloud.example",
            "Устройство: ${locator.prefs.deviceName}", "Последняя синхронизация: —", "Поддержка: support@cnc-cloud.example",
        ).forEach { assertTrue("$it in $shown", shown.contains(it)) }

        activity.requireViewById<View>(R.id.aboutPrivacyButton).performClick()
        // The privacy button starts an ACTION_VIEW intent for the privacy page URI.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://privacy-host.example/privacy.html"), intent.data)
    }
}
