/*
 * Counts shown on the admin summary, each zero until filled in.
 */
package com.melretor.cnccontrol.ui.admin

data class AdminSummary(
    val employees: Int = 0,
    val machines: Int = 0,
    val parts: Int = 0,
    val plates: Int = 0,
)
