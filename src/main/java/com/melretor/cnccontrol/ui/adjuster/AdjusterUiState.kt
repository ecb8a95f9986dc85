package com.melretor.cnccontrol.ui.adjuster

import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.data.local.SetupWithNames
import com.melretor.cnccontrol.data.local.ToolEntity

/**
 * Holds the adjuster screen's state, starting from defaults: a dash for the name, no shift start,
 * no machine, part or operation selected, empty setup and tool lists, and both busy and ready
 * false.
 */
data class AdjusterUiState(
    val adjusterName: String = "—",
    val shiftStart: Long? = null,
    val machine: MachineEntity? = null,
    val part: PartEntity? = null,
    val operation: PartOperationEntity? = null,
    val setups: List<SetupWithNames> = emptyList(),
    val tools: List<ToolEntity> = emptyList(),
    val busy: Boolean = false,
    val ready: Boolean = false,
)
