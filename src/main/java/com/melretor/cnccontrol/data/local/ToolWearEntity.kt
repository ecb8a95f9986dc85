/*
 * Room row recording how many units of one tool a user wrote off within one shift.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Запись о списании инструмента в конкретной смене. */
@Entity(
    tableName = "tool_wear",
    indices = [Index(value = ["toolId"]), Index(value = ["userId"]), Index(value = ["shiftId"])]
)
/**
 * The toolId, userId and shiftId indexes speed up joins and filters; createdAt defaults to
 * construction time.
 */
data class ToolWearEntity(
    @PrimaryKey val id: Long,
    val toolId: Long,
    val quantity: Int,
    val userId: Long,
    val shiftId: Long,
    val comment: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
