/*
 * Room access to users: full-name sorted lists, lookups by id, username or badge, a row count,
 * replacing upserts and the highest id.
 */
package com.melretor.cnccontrol.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {

    @Query("SELECT * FROM users ORDER BY fullName")
    fun observeAll(): Flow<List<UserEntity>>

    @Query("SELECT * FROM users ORDER BY fullName")
    suspend fun getAll(): List<UserEntity>

    /**
     * Only rows with isActive = 1 are listed; findByBadge applies the same filter, while
     * findByUsername does not.
     */
    @Query("SELECT * FROM users WHERE isActive = 1 ORDER BY fullName")
    suspend fun getActive(): List<UserEntity>

    @Query("SELECT * FROM users WHERE id = :id")
    suspend fun getById(id: Long): UserEntity?

    @Query("SELECT * FROM users WHERE username = :username LIMIT 1")
    suspend fun findByUsername(username: String): UserEntity?

    @Query("SELECT * FROM users WHERE badgeCode = :code AND isActive = 1 LIMIT 1")
    suspend fun findByBadge(code: String): UserEntity?

    @Query("SELECT COUNT(*) FROM users")
    suspend fun count(): Int

    /**
     * REPLACE deletes a row that already has the same id and inserts this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(user: UserEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(users: List<UserEntity>)

    /**
     * COALESCE turns the null MAX of an empty table into 0.
     */
    @Query("SELECT COALESCE(MAX(id), 0) FROM users")
    suspend fun maxId(): Long?
}
