/*
 * Simulates two installations of the app that share one CloudStub and checks how their rows are
 * merged and how a push on an outdated revision is retried. Each Device has its own in-memory Room
 * database, its own prefs file and its own CloudSyncRepository, and it is seeded before use. Syncs
 * are called with syncNow, and each returns a SyncState.Success carrying the server revision.
 */
package com.melretor.cnccontrol.data.repo

import android.content.Context
import android.content.ContextWrapper
import androidx.room.Room
import com.melretor.cnccontrol.AppHarness
import com.melretor.cnccontrol.CloudStub
import com.melretor.cnccontrol.data.local.AppDatabase
import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.SeedImporter
import com.melretor.cnccontrol.data.local.SetupEntity
import com.melretor.cnccontrol.data.local.WorkEntity
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.data.remote.CloudApi
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {

    /** A second installation of the app: its own database and prefs file, the same server. */
    private class Device(name: String, stub: CloudStub, beforeQuery: (String) -> Unit = {}) {
        // Adds "-name" to every prefs file name, so two devices never read each other's settings
        // or the app's settings.
        private val context = object : ContextWrapper(AppHarness.app) {
            override fun getSharedPreferences(file: String, mode: Int) = super.getSharedPreferences("$file-$name", mode)
        }
        // The query callback passes each SQL string to beforeQuery on the querying thread
        // (Runnable::run), so a test can run code in the middle of a sync.
        val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
            .setQueryCallback({ sql, _ -> beforeQuery(sql) }, Runnable::run).build()
        val prefs = AppPrefs(context)
        val sync = CloudSyncRepository(db, CloudApi(prefs), prefs, CoroutineScope(Dispatchers.IO))

        init {
            // commit writes synchronously, so the fallback IP is stored before the prefs below are
            // set.
            context.getSharedPreferences(AppPrefs.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppPrefs.KEY_FALLBACK_SERVER_IP, "127.0.0.1").commit()
            prefs.cloudUrl = stub.url
            prefs.cloudLogin = stub.login
            prefs.cloudPassword = stub.password
            prefs.cloudEnabled = true
            // Both devices start from the same seeded rows, so machine 1 and work ids can be
            // matched across them.
            runBlocking { SeedImporter(db, context).seedIfEmpty() }
        }
    }

    @Test
    fun `two devices exchange their new rows through the server by the merge rules`() = CloudStub().use { stub ->
        AppHarness.start()
        val a = Device("a", stub)
        val b = Device("b", stub)
        val now = System.currentTimeMillis()
        // The id is derived from the current time so it cannot clash with seeded rows. This work
        // is still open with quantity 0; A holds a finished copy with quantity 5.
        val work = WorkEntity(now * 1000, 4, 1, 1, "Токарная 1", 0, now - 60_000)
        runBlocking {
            // Both devices rename machine 1. A's updatedAt is newer by 1 000 ms than B's, so A's
            // name must win on both.
            a.db.machineDao().upsert(MachineEntity(1, "Станок 1 (правка A)", "SW-MCH-0001", updatedAt = now))
            a.db.workDao().upsertAll(listOf(work.copy(endTime = now, quantity = 5)))
            a.db.setupDao().upsertAll(listOf(SetupEntity(now * 1000 + 1, 3, 1, 1, "Токарная 1", 0, 600, now)))
            b.db.machineDao().upsert(MachineEntity(1, "Станок 1 (правка B)", "SW-MCH-0001", updatedAt = now - 1_000))
            b.db.machineDao().upsert(MachineEntity(2, "Фрезерный станок", "SW-MCH-0002", updatedAt = now))
            b.db.workDao().upsertAll(listOf(work))

            // Sync order B, A, B: B pushes (revision 1), A merges and pushes (2), and B pulls A's
            // changes (3). Afterwards both devices hold A's machine name, B's new machine 2, the
            // finished work with quantity 5 and A's setup.
            assertEquals(listOf(1L, 2L, 3L), listOf(b, a, b).map { (it.sync.syncNow() as SyncState.Success).revision })
            for (device in listOf(a, b)) {
                assertEquals(listOf("Станок 1 (правка A)", "Фрезерный станок"), device.db.machineDao().getAll().sortedBy { it.id }.map { it.name })
                assertEquals(5, device.db.workDao().getById(work.id)?.quantity)
                assertEquals(listOf(now * 1000 + 1), device.db.setupDao().getAll().map { it.id })
            }
        }
    }

    @Test
    fun `a push on a stale revision gets 409 and is retried on the newer snapshot`() = CloudStub().use { stub ->
        AppHarness.start()
        val b = Device("b", stub)
        val pushOfB = AtomicReference<(() -> Unit)?>()
        // B syncs right after A fetched revision 0, before A pushes on it.
        val a = Device("a", stub) { sql -> if (sql.contains("FROM users")) pushOfB.getAndSet(null)?.invoke() }
        runBlocking {
            b.db.machineDao().upsert(MachineEntity(2, "Фрезерный станок", "SW-MCH-0002", updatedAt = 1))
            // B's sync runs blocking inside A's query callback, so it completes before A
            // continues.
            pushOfB.set { runBlocking { b.sync.syncNow() } }

            // A's first push is based on revision 0 and is refused with 409 after B's push; the
            // retry on the newer snapshot gives revision 2.
            assertEquals(2L, (a.sync.syncNow() as SyncState.Success).revision)
            assertEquals(1L, b.prefs.cloudRevision)
            assertEquals("Фрезерный станок", a.db.machineDao().getById(2)?.name)
            // A separate CloudApi using B's prefs reads the server snapshot, which holds the
            // seeded machine and B's machine 2.
            assertEquals(2, CloudApi(b.prefs).fetchSnapshot().data.machines.size)
        }
    }
}
