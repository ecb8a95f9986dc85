/*
 * Room queries over chat_messages for local sending and server sync: insert returns the new
 * localId, markSent later stores the server's id and clears pending, and maxServerId gives the
 * highest server id already held.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChatMessageDao {
    @Query("SELECT * FROM chat_messages ORDER BY createdAt ASC, localId ASC")
    fun observeAll(): Flow<List<ChatMessageEntity>>

    @Query("SELECT * FROM chat_messages ORDER BY createdAt ASC, localId ASC")
    suspend fun getAll(): List<ChatMessageEntity>

    @Query("SELECT * FROM chat_messages WHERE pending = 1")
    suspend fun getPending(): List<ChatMessageEntity>

    /**
     * MAX skips the NULL serverIds of pending rows, so an empty table or one holding only pending
     * rows yields 0.
     */
    @Query("SELECT COALESCE(MAX(serverId), 0) FROM chat_messages")
    suspend fun maxServerId(): Long

    @Insert
    suspend fun insert(message: ChatMessageEntity): Long

    /**
     * Rows whose serverId already exists hit the unique index and are skipped, so fetching the
     * same messages again adds no duplicates.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRemote(messages: List<ChatMessageEntity>)

    @Query("UPDATE chat_messages SET pending = 0, serverId = :serverId WHERE localId = :localId")
    suspend fun markSent(localId: Long, serverId: Long)

    @Query("UPDATE chat_messages SET createdAt = :createdAt WHERE localId = :localId")
    suspend fun updateCreatedAt(localId: Long, createdAt: Long)

    @Query("DELETE FROM chat_messages WHERE serverId = :serverId")
    suspend fun deleteByServerId(serverId: Long)
}
