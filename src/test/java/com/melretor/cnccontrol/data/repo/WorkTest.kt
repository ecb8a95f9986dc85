/*
 * Checks WorkRepository. A work or setup is refused until the user has an open shift, and only one
 * work can run at a time. Finishing a work writes worn inserts off the tool stock; a finish that
 * asks for more inserts than are in stock is refused before anything changes. A saved setup is
 * listed for the day with its names, norm and shift.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkTest {

    /**
     * Returns the ValidationException message, or null if the block completes; any other exception
     * still fails the test.
     */
    private suspend fun refusal(block: suspend () -> Unit): String? =
        try { block(); null } catch (e: ValidationException) { e.message }

    @Test
    fun `work needs a shift, runs once at a time and its finish writes off inserts from stock`() = runBlocking {
        val locator = AppHarness.start()
        val (session, work, db) = Triple(locator.session, locator.work, locator.db)
        session.loginByPassword("operator", "operator1234")
        val user = session.currentUser!!
        val machine = db.machineDao().getById(1)!!
        val part = db.partDao().getById(1)!!
        assertEquals("Сначала начните смену", refusal { work.startWork(user, machine, part, "Токарная 1") })

        val shift = session.startShift()
        // The work is tied to the shift that is open right now.
        val running = work.startWork(user, machine, part, "Токарная 1")
        assertEquals(shift.id, running.shiftId)
        assertTrue(refusal { work.startWork(user, machine, part, "Токарная 1") }!!.startsWith("У вас уже есть"))

        // 51 worn inserts exceed the 50 in stock, so the finish is refused; the work stays active
        // and the stock is still 50.
        assertEquals("На складе только 50 шт. «Пластина CNMG»", refusal { work.finishWork(running.id, 3, 1, 51) })
        assertNotNull(work.activeWork(user.id))
        assertEquals(50, db.toolDao().getById(1)!!.stockQuantity)

        // Finishes with 3 parts and 2 inserts of tool 1 worn: the stock goes from 50 to 48, the
        // worn count from 0 to 2, and the blank comment becomes the default wear text.
        val outcome = work.finishWork(running.id, 3, 1, 2, " ")
        assertTrue(outcome.toolWearRecorded)
        assertNull(work.activeWork(user.id))
        assertEquals(listOf(48, 2), db.toolDao().getById(1)!!.let { listOf(it.stockQuantity, it.wornQuantity) })
        assertEquals(listOf(2 to "Износ при обработке"), db.toolWearDao().getAll().map { it.quantity to it.comment })
        val day = Formats.startOfDay(System.currentTimeMillis())
        // Only the finished work of 3 parts is listed for today.
        assertEquals(listOf(3), work.worksForUser(user.id, day, Formats.endOfDay(day)).map { it.quantity })
        // Finishing the same work a second time is refused.
        assertEquals("Эта обработка уже завершена", refusal { work.finishWork(running.id, 1) })
    }

    @Test
    fun `a setup is saved in the open shift with its norm and listed for the day`() = runBlocking {
        val locator = AppHarness.start()
        val (session, work, db) = Triple(locator.session, locator.work, locator.db)
        session.loginByPassword("setup", "setup1234")
        val user = session.currentUser!!
        val machine = db.machineDao().getById(1)!!
        val part = db.partDao().getById(1)!!
        // The checks run in order: no shift first, then a norm of 0, then a blank operation name.
        assertEquals("Сначала начните смену", refusal { work.saveSetup(user, machine, part, "Токарная 1", 900) })
        val shift = session.startShift()
        assertEquals("Нормативное время должно быть больше нуля", refusal { work.saveSetup(user, machine, part, "Токарная 1", 0) })
        assertEquals("Выберите операцию", refusal { work.saveSetup(user, machine, part, " ", 900) })

        // The operation name is trimmed before it is saved.
        work.saveSetup(user, machine, part, " Токарная 1 ", 900)
        val day = Formats.startOfDay(System.currentTimeMillis())
        // The saved setup carries the user's, machine's and part's names, the operation, the 900 s
        // norm and the open shift's id.
        val saved = work.recentSetupsForUser(user.id, day, Formats.endOfDay(day)).single()
        assertEquals(
            listOf<Any?>("Наладчик Цеха", "Токарный станок 1", "Втулка", "Токарная 1", 900, shift.id),
            listOf(saved.setupUserName, saved.machineName, saved.partName, saved.operationName, saved.standardSeconds, saved.shiftId),
        )
    }
}
