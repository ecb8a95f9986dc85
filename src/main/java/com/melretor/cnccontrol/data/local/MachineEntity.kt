package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Станок. */
@Entity(tableName = "machines", indices = [Index("badgeCode", unique = true)])
data class MachineEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val badgeCode: String,
    val isActive: Boolean = true,
    val updatedAt: Long? = null
)
