/*
 * Room access to shifts, where a null endTime marks an open shift: upsert to start or replace a
 * shift, close to set endTime, and reads of open, per-user and time-windowed shifts.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ShiftDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsert(shift: ShiftEntity)
    @Query("SELECT * FROM shifts WHERE id = :id") suspend fun getById(id: Long): ShiftEntity?
    @Query("SELECT * FROM shifts WHERE endTime IS NULL ORDER BY startTime DESC") suspend fun getOpenShifts(): List<ShiftEntity>
    /**
     * LIMIT 1 without ORDER BY means that, if a user has several open shifts, which one is
     * returned is not fixed.
     */
    @Query("SELECT * FROM shifts WHERE userId = :userId AND endTime IS NULL LIMIT 1") suspend fun findOpenForUser(userId: Long): ShiftEntity?
    @Query("SELECT * FROM shifts WHERE startTime BETWEEN :from AND :to ORDER BY startTime DESC") suspend fun getBetween(from: Long, to: Long): List<ShiftEntity>
    /**
     * An already closed shift is not skipped, so closing it again overwrites endTime.
     */
    @Query("UPDATE shifts SET endTime = :endTime WHERE id = :id") suspend fun close(id: Long, endTime: Long)
    @Query("SELECT * FROM shifts ORDER BY startTime DESC") suspend fun getAll(): List<ShiftEntity>
    /**
     * IFNULL turns the NULL that MAX gives on an empty table into 0.
     */
    @Query("SELECT IFNULL(MAX(id), 0) FROM shifts") suspend fun maxId(): Long
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(items: List<ShiftEntity>)
}
