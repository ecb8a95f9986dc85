/*
 * Room access to part_operations, keyed by id and grouped by partId. Per-part reads order by
 * sortOrder and then by ascending id, so operations sharing a sortOrder still come back in a fixed
 * order.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PartOperationDao {
    /** Ops of this part, in run order. */
    @Query("SELECT * FROM part_operations WHERE partId = :partId ORDER BY sortOrder, id")
    fun observeByPart(partId: Long): Flow<List<PartOperationEntity>>

    @Query("SELECT * FROM part_operations WHERE partId = :partId ORDER BY sortOrder, id")
    suspend fun getByPart(partId: Long): List<PartOperationEntity>

    @Query("SELECT * FROM part_operations")
    suspend fun getAll(): List<PartOperationEntity>

    @Query("SELECT * FROM part_operations WHERE id = :id LIMIT 1")
    suspend fun getById(id: Long): PartOperationEntity?

    @Query("SELECT COALESCE(MAX(id), 0) FROM part_operations")
    suspend fun maxId(): Long

    /**
     * Only id is unique, so two rows with the same partId, name and sortOrder can coexist until
     * dedupeDuplicates runs.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(item: PartOperationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<PartOperationEntity>)

    @Query("DELETE FROM part_operations WHERE id = :id")
    suspend fun deleteById(id: Long)

    /** Remove all ops of a part. */
    @Query("DELETE FROM part_operations WHERE partId = :partId")
    suspend fun deleteByPart(partId: Long)

    /** Collapse duplicate ops by natural key (keep the lowest id). */
    @Query(
        "DELETE FROM part_operations WHERE id NOT IN " +
            "(SELECT MIN(id) FROM part_operations GROUP BY partId, name, sortOrder)"
    )
    /**
     * Example: ids 3 and 7 both have partId 1, name Drill and sortOrder 0; MIN gives 3, so 7 is
     * deleted, while a row with no twin is its group's minimum and stays.
     */
    suspend fun dedupeDuplicates()
}
