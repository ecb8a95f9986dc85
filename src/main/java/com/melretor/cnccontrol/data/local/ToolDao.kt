/*
 * Room access to the tools table: a live list and a one-shot snapshot, both sorted by category
 * then name, plus lookups by id or code, a stock update, replacing upserts and the highest id in
 * use.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ToolDao {

    /**
     * Room re-runs this query and emits a fresh list each time the tools table changes.
     */
    @Query("SELECT * FROM tools ORDER BY category, name")
    fun observeAll(): Flow<List<ToolEntity>>

    @Query("SELECT * FROM tools ORDER BY category, name")
    suspend fun getAll(): List<ToolEntity>

    @Query("SELECT * FROM tools WHERE id = :id")
    suspend fun getById(id: Long): ToolEntity?

    @Query("SELECT * FROM tools WHERE code = :code LIMIT 1")
    suspend fun findByCode(code: String): ToolEntity?

    @Query("UPDATE tools SET stockQuantity = :stock, wornQuantity = :worn, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateStock(id: Long, stock: Int, worn: Int, updatedAt: Long)

    /**
     * Because code has a unique index, REPLACE also deletes any other row that holds the same code
     * before inserting this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(tool: ToolEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ToolEntity>)

    /**
     * COALESCE makes an empty table return 0 rather than null.
     */
    @Query("SELECT COALESCE(MAX(id), 0) FROM tools")
    suspend fun maxId(): Long?
}
