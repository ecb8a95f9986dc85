/*
 * Closed set of one-off events for the operator screen: result text, operations to choose from, or
 * a message.
 */
package com.melretor.cnccontrol.ui.operator

import com.melretor.cnccontrol.data.local.PartOperationEntity

sealed interface OperatorEvent {
    data class FinishResult(val text: String) : OperatorEvent
    data class ChooseOperation(val options: List<PartOperationEntity>) : OperatorEvent
    data class Message(val text: String) : OperatorEvent
}
