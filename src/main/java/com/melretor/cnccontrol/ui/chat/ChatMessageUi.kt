package com.melretor.cnccontrol.ui.chat

/** Сообщение для показа в ленте чата. */
data class ChatMessageUi(
    val localId: Long,
    val sender: String,
    val text: String,
    val createdAt: Long,
    val pending: Boolean,
    val mine: Boolean,
    val hidden: Boolean,
)
