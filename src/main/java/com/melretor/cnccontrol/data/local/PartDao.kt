/*
 * Room access to parts with the same query set as machines: name-ordered reads, active, badge and
 * id lookups, and REPLACE upserts.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PartDao {
    @Query("SELECT * FROM parts ORDER BY name")
    fun observeAll(): Flow<List<PartEntity>>

    @Query("SELECT * FROM parts ORDER BY name")
    suspend fun getAll(): List<PartEntity>

    @Query("SELECT * FROM parts WHERE isActive = 1")
    suspend fun getActive(): List<PartEntity>

    @Query("SELECT * FROM parts WHERE badgeCode = :code LIMIT 1")
    suspend fun findByBadge(code: String): PartEntity?

    @Query("SELECT * FROM parts WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): PartEntity?

    @Query("SELECT COALESCE(MAX(id), 0) FROM parts")
    suspend fun maxId(): Long

    /**
     * A conflict on id or on the unique badgeCode deletes the existing row first; upsertAll
     * applies this to each item of the list.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(part: PartEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<PartEntity>)
}
