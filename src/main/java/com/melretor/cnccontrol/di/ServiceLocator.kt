/*
 * Builds every app-wide dependency once from the application context and hands them out through a
 * process-wide singleton. Construction order matters: the database and prefs come first, the API
 * takes prefs, the repositories take the database, session or API, and the sync repository is
 * built last so it can hook into the directory and work change callbacks. init must run before
 * get. start then runs seeding, duplicate cleanup and an optional cloud sync on the IO scope.
 */
package com.melretor.cnccontrol.di

import android.content.Context
import com.melretor.cnccontrol.data.license.LicenseManager
import com.melretor.cnccontrol.data.local.AppDatabase
import com.melretor.cnccontrol.data.local.SeedImporter
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.data.remote.CloudApi
import com.melretor.cnccontrol.data.repo.ChatRepository
import com.melretor.cnccontrol.data.repo.CloudSyncRepository
import com.melretor.cnccontrol.data.repo.DirectoryRepository
import com.melretor.cnccontrol.data.repo.ReportRepository
import com.melretor.cnccontrol.data.repo.SessionManager
import com.melretor.cnccontrol.data.repo.WorkRepository
import com.melretor.cnccontrol.data.update.UpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Простое ручное DI (без Hilt): один раз создаёт зависимости приложения.
 */
class ServiceLocator private constructor(context: Context) {

    val db: AppDatabase = AppDatabase.build(context)
    val prefs = AppPrefs(context)
    val api = CloudApi(prefs)
    val license = LicenseManager(context.applicationContext, api, prefs)
    val updates = UpdateManager(context.applicationContext, api)
    val session = SessionManager(db, prefs)
    val directory = DirectoryRepository(db, session)
    val work = WorkRepository(db, session)
    val report = ReportRepository(db)
    val chat = ChatRepository(db, api)
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the whole scope, so later
     * sync requests can still run.
     */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * After this wiring, any data change reported by the directory or work repository requests a
     * background sync.
     */
    val sync = CloudSyncRepository(db, api, prefs, appScope).also { sync ->
        directory.onDataChanged = { sync.requestBackgroundSync() }
        work.onDataChanged = { sync.requestBackgroundSync() }
    }
    private val seedImporter = SeedImporter(db, context)

    /** Заполняет пустую БД, чистит дубликаты операций и запускает фоновую синхронизацию. */
    fun start() {
        // These steps run in order inside one coroutine, so dedup and sync start only after
        // seeding finishes; seedIfEmpty is not wrapped in runCatching, so if it throws, the rest
        // of the block is skipped.
        appScope.launch {
            seedImporter.seedIfEmpty()
            // Дедупликация дубликатов операций деталей; ошибки игнорируются.
            runCatching { db.partOperationDao().dedupeDuplicates() }
            if (prefs.hasCloudConfig()) {
                sync.requestBackgroundSync()
            }
        }
    }

    companion object {
        @Volatile private var INSTANCE: ServiceLocator? = null

        /**
         * The volatile read skips the lock once set, and the second check inside synchronized
         * stops two threads from each building a locator; later calls ignore their context and
         * return the first instance.
         */
        fun init(context: Context): ServiceLocator =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ServiceLocator(context.applicationContext).also { INSTANCE = it }
            }

        /**
         * Throws IllegalStateException when init has not run yet.
         */
        fun get(): ServiceLocator =
            INSTANCE ?: error("ServiceLocator не инициализирован в Application")
    }
}
