/*
 * Lists the kinds a badge can resolve to, with UNKNOWN covering unrecognized input.
 */
package com.melretor.cnccontrol.domain

enum class BadgeKind {
    USER, MACHINE, PART, TOOL, UNKNOWN
}
