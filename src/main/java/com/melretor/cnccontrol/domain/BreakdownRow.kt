/*
 * Holds one breakdown row: a key, label, quantity, duration in seconds and count.
 */
package com.melretor.cnccontrol.domain

data class BreakdownRow(
    val key: Long,
    val label: String,
    val quantity: Int,
    val seconds: Long,
    val count: Int,
)
