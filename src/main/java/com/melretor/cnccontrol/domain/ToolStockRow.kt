/*
 * Holds one tool's stock line: its category as raw text, plus its stock and worn counts.
 */
package com.melretor.cnccontrol.domain

data class ToolStockRow(
    val id: Long,
    val name: String,
    val code: String,
    val category: String,
    val stockQuantity: Int,
    val wornQuantity: Int
)
