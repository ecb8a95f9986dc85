package com.melretor.cnccontrol.data.repo

/** Состояние синхронизации с облаком. */
sealed class SyncState {
    data object Idle : SyncState()
    data object Syncing : SyncState()
    /** Облако не настроено или синхронизация выключена. */
    data object Disabled : SyncState()
    /** [time] — момент успешной отправки, [revision] — принятая облаком ревизия. */
    data class Success(val time: Long, val revision: Long) : SyncState()
    /** [at] — момент ошибки. */
    data class Error(val message: String, val at: Long) : SyncState()
}
