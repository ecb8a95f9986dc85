package com.melretor.cnccontrol.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index keeps one user per badgeCode. Users are written with REPLACE, so writing a user
 * whose badgeCode another user holds deletes that other user.
 */
@Entity(tableName = "users", indices = [Index(value = ["badgeCode"], unique = true)])
data class UserEntity(
    @PrimaryKey val id: Long,
    val fullName: String,
    val role: String,
    val badgeCode: String,
    val isActive: Boolean = true,

    // Вход по паролю
    val username: String? = null,
    val passwordSalt: String? = null,
    val passwordHash: String? = null,

    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long? = null
)
