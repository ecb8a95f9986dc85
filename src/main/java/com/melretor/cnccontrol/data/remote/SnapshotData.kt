/*
 * Bundles the stored lists of users, machines, parts, operations, tools, shifts, setups, works and
 * tool wear into one value, with each list defaulting to empty so a caller can fill only some of
 * them.
 */
package com.melretor.cnccontrol.data.remote

import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.data.local.SetupEntity
import com.melretor.cnccontrol.data.local.ShiftEntity
import com.melretor.cnccontrol.data.local.ToolEntity
import com.melretor.cnccontrol.data.local.ToolWearEntity
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.data.local.WorkEntity

/**
 * Полный набор данных для пакетного снимка.
 */
data class SnapshotData(
    val users: List<UserEntity> = emptyList(),
    val machines: List<MachineEntity> = emptyList(),
    val parts: List<PartEntity> = emptyList(),
    val partOperations: List<PartOperationEntity> = emptyList(),
    val tools: List<ToolEntity> = emptyList(),
    val shifts: List<ShiftEntity> = emptyList(),
    val setups: List<SetupEntity> = emptyList(),
    val works: List<WorkEntity> = emptyList(),
    val toolWear: List<ToolWearEntity> = emptyList()
) {
    /**
     * Only users, machines, parts and works are checked, so a snapshot holding only tools, shifts,
     * setups, part operations or tool wear still reports true.
     */
    val isEmpty: Boolean
        get() = users.isEmpty() && machines.isEmpty() && parts.isEmpty() && works.isEmpty()
}
