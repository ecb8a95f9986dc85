/*
 * Inserts works, a setup and a tool-wear record at set times on today's date. It then checks the
 * day report built for that day's range: totals, average against the norm, per-operator and
 * per-machine rows, and tool stock.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.data.local.SetupEntity
import com.melretor.cnccontrol.data.local.ToolWearEntity
import com.melretor.cnccontrol.data.local.WorkEntity
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportTest {

    @Test
    fun `the day report sums the day's works and sets the average time against the norm`() = runBlocking {
        val locator = AppHarness.start()
        val day = Formats.startOfDay(System.currentTimeMillis())
        val hour = 3_600_000L
        // The work is always on machine 1, part 1 and operation "Токарная 1", with the end equal
        // to the start plus the given seconds.
        fun work(id: Long, user: Long, start: Long, seconds: Long, qty: Int) =
            WorkEntity(id, user, 1, 1, "Токарная 1", 1, start, start + seconds * 1000, qty)
        // Works 1–3 fall today: 2+3+1 = 6 parts and 1200+2100+660 = 3960 s, so the average is
        // 3960/6 = 660 s. Work 4 starts an hour before midnight and is left out.
        listOf(
            work(1, 4, day + hour, 1200, 2),
            work(2, 4, day + 2 * hour, 2100, 3),
            work(3, 3, day + 3 * hour, 660, 1),
            work(4, 4, day - hour, 5000, 9),
        ).forEach { locator.db.workDao().insert(it) }
        locator.db.setupDao().insert(SetupEntity(1, 3, 1, 1, "Токарная 1", 1, 900, day + hour))
        locator.db.toolWearDao().insert(ToolWearEntity(1, 1, 2, 4, 1, null, day + hour))

        val report = locator.report.build(day, Formats.endOfDay(day))
        assertEquals(6, report.totalQuantity)
        assertEquals(3960L, report.totalWorkSeconds)
        assertEquals(660L, report.avgSecondsPerPart)
        // 3600 s of norm for 6 parts means 600 s per part; (660 − 600)/600 gives a deviation of 10
        // %.
        assertEquals(3600L, report.totalStandardSeconds)
        assertEquals(10, report.deviationPercent)
        assertEquals(listOf(3, 1, 2), listOf(report.completedWorks, report.setupsCount, report.toolWearQuantity))
        // User 4 has works 1 and 2: 5 parts and 3300 s. User 3 has work 3: 1 part and 660 s.
        assertEquals(
            listOf(Triple("Оператор Цеха", 5, 3300L), Triple("Наладчик Цеха", 1, 660L)),
            report.byOperator.map { Triple(it.label, it.quantity, it.seconds) },
        )
        assertEquals(listOf(6), report.byMachine.map { it.quantity })
        // The wear record was inserted directly, not through finishing a work, so the tool's stock
        // is still 50.
        assertEquals(50, report.tools.single().stockQuantity)
    }
}
