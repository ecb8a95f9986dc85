/*
 * Maps user roles between stored text and an enum, and gives each role a Russian label for
 * display.
 */
package com.melretor.cnccontrol.domain

enum class Role(val wire: String) {
    ADMIN("ADMIN"),
    MANAGER("MANAGER"),
    SETUP("SETUP"),
    OPERATOR("OPERATOR");

    val displayName: String get() = when (this) {
        ADMIN -> "Предприниматель"
        MANAGER -> "Руководитель"
        SETUP -> "Наладчик ЧПУ"
        OPERATOR -> "Оператор ЧПУ"
    }

    companion object {
        /**
         * Trims and uppercases the input first, so " chief " becomes MANAGER; null, blank or
         * unknown text falls back to OPERATOR.
         */
        fun fromWire(value: String?): Role {
            return when (value?.trim()?.uppercase()) {
                "ADMIN", "АДМИН" -> ADMIN
                "CHIEF", "MANAGER", "РУКОВОДИТЕЛЬ" -> MANAGER
                "SETUP", "ADJUSTER", "НАЛАДЧИК" -> SETUP
                "OPERATOR", "ОПЕРАТОР" -> OPERATOR
                else -> OPERATOR
            }
        }
    }
}
