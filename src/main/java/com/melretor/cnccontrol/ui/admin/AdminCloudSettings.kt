/*
 * Plain value holder for cloud connection settings; every field defaults to an empty string or to
 * disabled.
 */
package com.melretor.cnccontrol.ui.admin

data class AdminCloudSettings(
    val url: String = "",
    val login: String = "",
    val password: String = "",
    val enabled: Boolean = false
)
