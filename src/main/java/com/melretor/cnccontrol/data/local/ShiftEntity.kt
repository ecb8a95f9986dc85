/*
 * Room row for one user's shift; the end time, coolant concentration, oil level and comment are
 * nullable and default to null.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "shifts")
data class ShiftEntity(
    @PrimaryKey val id: Long,
    val userId: Long,
    val startTime: Long,
    val endTime: Long? = null,
    val coolantConcentration: String? = null,
    val oilLevel: String? = null,
    val comment: String? = null
)
