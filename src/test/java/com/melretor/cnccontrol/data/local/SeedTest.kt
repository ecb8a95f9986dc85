/*
 * Checks that seedIfEmpty returns false on a database that already has rows. It then restarts the
 * locator to check that a duplicated part operation is merged away, while a differently named one,
 * a changed tool stock and a renamed user survive.
 */
package com.melretor.cnccontrol.data.local

import com.melretor.cnccontrol.AppHarness
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SeedTest {

    @Test
    fun `the seed fills an empty database only and a restart collapses duplicate part operations`() = runBlocking {
        val locator = AppHarness.start()
        val db = locator.db
        assertEquals(4, db.userDao().count())
        val op = db.partOperationDao().getById(1)!!
        // Id 7 copies operation 1 field for field, so it is a duplicate; id 8 differs by name and
        // must be kept, giving ids [1, 8].
        db.partOperationDao().upsert(op.copy(id = 7))
        db.partOperationDao().upsert(op.copy(id = 8, name = "Фрезерная"))
        db.toolDao().updateStock(1, 7, 43, 0)
        db.userDao().upsert(db.userDao().getById(4)!!.copy(fullName = "Иванов"))

        assertFalse(SeedImporter(db, AppHarness.app).seedIfEmpty())
        locator.start()
        // locator.start works in the background, so the test polls until only two operations are
        // left.
        AppHarness.waitFor { runBlocking { db.partOperationDao().getAll().size } == 2 }
        assertEquals(listOf(1L, 8L), db.partOperationDao().getByPart(1).map { it.id })
        assertEquals(7, db.toolDao().getById(1)!!.stockQuantity)
        assertEquals("Иванов", db.userDao().getById(4)!!.fullName)
    }
}
