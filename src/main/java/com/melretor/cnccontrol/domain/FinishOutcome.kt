package com.melretor.cnccontrol.domain

/** Результат завершения работы. */
data class FinishOutcome(
    val workId: Long,
    val quantity: Int,
    val durationSeconds: Long,
    /** Зафиксирован ли износ инструмента. */
    val toolWearRecorded: Boolean,
)
