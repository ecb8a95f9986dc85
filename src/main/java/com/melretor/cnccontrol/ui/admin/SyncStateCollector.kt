package com.melretor.cnccontrol.ui.admin

import com.melretor.cnccontrol.data.repo.SyncState

import kotlinx.coroutines.flow.FlowCollector

/** Следит за состоянием синхронизации и собирает сводку о ней в модели. */
internal class SyncStateCollector(
    private val model: AdminViewModel,
) : FlowCollector<SyncState> {
    /**
     * Only the state comes from the flow; the time, revision and configured flag are read from
     * model.sync at the moment each value arrives.
     */
    override suspend fun emit(value: SyncState) {
        model._syncInfo.value = AdminSyncInfo(
            lastSyncAt = model.sync.lastSyncAt,
            revision = model.sync.revision,
            cloudConfigured = model.sync.isConfigured,
            state = value,
        )
    }
}
