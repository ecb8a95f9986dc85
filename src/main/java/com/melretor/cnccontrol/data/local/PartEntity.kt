package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Деталь. standardSeconds — эталонное время (0, если не задано). */
@Entity(tableName = "parts", indices = [Index("badgeCode", unique = true)])
data class PartEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val badgeCode: String,
    val standardSeconds: Int = 0,
    val isActive: Boolean = true,
    val updatedAt: Long? = null
)
