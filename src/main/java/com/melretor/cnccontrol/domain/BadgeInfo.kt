/*
 * Holds a parsed badge; primaryCode is the first lookup candidate, or empty when the list is
 * empty.
 */
package com.melretor.cnccontrol.domain

data class BadgeInfo(
    val raw: String,
    val kind: BadgeKind,
    val candidates: List<String>,
    val displayCode: String?,
) {
    val primaryCode: String get() = candidates.firstOrNull() ?: ""
}
