/*
 * Merges a fetched cloud snapshot into the local database and pushes the merged local snapshot
 * back, retrying when the server revision has moved. syncNow is the single entry point: it holds a
 * mutex for the whole fetch-merge-push cycle, so two merges or pushes never interleave.
 * requestBackgroundSync only launches syncNow in the given scope. Progress and outcome are
 * published through state, while the accepted revision and last-success time live in prefs.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.data.local.AppDatabase
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.data.remote.CloudApi
import com.melretor.cnccontrol.data.remote.CloudConflictException
import com.melretor.cnccontrol.data.remote.SnapshotCodec
import com.melretor.cnccontrol.data.remote.SnapshotData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Синхронизация локальной базы с облаком: слияние удалённого снимка
 * с локальными данными и отправка локального снимка обратно.
 */
class CloudSyncRepository(
    private val db: AppDatabase,
    private val api: CloudApi,
    private val prefs: AppPrefs,
    private val scope: CoroutineScope,
) {
    private val mutex = Mutex()
    /**
     * Holds the last launched background sync, so a new launch is skipped while that one is still
     * active.
     */
    private var backgroundJob: Job? = null

    /**
     * The starting state depends only on configuration at construction time. syncNow later moves
     * it to Disabled if configuration disappears.
     */
    private val _state = MutableStateFlow<SyncState>(
        if (api.isConfigured()) SyncState.Idle else SyncState.Disabled
    )
    val state: StateFlow<SyncState> = _state.asStateFlow()

    val lastSyncAt: Long get() = prefs.lastSyncAt
    val revision: Long get() = prefs.cloudRevision

    val isConfigured: Boolean get() = api.isConfigured()

    /**
     * Запросить фоновую синхронизацию. Игнорируется, если сервер не настроен,
     * либо фоновая синхронизация уже идёт.
     */
    fun requestBackgroundSync() {
        if (!api.isConfigured()) return
        if (backgroundJob?.isActive == true) return
        // syncNow already turns exceptions into an Error state. runCatching only keeps anything
        // else from escaping the launched coroutine.
        backgroundJob = scope.launch { runCatching { syncNow() } }
    }

    suspend fun testConnection(): Boolean = api.testConnection()

    /**
     * The mutex makes overlapping callers wait their turn, including the background job. Each
     * caller gets the final state as the return value, and the same value is in state.
     */
    suspend fun syncNow(): SyncState = mutex.withLock {
        if (!api.isConfigured()) {
            _state.value = SyncState.Disabled
            return SyncState.Disabled
        }
        _state.value = SyncState.Syncing
        try {
            syncWithRetries()
        } catch (e: Exception) {
            // The error carries its own timestamp, so the UI can tell repeated failures apart.
            val err = SyncState.Error(
                message = e.message ?: "Ошибка синхронизации с облаком",
                at = System.currentTimeMillis(),
            )
            _state.value = err
            err
        }
    }

    /**
     * Makes up to four attempts, each starting with a fresh fetch. A conflict on push abandons
     * that attempt and begins again from the fetch. After four conflicts it throws, and syncNow
     * reports that as Error.
     */
    private suspend fun syncWithRetries(): SyncState {
        repeat(4) {
            val remote = api.fetchSnapshot()
            mergeRemote(remote.data)
            // The local snapshot is read after the merge, so the pushed data already includes the
            // remote rows just accepted.
            val local = readLocalSnapshot()
            val json = SnapshotCodec.encode(local)
            val nextRevision = try {
                // The push is based on the revision that was fetched. If the server has moved past
                // it meanwhile, the push raises a conflict instead of overwriting newer data.
                api.pushSnapshot(remote.revision, json)
            } catch (_: CloudConflictException) {
                // конфликт версий при отправке — повторяем цикл
                return@repeat
            }
            val now = System.currentTimeMillis()
            // The revision and sync time are stored only after a successful push. A failed or
            // conflicting attempt leaves them unchanged.
            prefs.cloudRevision = nextRevision
            prefs.lastSyncAt = now
            return SyncState.Success(now, nextRevision).also { _state.value = it }
        }
        throw IllegalStateException("Не удалось синхронизироваться: конфликт версий")
    }

    suspend fun readLocalSnapshot(): SnapshotData =
        SnapshotData(
            users = db.userDao().getAll(),
            machines = db.machineDao().getAll(),
            parts = db.partDao().getAll(),
            partOperations = db.partOperationDao().getAll(),
            tools = db.toolDao().getAll(),
            shifts = db.shiftDao().getAll(),
            setups = db.setupDao().getAll(),
            works = db.workDao().getAll(),
            toolWear = db.toolWearDao().getAll(),
        )

    /**
     * Сливает удалённый снимок с локальным. Для справочников последняя правка
     * побеждает (`updatedAt` удалённой записи строго больше локальной).
     *
     * Смены и работы: удалённая запись принимается, если у неё проставлен
     * `endTime`, а локальная открыта или закрыта раньше. Наладки и износ
     * инструмента только дополняются отсутствующими по id.
     */
    private suspend fun mergeRemote(remote: SnapshotData) {
        // --- Справочники ---
        val localUsers = db.userDao().getAll().associateBy { it.id }
        db.userDao().upsertAll(remote.users.filter { r ->
            val l = localUsers[r.id]
            // A null updatedAt counts as 0. Example: remote 6 over local 5 is taken; 5 against 5,
            // or null against null, keeps the local row.
            l == null || (r.updatedAt ?: 0L) > (l.updatedAt ?: 0L)
        })

        val localMachines = db.machineDao().getAll().associateBy { it.id }
        db.machineDao().upsertAll(remote.machines.filter { r ->
            val l = localMachines[r.id]
            l == null || (r.updatedAt ?: 0L) > (l.updatedAt ?: 0L)
        })

        val localParts = db.partDao().getAll().associateBy { it.id }
        db.partDao().upsertAll(remote.parts.filter { r ->
            val l = localParts[r.id]
            l == null || (r.updatedAt ?: 0L) > (l.updatedAt ?: 0L)
        })

        val localPartOperations = db.partOperationDao().getAll().associateBy { it.id }
        db.partOperationDao().upsertAll(remote.partOperations.filter { r ->
            val l = localPartOperations[r.id]
            l == null || (r.updatedAt ?: 0L) > (l.updatedAt ?: 0L)
        })

        val localTools = db.toolDao().getAll().associateBy { it.id }
        db.toolDao().upsertAll(remote.tools.filter { r ->
            val l = localTools[r.id]
            l == null || (r.updatedAt ?: 0L) > (l.updatedAt ?: 0L)
        })

        // --- События: последний endTime побеждает ---
        val localShifts = db.shiftDao().getAll().associateBy { it.id }
        db.shiftDao().upsertAll(remote.shifts.filter { r ->
            val l = localShifts[r.id] ?: return@filter true
            val rEnd = r.endTime ?: return@filter false
            val lEnd = l.endTime
            lEnd == null || rEnd > lEnd
        })

        val localWorks = db.workDao().getAll().associateBy { it.id }
        db.workDao().upsertAll(remote.works.filter { r ->
            val l = localWorks[r.id] ?: return@filter true
            val rEnd = r.endTime ?: return@filter false
            val lEnd = l.endTime
            val closedRemoteNewer = lEnd == null || rEnd > lEnd
            // Удалённая закрытая работа с количеством принимается,
            // если у локальной количество ещё не введено.
            val qtyNewer = l.quantity == null && r.quantity != null
            closedRemoteNewer || qtyNewer
        })

        // --- Append-only: дополняем только отсутствующие по id ---
        val existingSetupIds = db.setupDao().getAll().map { it.id }.toHashSet()
        // A remote setup whose id already exists locally is never applied, even if its contents
        // differ.
        db.setupDao().upsertAll(remote.setups.filter { it.id !in existingSetupIds })

        val existingToolWearIds = db.toolWearDao().getAll().map { it.id }.toHashSet()
        db.toolWearDao().upsertAll(remote.toolWear.filter { it.id !in existingToolWearIds })
    }
}
