package com.melretor.cnccontrol.data.local

import android.content.Context
import androidx.room.withTransaction
import com.melretor.cnccontrol.data.remote.SnapshotCodec
import org.json.JSONObject

/**
 * Первый запуск: если БД пуста — заливает «bundled» снимок из assets/seed_snapshot.json.
 *
 * Сеет только когда таблица users пуста — повторно не трогает существующие данные.
 */
class SeedImporter(private val db: AppDatabase, private val context: Context) {

    /**
     * Returns true only when this call wrote the snapshot. It returns false when the DB already
     * has users, the asset can't be read, or the snapshot has no users.
     */
    suspend fun seedIfEmpty(): Boolean {
        val userDao = db.userDao()
        // Any existing user counts as already seeded, so user data is never overwritten.
        if (userDao.count() > 0) return false

        val json = try {
            context.assets.open("seed_snapshot.json").bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            return false // файл не прочитан — остаёмся с пустой БД
        }
        // Malformed JSON throws here, outside the try, and reaches the caller.
        val data = SnapshotCodec.decode(JSONObject(json))
        if (data.users.isEmpty()) return false

        // All tables commit together or not at all, so a failed seed leaves users empty and the
        // next launch retries.
        db.withTransaction {  // Room KTX: suspend, полностью атомарно
            db.userDao().upsertAll(data.users)
            db.machineDao().upsertAll(data.machines)
            db.partDao().upsertAll(data.parts)
            db.partOperationDao().upsertAll(data.partOperations)
            db.toolDao().upsertAll(data.tools)
            db.shiftDao().upsertAll(data.shifts)
            db.setupDao().upsertAll(data.setups)
            db.workDao().upsertAll(data.works)
            db.toolWearDao().upsertAll(data.toolWear)
        }
        return true
    }
}
