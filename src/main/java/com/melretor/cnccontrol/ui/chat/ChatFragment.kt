/*
 * Displays a chat screen with a message list, a text input with a send button, a status banner,
 * and dialogs for accepting the rules and for acting on individual messages. ChatViewModel
 * supplies all data: its state flow is rendered into the views and its events flow is shown as
 * snackbars, both collected only while the view is at least STARTED. The realtime connection
 * follows onStart and onStop, so it runs only while the fragment is visible. The view binding
 * exists only between onCreateView and onDestroyView, so delayed callbacks check it before
 * touching views.
 */
package com.melretor.cnccontrol.ui.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.melretor.cnccontrol.databinding.FragmentChatBinding
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.launch

class ChatFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window throws
     * through requireNotNull.
     */
    private var _binding: FragmentChatBinding? = null
    private val binding get() = requireNotNull(_binding)

    private val viewModel: ChatViewModel by viewModels { ChatViewModel.factory() }
    /**
     * Created once per fragment instance and attached to each new RecyclerView in setupList, so it
     * outlives individual views.
     */
    private val chatAdapter = ChatAdapter(
        onLongPress = { message -> showMessageActions(message) },
        onUnblock = { sender -> unblockSender(sender) },
    )
    /**
     * Message count after the last committed list: going from 10 to 12 messages scrolls, but 12 to
     * 12 or 12 to 11 does not.
     */
    private var lastVisibleCount = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupList()
        setupInput()
        observeState()
        // Runs on every view creation until the rules are accepted.
        if (!viewModel.isRulesAccepted()) showRulesDialog()
    }

    override fun onStart() {
        super.onStart()
        // Paired with stopRealtime in onStop, so the connection runs only while the fragment is
        // visible.
        viewModel.startRealtime()
    }

    override fun onStop() {
        viewModel.stopRealtime()
        super.onStop()
    }

    override fun onDestroyView() {
        // Detaches the long-lived adapter from the RecyclerView that is being destroyed.
        binding.messagesRecycler.adapter = null
        _binding = null
        super.onDestroyView()
    }

    private fun setupList() {
        binding.messagesRecycler.layoutManager = LinearLayoutManager(requireContext()).apply {
            // Anchors a short list to the bottom edge, as in a chat.
            stackFromEnd = true
        }
        binding.messagesRecycler.adapter = chatAdapter
        binding.bannerCard.setOnClickListener {
            // A tap reopens the rules only while they are unaccepted; a banner showing only a
            // connection status ignores taps.
            if (!viewModel.state.value.rulesAccepted) showRulesDialog()
        }
    }

    private fun setupInput() {
        binding.sendButton.setOnClickListener { sendFromInput() }
        binding.messageInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendFromInput()
                true
            } else {
                false
            }
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Both collectors are children of the repeatOnLifecycle block, so they are
                // cancelled at STOPPED and restarted at STARTED.
                launch { viewModel.state.collect(::render) }
                launch {
                    viewModel.events.collect { text ->
                        Snackbar.make(binding.root, text, Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun render(state: ChatUiState) {
        // The rules line comes first, then either the not-configured line or the offline line;
        // offline is shown only when the cloud is configured.
        val banners = buildList {
            if (!state.rulesAccepted) add("Примите правила чата, чтобы писать")
            if (!state.configured) add("Облако не настроено. Чат недоступен.")
            else if (state.offline) add("Нет связи с облаком")
        }
        binding.bannerCard.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
        // Text is updated only when the banner is visible; while hidden it keeps its old text.
        if (banners.isNotEmpty()) binding.bannerText.text = banners.joinToString("\n")

        val canWrite = state.canWrite
        binding.messageInput.isEnabled = canWrite
        binding.messageInputLayout.isEnabled = canWrite
        binding.sendButton.isEnabled = canWrite
        binding.messageInputLayout.helperText =
            if (!state.rulesAccepted) "Примите правила чата, чтобы писать" else null

        // Captured from the submitted state so the commit callback compares against the list it
        // actually applied.
        val messageCount = state.messages.size
        chatAdapter.submitList(state.messages) {
            // Scroll down only when new messages have arrived.
            if (messageCount > lastVisibleCount) scrollToBottom()
            lastVisibleCount = messageCount
        }
    }

    private fun scrollToBottom() {
        val count = chatAdapter.itemCount
        // Posted so the scroll runs after the new items are laid out; by then the view may be
        // gone, hence the binding check.
        if (count <= 0) return
        binding.messagesRecycler.post {
            if (_binding != null) binding.messagesRecycler.scrollToPosition(count - 1)
        }
    }

    private fun sendFromInput() {
        // Reads the current state instead of relying on the enabled flags set by the last render.
        if (!viewModel.state.value.canWrite) return
        val text = binding.messageInput.text?.toString().orEmpty()
        if (text.isBlank()) return
        // The input is cleared before sending; ChatViewModel.send trims the text.
        binding.messageInput.setText("")
        viewModel.send(text)
    }

    private fun showMessageActions(message: ChatMessageUi) {
        // Own messages get no actions, and nothing is shown once the fragment is detached.
        if (message.mine || !isAdded) return
        // For a blocked sender the only option is unblocking.
        if (viewModel.isBlocked(message.sender)) {
            MaterialAlertDialogBuilder(requireContext())
                .setTitle(message.sender)
                .setItems(arrayOf("Разблокировать")) { _, _ -> unblockSender(message.sender) }
                .show()
            return
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(message.sender)
            .setItems(arrayOf("Пожаловаться", "Заблокировать автора")) { _, which ->
                when (which) {
                    0 -> complainAbout(message)
                    1 -> blockSender(message.sender)
                }
            }
            .show()
    }

    private fun blockSender(sender: String) {
        viewModel.blockSender(sender)
        // Undo calls the view model directly, so it skips the confirmation snackbar that
        // unblockSender shows.
        Snackbar.make(binding.root, "Автор заблокирован: $sender", Snackbar.LENGTH_LONG)
            .setAction("Отменить") { viewModel.unblockSender(sender) }
            .show()
    }

    private fun unblockSender(sender: String) {
        viewModel.unblockSender(sender)
        Snackbar.make(binding.root, "Автор разблокирован: $sender", Snackbar.LENGTH_SHORT).show()
    }

    private fun complainAbout(message: ChatMessageUi) {
        // One line each for sender, formatted time, message text and device name.
        val body = buildString {
            append("Отправитель: ").append(message.sender).append('\n')
            append("Время: ").append(Formats.dateTime(message.createdAt)).append('\n')
            append("Текст сообщения: ").append(message.text).append('\n')
            append("Устройство: ").append(viewModel.getDeviceName()).append('\n')
        }
        // ACTION_SENDTO with a mailto URI offers only apps that handle email addresses.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:${viewModel.getSupportEmail()}")
            putExtra(Intent.EXTRA_SUBJECT, "Жалоба на сообщение в чате CNC control")
            putExtra(Intent.EXTRA_TEXT, body)
        }
        // startActivity throws when no app can handle the intent; runCatching turns that into a
        // toast.
        runCatching { startActivity(intent) }
            .onSuccess {
                Toast.makeText(requireContext(), "Открыто письмо для жалобы", Toast.LENGTH_SHORT)
                    .show()
            }
            .onFailure {
                Toast.makeText(
                    requireContext(),
                    "Не найдено приложение для отправки почты",
                    Toast.LENGTH_LONG,
                ).show()
            }
    }

    private fun showRulesDialog() {
        // Called from view creation and banner taps; returns when the fragment is detached or has
        // no view.
        if (!isAdded || _binding == null) return
        // The dialog is not cancelable, so only its buttons close it, and only the positive button
        // calls acceptRules; Cancel leaves the rules unaccepted, so the dialog returns on the next
        // view creation or banner tap.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Правила рабочего чата")
            .setMessage(
                "Чат цеха предназначен только для рабочей информации.\n\n" +
                    "• Запрещены оскорбления, спам, реклама и публикация личных данных.\n" +
                    "• Администратор может удалить любое сообщение.\n" +
                    "• Жалобы на сообщения и запросы на удаление данных: " +
                    viewModel.getSupportEmail() + ".",
            )
            .setPositiveButton("Принимаю") { _, _ -> viewModel.acceptRules() }
            .setNegativeButton("Отмена", null)
            .setCancelable(false)
            .show()
    }
}
