/*
 * Carries an Android release's version name and code, size, URL and sha256 string.
 */
package com.melretor.cnccontrol.data.remote

data class AndroidRelease(
    val versionName: String,
    val versionCode: Int,
    val size: Long,
    val url: String,
    val sha256: String
)
