package com.melretor.cnccontrol.domain

/**
 * Отчёт за период [from]..[to]: итоги, разбивки и строки списков. Остатки [tools] не зависят
 * от периода.
 */
data class ReportData(
    val from: Long,
    val to: Long,
    val totalQuantity: Int,
    val totalWorkSeconds: Long,
    val completedWorks: Int,
    val setupsCount: Int,
    val toolWearQuantity: Int,
    val avgSecondsPerPart: Long,
    val totalStandardSeconds: Long,
    val deviationPercent: Int,
    val byOperator: List<BreakdownRow>,
    val byMachine: List<BreakdownRow>,
    val byPart: List<BreakdownRow>,
    val works: List<WorkRowUi>,
    val setups: List<SetupRowUi>,
    val toolWear: List<ToolWearRowUi>,
    val tools: List<ToolStockRow>,
) {
    /** За период нет ни работ, ни наладок, ни износа; остатки склада не считаются. */
    val isEmpty: Boolean get() = works.isEmpty() && setups.isEmpty() && toolWear.isEmpty()
}
