/*
 * Holds one setup record for display, with names resolved and the standard time in seconds.
 */
package com.melretor.cnccontrol.domain

data class SetupRowUi(
    val id: Long,
    val setupUserName: String,
    val machineName: String,
    val partName: String,
    val operationName: String,
    val standardSeconds: Int,
    val createdAt: Long
)
