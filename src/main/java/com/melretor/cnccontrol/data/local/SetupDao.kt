/*
 * Room access to the setups table: single inserts, reads within a createdAt window, joined reads
 * that add user, machine and part names as SetupWithNames, and bulk REPLACE for snapshot imports.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface SetupDao {
    @Insert suspend fun insert(setup: SetupEntity)
    /**
     * BETWEEN includes both bounds, so setups created exactly at from or at to are returned,
     * newest first.
     */
    @Query("SELECT * FROM setups WHERE createdAt BETWEEN :from AND :to ORDER BY createdAt DESC")
    suspend fun getBetween(from: Long, to: Long): List<SetupEntity>
    @Query("SELECT * FROM setups ORDER BY createdAt DESC") suspend fun getAll(): List<SetupEntity>
    /**
     * LEFT JOIN keeps a setup even when its user, machine or part row is missing, and that name
     * then comes back null.
     */
    @Transaction
    @Query("""SELECT s.*, u.fullName AS setupUserName, m.name AS machineName, pr.name AS partName
              FROM setups s LEFT JOIN users u ON u.id = s.setupUserId
              LEFT JOIN machines m ON m.id = s.machineId LEFT JOIN parts pr ON pr.id = s.partId
              WHERE s.createdAt BETWEEN :from AND :to ORDER BY s.createdAt DESC""")
    suspend fun withNamesBetween(from: Long, to: Long): List<SetupWithNames>
    @Transaction
    @Query("""SELECT s.*, u.fullName AS setupUserName, m.name AS machineName, pr.name AS partName
              FROM setups s LEFT JOIN users u ON u.id = s.setupUserId
              LEFT JOIN machines m ON m.id = s.machineId LEFT JOIN parts pr ON pr.id = s.partId
              WHERE s.setupUserId = :userId AND s.createdAt BETWEEN :from AND :to ORDER BY s.createdAt DESC""")
    suspend fun withNamesForUser(userId: Long, from: Long, to: Long): List<SetupWithNames>
    /**
     * MAX over no rows is NULL, so IFNULL makes an empty table give 0.
     */
    @Query("SELECT IFNULL(MAX(id), 0) FROM setups") suspend fun maxId(): Long
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun upsertAll(items: List<SetupEntity>)
}
