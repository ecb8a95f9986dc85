/*
 * Builds display text: a count followed by the matching Russian plural noun, and a percentage with
 * a sign for nonzero values.
 */
package com.melretor.cnccontrol.ui.manager

fun recordsLabel(count: Int): String {
    val n10 = count % 10
    val n100 = count % 100
    val word = when {
        n10 == 1 && n100 != 11 -> "запись"
        // For example, 12 has n10 = 2 but n100 = 12, so it falls through to the else form.
        n10 in 2..4 && (n100 < 12 || n100 >= 15) -> "записи"
        else -> "записей"
    }
    return "$count $word"
}

fun formatDeviation(percent: Int): String = when {
    percent > 0 -> "+$percent %"
    percent < 0 -> "\u2212${-percent} %"
    else -> "0 %"
}
