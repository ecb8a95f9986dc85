/*
 * Plain value holder for the about screen, which AboutFragment renders field by field.
 */
package com.melretor.cnccontrol.ui.admin

data class AdminAboutInfo(
    val versionName: String,
    val versionCode: Int,
    val packageName: String,
    val cloudUrl: String,
    val deviceName: String,
    val lastSyncAt: Long,
    val revision: Long
)
