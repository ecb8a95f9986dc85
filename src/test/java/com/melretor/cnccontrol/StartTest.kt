/*
 * Checks a first start: on an empty database, the harness seeds users with four roles and one
 * machine, one part operation and one tool. With no usable licence, the activation screen and its
 * "not activated" text are shown.
 */
package com.melretor.cnccontrol

import com.melretor.cnccontrol.ui.activation.ActivationFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun `start seeds the empty database and shows activation while no licence is usable`() {
        val locator = AppHarness.start()
        val activity = AppHarness.launchMain()

        runBlocking {
            // Roles are compared as a set, so order and duplicates among the seeded users do not
            // matter.
            assertEquals(setOf("ADMIN", "MANAGER", "SETUP", "OPERATOR"), locator.db.userDao().getAll().map { it.role }.toSet())
            assertEquals(1, locator.db.machineDao().getAll().size)
            assertEquals(1, locator.db.partOperationDao().getAll().size)
            assertEquals(1, locator.db.toolDao().getAll().size)
        }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ActivationFragment)
        assertTrue(AppHarness.texts(activity.window.decorView).contains("Приложение не активировано"))
    }
}
