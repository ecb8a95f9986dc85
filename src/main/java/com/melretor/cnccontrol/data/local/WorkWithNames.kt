package com.melretor.cnccontrol.data.local

// Лёгкая проекция работы с именами для списков и отчёта
data class WorkWithNames(
    val id: Long,
    val operatorId: Long,
    val machineId: Long,
    val partId: Long,
    val operationName: String,
    val shiftId: Long,
    val startTime: Long,
    val endTime: Long?,
    val quantity: Int?,
    val operatorName: String?,
    val machineName: String?,
    val partName: String?,
    val standardSeconds: Int?   // из operations.standardSeconds (может быть NULL)
)
