package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id has no autoGenerate, so every insert must supply it.
 */
@Entity(tableName = "setups")
data class SetupEntity(
    @PrimaryKey val id: Long,
    val setupUserId: Long,
    val machineId: Long,
    val partId: Long,
    val operationName: String,
    val shiftId: Long,
    val standardSeconds: Int,
    val createdAt: Long
)
