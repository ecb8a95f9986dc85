/*
 * Sync status for the admin screen; defaults mean no sync, no cloud, state Idle.
 */
package com.melretor.cnccontrol.ui.admin

import com.melretor.cnccontrol.data.repo.SyncState

data class AdminSyncInfo(
    val lastSyncAt: Long = 0L,
    val revision: Long = 0L,
    val cloudConfigured: Boolean = false,
    val state: SyncState = SyncState.Idle,
)
