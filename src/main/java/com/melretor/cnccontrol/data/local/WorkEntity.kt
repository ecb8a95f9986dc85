/*
 * Room row for one operator's work on a machine, part and operation in a shift.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Null endTime and quantity mean the work is still running.
 */
@Entity(tableName = "work")
data class WorkEntity(
    @PrimaryKey val id: Long,
    val operatorId: Long,
    val machineId: Long,
    val partId: Long,
    val operationName: String,
    val shiftId: Long,
    val startTime: Long,
    val endTime: Long? = null,
    val quantity: Int? = null
)
