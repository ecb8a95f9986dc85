/*
 * Checks the validation in the directory repository. Each bad create throws ValidationException
 * with a specific message and writes nothing. After that, a valid user update, the suggested next
 * badge, a new user who can log in, and ensureOwner taking over an existing login are checked.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.domain.LoginOutcome
import com.melretor.cnccontrol.domain.Role
import com.melretor.cnccontrol.domain.ToolCategory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DirectoryTest {

    /**
     * Returns the ValidationException message, or null when the block completes; any other
     * exception still fails the test.
     */
    private suspend fun refusal(block: suspend () -> Unit): String? =
        try { block(); null } catch (e: ValidationException) { e.message }

    @Test
    fun `directory edits refuse bad names, taken codes and logins and half-given credentials`() = runBlocking {
        val locator = AppHarness.start()
        val dir = locator.directory
        val before = dir.countAll()
        // The messages match the calls below pair by pair. " Ив " is 2 characters after trimming,
        // under the minimum of 3. " SW-USR-0001 " matches a seeded code once trimmed. "admin" is
        // already a login. "iv an" contains a space. A password is given with no login. The
        // password is empty. SW-MCH-0001 is taken. A norm of 0 is refused. "Т" is too short as an
        // operation name. The padded tool code matches SW-PLT-0001. A quantity of -1 is refused.
        assertEquals(
            listOf(
                "ФИО должно содержать минимум 3 символа",
                "Код «SW-USR-0001» уже используется (Сотрудник)",
                "Логин «admin» уже занят",
                "Логин не должен содержать пробелы",
                "Сначала укажите логин",
                "Укажите пароль (минимум 8 символов)",
                "Код «SW-MCH-0001» уже используется (Станок)",
                "Нормативное время должно быть больше нуля",
                "Название операции слишком короткое",
                "Код «SW-PLT-0001» уже используется",
                "Количество не может быть отрицательным",
            ),
            listOf(
                refusal { dir.createUser(" Ив ", Role.OPERATOR, "SW-USR-0005") },
                refusal { dir.createUser("Иван Петров", Role.OPERATOR, " SW-USR-0001 ") },
                refusal { dir.createUser("Иван Петров", Role.OPERATOR, "SW-USR-0005", "admin", "password1") },
                refusal { dir.createUser("Иван Петров", Role.OPERATOR, "SW-USR-0005", "iv an", "password1") },
                refusal { dir.createUser("Иван Петров", Role.OPERATOR, "SW-USR-0005", null, "password1") },
                refusal { dir.createUser("Иван Петров", Role.OPERATOR, "SW-USR-0005", "ivan", "") },
                refusal { dir.createMachine("Станок 2", "SW-MCH-0001") },
                refusal { dir.createPart("Вал", "SW-PRT-0002", 0) },
                refusal { dir.createOperation(1, "Т", 60) },
                refusal { dir.createTool("Пластина", " SW-PLT-0001 ", ToolCategory.INSERT, 5) },
                refusal { dir.createTool("Пластина", "SW-PLT-0002", ToolCategory.INSERT, -1) },
            ),
        )
        // Equal totals before and after show that none of the refused creates left a row behind.
        assertEquals(before, dir.countAll())
        assertEquals(1, dir.operations(1).size)

        assertNull(refusal { dir.updateUser(dir.userById(1)!!.copy(fullName = "Админ Цеха")) })
        // Seeded badges reach SW-USR-0004 (0001 and 0004 are used above), and the suggestion is
        // SW-USR-0005.
        assertEquals("SW-USR-0005", dir.suggestUserBadge())
        dir.createUser("Иван Петров", Role.OPERATOR, dir.suggestUserBadge(), "ivan", "password1")
        assertTrue(locator.session.loginByPassword("ivan", "password1") is LoginOutcome.Success)

        // The owner set up with an existing login takes that account over as admin.
        val owner = dir.ensureOwner("Петров Пётр", "manager", "owner-pass")
        assertEquals(listOf("manager", Role.ADMIN.wire, "Петров Пётр"), listOf(owner.username, owner.role, owner.fullName))
        assertTrue(locator.session.loginByPassword("manager", "owner-pass") is LoginOutcome.Success)
    }
}
