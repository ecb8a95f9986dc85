/*
 * Holds a lease and its expiry, license status, features, grace days and server time.
 */
package com.melretor.cnccontrol.data.remote

data class LicenseHeartbeat(
    val lease: String,
    val leaseExpiresAt: Long,
    val licenseId: String,
    val status: String,
    val expiresAt: Long,
    val features: List<String>,
    val offlineGraceDays: Int,
    val serverTime: Long
)
