/*
 * Room row for one tool stock item, with a unique index on code so that findByCode can match at
 * most one row.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Справочник расходников/инструмента цеха.
 * stockQuantity — на складе, wornQuantity — списано (изношено).
 */
@Entity(
    tableName = "tools",
    indices = [Index(value = ["code"], unique = true)]
)
/**
 * The id has no autoGenerate, so the caller supplies it; createdAt is set when the object is
 * built, and updatedAt stays null unless written.
 */
data class ToolEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val code: String,
    val category: String = "INSERT",
    val stockQuantity: Int = 0,
    val wornQuantity: Int = 0,
    val minQuantity: Int = 10,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long? = null
)
