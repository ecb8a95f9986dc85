/*
 * Builds a report for a time range from the database: work sessions, setups and tool wear limited
 * to from..to, plus the whole tool stock. Work sessions feed the totals, the averages and the
 * deviation from standard time, and are grouped by operator, machine and part label. Each record
 * becomes a display row, with a "#id" label where a name is missing.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.data.local.AppDatabase
import com.melretor.cnccontrol.data.local.ToolWearWithNames
import com.melretor.cnccontrol.data.local.WorkWithNames
import com.melretor.cnccontrol.domain.BreakdownRow
import com.melretor.cnccontrol.domain.ReportData
import com.melretor.cnccontrol.domain.SetupRowUi
import com.melretor.cnccontrol.domain.ToolStockRow
import com.melretor.cnccontrol.domain.ToolWearRowUi
import com.melretor.cnccontrol.domain.WorkRowUi

class ReportRepository(private val db: AppDatabase) {

    suspend fun build(from: Long, to: Long): ReportData {
        val works = db.workDao().withNamesBetween(from, to)
        val setups = db.setupDao().withNamesBetween(from, to)
        val wear = db.toolWearDao().withNamesBetween(from, to)
        // Unlike the three queries above, this one takes no range, so the stock section lists
        // every tool.
        val tools = db.toolDao().getAll()

        val totalQty = works.sumOf { it.quantity ?: 0 }
        val totalSec = works.sumOf { it.workSeconds() }
        // Standard time is per part, so each session adds quantity times standard, and a null
        // counts as zero.
        val totalStdSec = works.sumOf { (it.quantity ?: 0).toLong() * (it.standardSeconds ?: 0).toLong() }
        // Integer division, and zero when no parts were made; e.g. 3 parts in 200 s average 66 s,
        // and against a 60 s standard the deviation is (6*100)/60 = 10.
        val avgSeconds = if (totalQty > 0) totalSec / totalQty else 0L
        val avgStandardSeconds = if (totalQty > 0) totalStdSec / totalQty else 0L
        // Deviation of the average time per part from the standard time, in percent
        val deviationPercent = if (avgStandardSeconds > 0) (((avgSeconds - avgStandardSeconds) * 100) / avgStandardSeconds).toInt() else 0

        val totalSessions = works.size
        val totalSetups = setups.size
        val totalWearQty = wear.sumOf { it.quantity }

        val byOperator = groupWorks(works) { it.operatorName ?: "Сотрудник #${it.operatorId}" }
        val byMachine = groupWorks(works) { it.machineName ?: "Станок #${it.machineId}" }
        val byPart = groupWorks(works) { it.partName ?: "Деталь #${it.partId}" }
        val workRows = works.map { it.toWorkRow() }
        val setupRows = setups.map { s ->
            SetupRowUi(
                s.id,
                s.setupUserName ?: "Сотрудник #${s.setupUserId}",
                s.machineName ?: "Станок #${s.machineId}",
                s.partName ?: "Деталь #${s.partId}",
                s.operationName,
                s.standardSeconds,
                s.createdAt,
            )
        }
        val wearRows = wear.map { it.toUi() }
        val toolRows = tools.map { ToolStockRow(it.id, it.name, it.code, it.category, it.stockQuantity, it.wornQuantity) }

        return ReportData(
            from,
            to,
            totalQty,
            totalSec,
            totalSessions,
            totalSetups,
            totalWearQty,
            avgSeconds,
            totalStdSec,
            deviationPercent,
            byOperator,
            byMachine,
            byPart,
            workRows,
            setupRows,
            wearRows,
            toolRows,
        )
    }

    /**
     * With no end time the session counts as zero; milliseconds truncate to whole seconds (start
     * 1000, end 62500 gives 61), and a negative span clamps to zero.
     */
    private fun WorkWithNames.workSeconds(): Long = ((endTime?.let { (it - startTime) / 1000 } ?: 0L)).coerceAtLeast(0L)

    /**
     * An open session shows its start as its end, so its row has zero duration.
     */
    private fun WorkWithNames.toWorkRow(): WorkRowUi = WorkRowUi(
        id,
        operatorName ?: "Сотрудник #$operatorId",
        machineName ?: "Станок #$machineId",
        partName ?: "Деталь #$partId",
        operationName,
        startTime,
        endTime ?: startTime,
        quantity ?: 0,
        standardSeconds ?: 0,
        workSeconds(),
    )

    /**
     * Works are grouped by label text, so different ids with the same name share one row, whose id
     * is the first work's id; rows sort by quantity, then by seconds, both descending.
     */
    private fun groupWorks(works: List<WorkWithNames>, label: (WorkWithNames) -> String): List<BreakdownRow> =
        works.groupBy(label).map { (name, rows) ->
            BreakdownRow(
                rows.first().id,
                name,
                rows.sumOf { it.quantity ?: 0 },
                rows.sumOf { it.workSeconds() },
                rows.size,
            )
        }.sortedWith(compareByDescending<BreakdownRow> { it.quantity }.thenByDescending { it.seconds })

    private fun ToolWearWithNames.toUi() = ToolWearRowUi(
        id,
        toolName ?: "Пластина #$toolId",
        userName ?: "Сотрудник #$userId",
        quantity,
        comment,
        createdAt,
    )
}
