/*
 * Room access to tool wear records: reads over a time range with or without tool and user names, a
 * full read, replacing inserts and the highest id.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ToolWearDao {

    /**
     * LEFT JOIN keeps wear rows whose tool or user row is missing, with toolName or userName null;
     * the aliases match the ToolWearWithNames fields.
     */
    @Query("""
        SELECT w.id, w.toolId, w.quantity, w.userId, w.shiftId,
               w.comment, w.createdAt,
               t.name AS toolName, u.fullName AS userName
        FROM tool_wear w
        LEFT JOIN tools t ON t.id = w.toolId
        LEFT JOIN users u ON u.id = w.userId
        WHERE w.createdAt BETWEEN :from AND :to
        ORDER BY w.createdAt DESC
    """)
    suspend fun withNamesBetween(from: Long, to: Long): List<ToolWearWithNames>

    /**
     * BETWEEN includes both ends, so a record stamped exactly at from or to is returned; newest
     * first.
     */
    @Query("SELECT * FROM tool_wear WHERE createdAt BETWEEN :from AND :to ORDER BY createdAt DESC")
    suspend fun getBetween(from: Long, to: Long): List<ToolWearEntity>

    @Query("SELECT * FROM tool_wear ORDER BY createdAt DESC")
    suspend fun getAll(): List<ToolWearEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ToolWearEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ToolWearEntity>)

    /**
     * Returns the highest id, or 0 for an empty table.
     */
    @Query("SELECT COALESCE(MAX(id), 0) FROM tool_wear")
    suspend fun maxId(): Long?
}
