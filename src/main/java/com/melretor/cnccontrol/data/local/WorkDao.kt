package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface WorkDao {

    @Insert
    suspend fun insert(work: WorkEntity)

    /**
     * If several open records exist for one user, only the latest-started is returned.
     */
    @Query("SELECT * FROM work WHERE endTime IS NULL AND operatorId = :userId ORDER BY startTime DESC LIMIT 1")
    suspend fun findActiveForUser(userId: Long): WorkEntity?

    @Query("UPDATE work SET endTime = :endTime, quantity = :quantity WHERE id = :id")
    suspend fun finish(id: Long, endTime: Long, quantity: Int)

    // Для операторского экрана — завершённые самим оператором
    @Transaction
    @Query("""
        SELECT w.id, w.operatorId, w.machineId, w.partId, w.operationName, w.shiftId,
               w.startTime, w.endTime, w.quantity,
               u.fullName AS operatorName, m.name AS machineName, p.name AS partName,
               op.standardSeconds AS standardSeconds
        FROM work w
        JOIN users u ON u.id = w.operatorId
        JOIN machines m ON m.id = w.machineId
        JOIN parts p ON p.id = w.partId
        LEFT JOIN part_operations op ON op.partId = p.id AND op.name = w.operationName
        WHERE w.operatorId = :userId
          AND w.endTime IS NOT NULL
          AND w.startTime BETWEEN :from AND :to
        ORDER BY w.startTime DESC
    """)
    /**
     * Inner joins drop work whose operator, machine or part row is missing. Both range bounds are
     * inclusive.
     */
    suspend fun withNamesForUser(userId: Long, from: Long, to: Long): List<WorkWithNames>

    // Для мастерского экрана — все записи с джоинами + нормой из operations
    @Transaction
    @Query("""
        SELECT w.id, w.operatorId, w.machineId, w.partId, w.operationName, w.shiftId,
               w.startTime, w.endTime, w.quantity,
               u.fullName AS operatorName, m.name AS machineName, p.name AS partName,
               op.standardSeconds AS standardSeconds
        FROM work w
        JOIN users u ON u.id = w.operatorId
        JOIN machines m ON m.id = w.machineId
        JOIN parts p ON p.id = w.partId
        LEFT JOIN part_operations op ON op.partId = p.id AND op.name = w.operationName
        WHERE w.startTime BETWEEN :from AND :to
        ORDER BY w.startTime DESC
    """)
    /**
     * There is no endTime filter, so unfinished records within the range are returned too, with
     * null endTime and quantity. Operations are LEFT JOINed, so standardSeconds
     * is null when no operation matches.
     */
    suspend fun withNamesBetween(from: Long, to: Long): List<WorkWithNames>

    // Список завершённых работ по времени (для агрегаций в отчётах и т.п.)
    @Query("SELECT * FROM work WHERE endTime IS NOT NULL AND startTime BETWEEN :from AND :to ORDER BY startTime DESC")
    suspend fun getBetween(from: Long, to: Long): List<WorkEntity>

    @Query("SELECT MAX(id) FROM work")
    suspend fun maxId(): Long?

    @Query("SELECT * FROM work ORDER BY id ASC")
    suspend fun getAll(): List<WorkEntity>

    @Query("SELECT * FROM work WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): WorkEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<WorkEntity>)

    /**
     * Deleting an id that does not exist is a no-op.
     */
    @Query("DELETE FROM work WHERE id = :id")
    suspend fun deleteById(id: Long)
}
