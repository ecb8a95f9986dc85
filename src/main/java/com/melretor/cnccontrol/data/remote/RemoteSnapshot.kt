/*
 * Pairs snapshot data with its revision number and a nullable updatedAt string.
 */
package com.melretor.cnccontrol.data.remote

data class RemoteSnapshot(
    val revision: Long,
    val updatedAt: String?,
    val data: SnapshotData
)
