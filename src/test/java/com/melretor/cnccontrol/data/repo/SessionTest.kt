/*
 * Checks SessionRepository logins by password, admin PIN and badge, including how wrong secrets,
 * unknown codes and disabled accounts are refused. It also follows a shift: started once, returned
 * at a repeated login, closed by closeShift and by logout. Each test uses a fresh harness, so the
 * seeded users and default PIN apply.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.domain.LoginOutcome
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * Maps an outcome to the username on success or the message on error, so one assertEquals
     * checks either case.
     */
    private fun LoginOutcome.who(): String = when (this) {
        is LoginOutcome.Success -> user.username.orEmpty()
        is LoginOutcome.Error -> message
    }

    /**
     * Builds a dot-separated token whose middle part is the JSON in unpadded URL-safe Base64, with
     * a fixed last part.
     */
    private fun token(json: String) =
        "SEDQR1." + Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray()) + ".sig"

    @Test
    fun `password and admin PIN logins accept the right secret and refuse wrong ones and disabled accounts`() = runBlocking {
        val locator = AppHarness.start()
        val session = locator.session
        // The username is trimmed before lookup, while an extra character in the password is
        // refused.
        assertEquals("operator", session.loginByPassword(" operator ", "operator1234").who())
        assertEquals("Неверный логин или пароль", session.loginByPassword("operator", "operator12345").who())
        assertEquals("Введите логин и пароль", session.loginByPassword("operator", "").who())
        assertEquals("Пользователь с логином «nobody» не найден", session.loginByPassword("nobody", "x").who())

        assertEquals("admin", session.loginByAdminPin("1234").who())
        assertEquals("Неверный PIN администратора", session.loginByAdminPin("0000").who())
        // Once the PIN changes, the old PIN 1234 is refused and only 5678 works.
        session.setAdminPin("5678")
        assertEquals("Неверный PIN администратора", session.loginByAdminPin("1234").who())
        assertEquals("admin", session.loginByAdminPin("5678").who())

        locator.directory.setUserActive(4, false)
        assertEquals("Учётная запись отключена", session.loginByPassword("operator", "operator1234").who())
        // The failed login did not replace the current user, who is still the admin from the last
        // PIN login.
        assertEquals("admin", session.currentUser?.username)
    }

    @Test
    fun `badge login reads plain codes, MELRETOR forms and SEDQR1 tokens of active users`() = runBlocking {
        val locator = AppHarness.start()
        val session = locator.session
        // A padded plain code, a lowercase prefixed form and tokens with "code" or "slug" all
        // resolve to seeded users.
        assertEquals("operator", session.loginByBadge(" SW-USR-0004 ").who())
        assertEquals("manager", session.loginByBadge("melretor:USER:SW-USR-0002").who())
        assertEquals("setup", session.loginByBadge(token("""{"type":"USER","code":"SW-USR-0003"}""")).who())
        assertEquals("admin", session.loginByBadge(token("""{"type":"USER","slug":"SW-USR-0001"}""")).who())
        assertEquals(
            "Бирка «SW-USR-0099» не найдена. Обратитесь к администратору.",
            session.loginByBadge("MELRETOR:USER:SW-USR-0099").who(),
        )
        // A disabled user's badge is reported as not found, with the same message as an unknown
        // code.
        locator.directory.setUserActive(4, false)
        assertEquals(
            "Бирка «SW-USR-0004» не найдена. Обратитесь к администратору.",
            session.loginByBadge("SW-USR-0004").who(),
        )
    }

    @Test
    fun `a shift opens once, is picked up again at login and is closed by end of shift or logout`() = runBlocking {
        val locator = AppHarness.start()
        val session = locator.session
        session.loginByPassword("operator", "operator1234")
        // Values are trimmed, and a blank comment is stored as null.
        val shift = session.startShift(" 5 ", "норма", " ")
        assertEquals(listOf("5", "норма", null), listOf(shift.coolantConcentration, shift.oilLevel, shift.comment))
        // A second start while the shift is open returns the same shift instead of a new one.
        assertEquals(shift.id, session.startShift("7", null, null).id)

        val again = session.loginByPassword("operator", "operator1234") as LoginOutcome.Success
        assertEquals(shift.id, again.shiftId)
        session.closeShift()
        // After closeShift the active id is 0 and the operator has no open shift.
        assertEquals(0L, session.activeShiftId)
        assertNull(locator.work.openShift(4))

        session.startShift()
        session.logout()
        assertNull(session.currentUser)
        // Both shifts, the one closed by closeShift and the one closed by logout, have an end
        // time.
        assertEquals(listOf(true, true), locator.db.shiftDao().getAll().map { it.endTime != null })
    }
}
