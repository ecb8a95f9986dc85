/*
 * Holds the screen state for one selected day: its labels, an optional report, and the loading,
 * refresh and sync flags. A new instance starts with loading true and no report.
 */
package com.melretor.cnccontrol.ui.manager

import com.melretor.cnccontrol.domain.ReportData

data class ManagerUiState(
    val dayStart: Long,
    val isToday: Boolean,
    val dateLabel: String,
    val rangeLabel: String,
    val report: ReportData? = null,
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val syncStatus: String = "",
    val syncError: Boolean = false,
)
