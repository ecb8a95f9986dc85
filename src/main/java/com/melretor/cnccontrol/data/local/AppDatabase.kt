/*
 * Defines the Room database over ten tables, with one abstract DAO accessor per entity that Room
 * implements, and builds the on-disk instance named cnc_control.db. Opening a file left at schema
 * 1 runs the 1→2 migration before any DAO query.
 */
package com.melretor.cnccontrol.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 2 is the end point of MIGRATION_1_2; raising it needs a matching migration, since no
 * destructive fallback is configured on the builder.
 */
@Database(
    entities = [MachineEntity::class, PartEntity::class, WorkEntity::class,
        ChatMessageEntity::class, UserEntity::class, ShiftEntity::class,
        ToolEntity::class, ToolWearEntity::class, PartOperationEntity::class,
        SetupEntity::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun machineDao(): MachineDao
    abstract fun partDao(): PartDao
    abstract fun workDao(): WorkDao
    abstract fun chatDao(): ChatMessageDao
    abstract fun userDao(): UserDao
    abstract fun shiftDao(): ShiftDao
    abstract fun toolDao(): ToolDao
    abstract fun toolWearDao(): ToolWearDao
    abstract fun partOperationDao(): PartOperationDao
    abstract fun setupDao(): SetupDao

    companion object {
        // v1 -> v2: journal columns (shift) + minQuantity (tool).
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // Existing shift rows get NULL in the three new text columns, while existing tools get
            // minQuantity 10 from the default that a NOT NULL column requires when added by ALTER
            // TABLE.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE shifts ADD COLUMN coolantConcentration TEXT")
                db.execSQL("ALTER TABLE shifts ADD COLUMN oilLevel TEXT")
                db.execSQL("ALTER TABLE shifts ADD COLUMN comment TEXT")
                db.execSQL("ALTER TABLE tools ADD COLUMN minQuantity INTEGER NOT NULL DEFAULT 10")
            }
        }

        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "cnc_control.db")
                .addMigrations(MIGRATION_1_2)
                .build()
    }
}
