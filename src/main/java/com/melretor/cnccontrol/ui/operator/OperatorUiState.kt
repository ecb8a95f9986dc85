/*
 * Immutable state of the operator screen. Every field has a default, so OperatorUiState() is a
 * valid starting state. All fields are val, so updates are made through copy.
 */
package com.melretor.cnccontrol.ui.operator

import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.data.local.ToolEntity
import com.melretor.cnccontrol.data.local.WorkEntity
import com.melretor.cnccontrol.data.local.WorkWithNames

/**
 * Null selections and empty lists mean nothing is chosen or loaded yet; operatorName shows a dash
 * until it is set.
 */
data class OperatorUiState(
    val operatorName: String = "—",
    val shiftStart: Long? = null,
    val machine: MachineEntity? = null,
    val part: PartEntity? = null,
    val operation: PartOperationEntity? = null,
    val activeWork: WorkEntity? = null,
    val worksToday: List<WorkWithNames> = emptyList(),
    val tools: List<ToolEntity> = emptyList(),
    val busy: Boolean = false,
    val ready: Boolean = false,
)
