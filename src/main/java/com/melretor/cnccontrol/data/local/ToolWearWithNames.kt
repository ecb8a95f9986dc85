package com.melretor.cnccontrol.data.local

// POJO для JOIN-запроса
data class ToolWearWithNames(
    val id: Long,
    val toolId: Long,
    val quantity: Int,
    val userId: Long,
    val shiftId: Long,
    val comment: String?,
    val createdAt: Long,
    val toolName: String?,
    val userName: String?
)
