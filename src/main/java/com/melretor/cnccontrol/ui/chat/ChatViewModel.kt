/*
 * Holds the chat screen's state by combining the stored message list with the user's name and
 * blocked-sender set, and republishes a filtered list whenever any of these changes. Two
 * collectors started at construction feed name and message updates into one rebuild step. A
 * polling loop, which the screen starts and stops, asks the chat service to refresh every five
 * seconds and marks the state offline when a refresh fails. Sending is gated on the current state,
 * and short user-facing notices go out through a separate event stream.
 */
package com.melretor.cnccontrol.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.melretor.cnccontrol.data.local.ChatMessageEntity
import com.melretor.cnccontrol.di.ServiceLocator

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class ChatViewModel(private val locator: ServiceLocator) : ViewModel() {
    private val chat = locator.chat
    private val prefs = locator.prefs

    private val _state = MutableStateFlow(
        ChatUiState(
            myName = locator.session.currentUser?.fullName.orEmpty(),
            configured = chat.isConfigured,
            rulesAccepted = prefs.chatRulesAccepted,
            blockedSenders = prefs.blockedSenders(),
        ),
    )
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    /**
     * tryEmit never suspends, and the buffer lets collectors fall up to eight notices behind. With
     * no replay, a notice emitted while nobody collects is lost.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Unfiltered list last received from the store. It is kept so that a block, an unblock or a
     * name change can rebuild the visible list without a new query.
     */
    private var rawMessages: List<ChatMessageEntity> = emptyList()
    private var refreshJob: Job? = null

    init {
        viewModelScope.launch {
            locator.session.user.collect { user ->
                if (user != null && user.fullName != _state.value.myName) {
                    _state.update { it.copy(myName = user.fullName) }
                    rebuildMessages()
                }
            }
        }
        viewModelScope.launch {
            chat.observeMessages().collect { list ->
                rawMessages = list
                rebuildMessages()
            }
        }
    }

    /** Живой чат: периодически подтягивает сообщения. */
    fun startRealtime() {
        if (!chat.isConfigured) {
            _state.update { it.copy(configured = false) }
            return
        }
        _state.update { it.copy(configured = true) }
        // A repeated call while the loop is running does not start a second one.
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            // The loop ends once stopRealtime or the clearing of the scope cancels the job. delay
            // also throws on cancellation.
            while (isActive) {
                refreshOnce()
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }

    fun stopRealtime() {
        refreshJob?.cancel()
        refreshJob = null
    }

    private suspend fun refreshOnce() {
        try {
            chat.refresh()
            _state.update { s -> s.copy(offline = false) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update { s -> s.copy(offline = true) }
        }
    }

    fun send(text: String) {
        val clean = text.trim()
        if (clean.isEmpty()) return
        val s = _state.value
        if (!s.configured) {
            _events.tryEmit("Облако не настроено. Чат недоступен.")
            return
        }
        if (!s.rulesAccepted) {
            _events.tryEmit("Примите правила чата, чтобы писать")
            return
        }
        // A blank name falls back to a generic author label, so a message never goes out with an
        // empty sender.
        val author = s.myName.ifBlank { "Сотрудник" }
        viewModelScope.launch {
            // A thrown exception counts the same as a false result.
            val ok = runCatching { chat.send(clean, author) }.getOrDefault(false)
            if (ok) _state.update { it.copy(offline = false) }
            else _events.tryEmit("Нет связи. Сообщение отправится позже")
        }
    }

    // ---- правила / блокировки ----
    fun isRulesAccepted() = prefs.chatRulesAccepted
    fun acceptRules() {
        prefs.chatRulesAccepted = true
        _state.update { it.copy(rulesAccepted = true) }
    }

    fun blockSender(sender: String) {
        if (sender.isBlank()) return
        prefs.blockSender(sender)
        // The set is reread from prefs so that the state mirrors what prefs actually stored. The
        // visible list is then rebuilt against it.
        _state.update { it.copy(blockedSenders = prefs.blockedSenders()) }
        rebuildMessages()
    }

    fun unblockSender(sender: String) {
        if (sender.isBlank()) return
        prefs.unblockSender(sender)
        _state.update { it.copy(blockedSenders = prefs.blockedSenders()) }
        rebuildMessages()
    }

    /**
     * Matches case-insensitively, the same way buildVisibleMessages filters.
     */
    fun isBlocked(sender: String): Boolean =
        _state.value.blockedSenders.any { it.equals(sender, ignoreCase = true) }

    fun getSupportEmail(): String = prefs.supportEmail
    fun getDeviceName(): String = prefs.deviceName

    /** Скрыть (заменить заглушкой) сообщения заблокированных отправителей. */
    private fun rebuildMessages() {
        _state.update { it.copy(messages = buildVisibleMessages(rawMessages, it.blockedSenders, it.myName)) }
    }

    private fun buildVisibleMessages(
        raw: List<ChatMessageEntity>,
        blocked: Set<String>,
        myName: String,
    ): List<ChatMessageUi> {
        if (raw.isEmpty()) return emptyList()
        val out = ArrayList<ChatMessageUi>(raw.size)
        // Tracks the current run of hidden messages. With B blocked, senders A, B, b, C, B give A,
        // a placeholder, C and a placeholder. Any visible message resets the run, while different
        // blocked senders in a row each get their own placeholder.
        var lastBlockedSender: String? = null
        for (m in raw) {
            if (blocked.any { it.equals(m.sender, ignoreCase = true) }) {
                // Одна заглушка подряд от одного пользователя
                if (lastBlockedSender?.equals(m.sender, ignoreCase = true) == true) continue
                lastBlockedSender = m.sender
                out.add(
                    ChatMessageUi(
                        localId = m.localId, sender = m.sender, text = "",
                        createdAt = m.createdAt, pending = false, mine = false, hidden = true,
                    ),
                )
            } else {
                lastBlockedSender = null
                // The blank-name guard stops an unknown user from being matched to senders with
                // empty names.
                out.add(
                    ChatMessageUi(
                        localId = m.localId, sender = m.sender, text = m.text,
                        createdAt = m.createdAt, pending = m.pending,
                        mine = myName.isNotBlank() && m.sender.equals(myName, ignoreCase = true),
                        hidden = false,
                    ),
                )
            }
        }
        return out
    }

    companion object {
        /**
         * The interval is counted after refreshOnce returns, so each cycle lasts five seconds plus
         * the refresh time.
         */
        private const val REFRESH_INTERVAL_MS = 5_000L

        /**
         * Defaults to ServiceLocator.get(), and another locator can be passed instead.
         */
        fun factory(locator: ServiceLocator = ServiceLocator.get()): ViewModelProvider.Factory =
            viewModelFactory { initializer { ChatViewModel(locator) } }
    }
}
