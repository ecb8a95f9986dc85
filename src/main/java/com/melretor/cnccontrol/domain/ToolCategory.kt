/*
 * Lists the tool categories, each with a stored text form and a Russian display label.
 */
package com.melretor.cnccontrol.domain

enum class ToolCategory(val wire: String) {
    INSERT("INSERT"),
    DRILL("DRILL"),
    HOLDER("HOLDER"),
    MANDREL("MANDREL"),
    MILL("MILL"),
    OTHER("OTHER");

    val displayName: String get() = when (this) {
        INSERT -> "Пластина"
        DRILL -> "Сверло"
        HOLDER -> "Державка"
        MANDREL -> "Оправка"
        MILL -> "Фреза"
        OTHER -> "Оснастка"
    }

    companion object {
        /**
         * Matches the stored text without regard to case, so "drill" gives DRILL; null or
         * unmatched text gives OTHER.
         */
        fun fromWire(value: String?): ToolCategory =
            entries.firstOrNull { it.wire.equals(value, ignoreCase = true) } ?: OTHER
    }
}
