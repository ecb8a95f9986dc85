/*
 * Pairs a ToolCategory with a code string, with data-class equality and copying.
 */
package com.melretor.cnccontrol.ui.admin

import com.melretor.cnccontrol.domain.ToolCategory

data class ToolCodeSuggestion(
    val category: ToolCategory,
    val code: String,
)
