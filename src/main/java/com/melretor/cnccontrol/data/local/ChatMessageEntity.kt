package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** A chat message on the device, keyed by an auto-generated `localId`. Once the server accepts an
 *  outgoing one, `serverId` is filled in. `pending = true` means "created locally, not yet on the
 *  server". */
@Entity(tableName = "chat_messages", indices = [Index("serverId", unique = true)])
data class ChatMessageEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0,
    val serverId: Long? = null,
    val sender: String,
    val text: String,
    val createdAt: Long,
    val pending: Boolean = false
)
