package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.data.local.AppDatabase
import com.melretor.cnccontrol.data.local.ChatMessageEntity
import com.melretor.cnccontrol.data.remote.CloudApi
import kotlinx.coroutines.flow.Flow

class ChatRepository(
    private val db: AppDatabase,
    private val api: CloudApi
) {
    fun observeMessages(): Flow<List<ChatMessageEntity>> = db.chatDao().observeAll()

    val isConfigured: Boolean get() = api.isConfigured()

    /** Highest server id fetched since start; own sent messages don't move it. */
    private var fetchedUpTo = 0L

    /** Забрать новые сообщения с сервера и дослать неотправленные. Возвращает число полученных. */
    suspend fun refresh(): Int {
        if (!api.isConfigured()) throw IllegalStateException("Облако не настроено")
        // Fetch starts after the highest server id fetched so far, not after an own message's id,
        // which may pass others' messages not yet fetched. The first fetch after start asks for
        // the whole history; messages already stored are skipped on insert.
        val fetched = api.fetchChat(fetchedUpTo)
        if (fetched.isNotEmpty()) {
            fetchedUpTo = fetched.maxOf { it.serverId }
            db.chatDao().insertRemote(
                fetched.map {
                    ChatMessageEntity(
                        sender = it.sender,
                        text = it.text,
                        createdAt = it.createdAt,
                        serverId = it.serverId,
                        pending = false
                    )
                }
            )
        }
        // Runs after the fetch even when nothing new arrived, so pending messages are still sent
        // on every refresh.
        retryPending()
        return fetched.size
    }

    /** Отправить сообщение: сохранить локально, затем отправить на сервер. */
    suspend fun send(text: String, sender: String): Boolean {
        val body = text.trim()
        // A blank message is not stored and reports success, so the caller treats it as done.
        if (body.isEmpty()) return true
        val localId = db.chatDao().insert(
            ChatMessageEntity(sender = sender, text = body, createdAt = System.currentTimeMillis(), pending = true)
        )
        // The message stays saved locally as pending, so a later retryPending can send it once the
        // cloud is configured.
        if (!api.isConfigured()) return false
        return try {
            val sent = api.sendChat(sender, body)
            db.chatDao().markSent(localId, sent.serverId)
            // The server time replaces the local clock only when the server returns a positive
            // value.
            if (sent.createdAt > 0) db.chatDao().updateCreatedAt(localId, sent.createdAt)
            true
        } catch (e: Exception) { false }
    }

    /** Дослать неотправленные сообщения. Возвращает число успешно отправленных. */
    suspend fun retryPending(): Int {
        if (!api.isConfigured()) return 0
        var count = 0
        for (msg in db.chatDao().getPending()) {
            try {
                val sent = api.sendChat(msg.sender, msg.text)
                db.chatDao().markSent(msg.localId, sent.serverId)
                count++
            } catch (e: Exception) {
                // The first failure stops the loop, so later messages keep their order and wait
                // for the next retry.
                break
            }
        }
        return count
    }
}
