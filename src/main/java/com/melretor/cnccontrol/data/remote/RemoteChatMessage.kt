/*
 * Carries one chat message with its server id, sender, text and creation time.
 */
package com.melretor.cnccontrol.data.remote

data class RemoteChatMessage(
    val serverId: Long,
    val sender: String,
    val text: String,
    val createdAt: Long
)
