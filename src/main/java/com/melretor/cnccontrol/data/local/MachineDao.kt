/*
 * Room access to machines: a name-ordered stream and snapshot, active-only, by-badge and by-id
 * lookups, and REPLACE upserts.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MachineDao {
    @Query("SELECT * FROM machines ORDER BY name")
    fun observeAll(): Flow<List<MachineEntity>>

    @Query("SELECT * FROM machines ORDER BY name")
    suspend fun getAll(): List<MachineEntity>

    @Query("SELECT * FROM machines WHERE isActive = 1")
    suspend fun getActive(): List<MachineEntity>

    @Query("SELECT * FROM machines WHERE badgeCode = :code LIMIT 1")
    suspend fun findByBadge(code: String): MachineEntity?

    @Query("SELECT * FROM machines WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): MachineEntity?

    @Query("SELECT COALESCE(MAX(id), 0) FROM machines")
    suspend fun maxId(): Long

    /**
     * REPLACE deletes any row clashing on id or on the unique badgeCode before inserting, so
     * giving a machine another machine's badge removes that other machine.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(machine: MachineEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MachineEntity>)
}
