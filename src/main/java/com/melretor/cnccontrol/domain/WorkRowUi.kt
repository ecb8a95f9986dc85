/*
 * Holds one work record for display, with its start and end times, the quantity, and the standard
 * seconds beside the actual seconds.
 */
package com.melretor.cnccontrol.domain

data class WorkRowUi(
    val id: Long,
    val operatorName: String,
    val machineName: String,
    val partName: String,
    val operationName: String,
    val startTime: Long,
    val endTime: Long,
    val quantity: Int,
    val standardSeconds: Int,
    val actualSeconds: Long
)
