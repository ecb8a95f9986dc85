/*
 * Holds one immutable snapshot of the chat screen, from the user's name and messages to blocked
 * senders.
 */
package com.melretor.cnccontrol.ui.chat

data class ChatUiState(
    val myName: String = "",
    val messages: List<ChatMessageUi> = emptyList(),
    val configured: Boolean = true,
    val offline: Boolean = false,
    val rulesAccepted: Boolean = true,
    val blockedSenders: Set<String> = emptySet(),
) {
    /**
     * Being offline does not stop writing; only missing configuration or unaccepted rules turn
     * this false.
     */
    val canWrite: Boolean
        get() = configured && rulesAccepted
}
