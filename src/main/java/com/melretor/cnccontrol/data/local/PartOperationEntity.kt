package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** One operation of a part. toolIds holds the operation's tool ids as a single string. */
@Entity(tableName = "part_operations", indices = [Index("partId")])
data class PartOperationEntity(
    @PrimaryKey val id: Long,
    val partId: Long,
    val name: String,
    val standardSeconds: Int = 0,
    val toolIds: String = "",
    val sortOrder: Int = 0,
    val updatedAt: Long? = null
)
