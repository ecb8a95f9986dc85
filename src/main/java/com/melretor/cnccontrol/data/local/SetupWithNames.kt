/*
 * Result row of the SetupDao joins: every SetupEntity column plus names that are null when the
 * joined row is missing.
 */
package com.melretor.cnccontrol.data.local

data class SetupWithNames(
    val id: Long,
    val setupUserId: Long,
    val machineId: Long,
    val partId: Long,
    val operationName: String,
    val shiftId: Long,
    val standardSeconds: Int,
    val createdAt: Long,
    val setupUserName: String?,
    val machineName: String?,
    val partName: String?
)
