/*
 * Groups license activation data: a lease and its expiry, license identity, plan, status, limits
 * and features.
 */
package com.melretor.cnccontrol.data.remote

data class LicenseActivation(
    val lease: String,
    val leaseExpiresAt: Long,
    val licenseId: String,
    val tenant: String,
    val plan: String,
    val status: String,
    val expiresAt: Long,
    val maxDevices: Int,
    val features: List<String>,
    val offlineGraceDays: Int
)
