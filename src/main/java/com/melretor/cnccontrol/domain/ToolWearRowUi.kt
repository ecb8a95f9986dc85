/*
 * Holds one tool-wear display row: the tool, the user, the quantity and an optional comment.
 */
package com.melretor.cnccontrol.domain

data class ToolWearRowUi(
    val id: Long,
    val toolName: String,
    val userName: String,
    val quantity: Int,
    val comment: String?,
    val createdAt: Long
)
