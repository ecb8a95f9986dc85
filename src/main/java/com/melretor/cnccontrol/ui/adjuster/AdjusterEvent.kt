/*
 * Defines the adjuster screen's one-off events: a text message, a choice among operations, or a
 * completed save.
 */
package com.melretor.cnccontrol.ui.adjuster

import com.melretor.cnccontrol.data.local.PartOperationEntity

sealed interface AdjusterEvent {
    data class Message(val text: String) : AdjusterEvent
    data class ChooseOperation(val options: List<PartOperationEntity>) : AdjusterEvent
    object Saved : AdjusterEvent
}
