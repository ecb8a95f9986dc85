/*
 * Shows the chat feed in three row layouts chosen per item. getItemViewType picks a type,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder hands the item to that
 * holder's bind. Long presses on other and blocked rows report through onLongPress, and the
 * unblock button reports the sender's name through onUnblock. Own rows get no long-press handler.
 * DiffUtil matches rows by localId plus the hidden and mine flags.
 */
package com.melretor.cnccontrol.ui.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.databinding.ItemChatBlockedBinding
import com.melretor.cnccontrol.databinding.ItemChatMineBinding
import com.melretor.cnccontrol.databinding.ItemChatOtherBinding
import com.melretor.cnccontrol.domain.Formats

/**
 * Адаптер ленты чата: три вида строк — «своё», «чужое» и скрытое сообщение заблокированного отправителя;
 * ещё не отправленные сообщения помечаются pendingText.
 */
class ChatAdapter(
    private val onLongPress: (ChatMessageUi) -> Unit,
    private val onUnblock: (String) -> Unit,
) : ListAdapter<ChatMessageUi, RecyclerView.ViewHolder>(DIFF) {

    /**
     * hidden is checked first, so a hidden message shows the blocked row even when mine is true.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item.hidden -> TYPE_BLOCKED
            item.mine -> TYPE_MINE
            else -> TYPE_OTHER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_MINE -> MineHolder(ItemChatMineBinding.inflate(inflater, parent, false))
            TYPE_BLOCKED -> BlockedHolder(ItemChatBlockedBinding.inflate(inflater, parent, false))
            else -> OtherHolder(ItemChatOtherBinding.inflate(inflater, parent, false))
        }
    }

    /**
     * Each holder class is created for exactly one view type, so this when covers every holder
     * onCreateViewHolder returns.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is MineHolder -> holder.bind(item)
            is OtherHolder -> holder.bind(item)
            is BlockedHolder -> holder.bind(item)
        }
    }

    private inner class MineHolder(private val binding: ItemChatMineBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ChatMessageUi) {
            binding.senderText.text = item.sender
            binding.timeText.text = timeLabel(item.createdAt)
            binding.messageText.text = item.text
            binding.pendingText.isVisible = item.pending
            // Both colour branches are always set, so a recycled row does not keep the pending
            // colours after the message stops being pending.
            binding.bubble.setCardBackgroundColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (item.pending) R.color.surface_variant else R.color.primary_container,
                ),
            )
            binding.messageText.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (item.pending) R.color.on_surface_variant else R.color.on_surface,
                ),
            )
        }
    }

    private inner class OtherHolder(private val binding: ItemChatOtherBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ChatMessageUi) {
            binding.senderText.text = item.sender
            binding.timeText.text = timeLabel(item.createdAt)
            binding.messageText.text = item.text
            binding.pendingText.isVisible = item.pending
            // The listener is set again on every bind so a recycled holder reports its current
            // item, not an earlier one.
            binding.root.setOnLongClickListener {
                onLongPress(item)
                true
            }
        }
    }

    private inner class BlockedHolder(private val binding: ItemChatBlockedBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ChatMessageUi) {
            binding.senderText.text = item.sender
            // The callback gets the sender name, not the message id, so it concerns every message
            // from that sender.
            binding.unblockButton.setOnClickListener { onUnblock(item.sender) }
            binding.root.setOnLongClickListener {
                onLongPress(item)
                true
            }
        }
    }

    companion object {
        private const val TYPE_MINE = 1
        private const val TYPE_OTHER = 2
        private const val TYPE_BLOCKED = 3

        private val DIFF = object : DiffUtil.ItemCallback<ChatMessageUi>() {
            // Flipping hidden or mine makes DiffUtil treat the row as a different item, so it is
            // removed and re-added rather than rebound, which also matches the change of view
            // type.
            override fun areItemsTheSame(old: ChatMessageUi, new: ChatMessageUi) =
                old.localId == new.localId && old.hidden == new.hidden && old.mine == new.mine

            // Uses data-class equality over all fields, so any change, such as pending clearing,
            // rebinds the row.
            override fun areContentsTheSame(old: ChatMessageUi, new: ChatMessageUi) = old == new
        }

        /**
         * createdAt at or after Formats.startOfDay of the current time uses Formats.time, and
         * anything earlier uses Formats.dateTime. The label is computed only at bind time, so a
         * row shown before midnight keeps its time-only label until it is bound again.
         */
        private fun timeLabel(createdAt: Long): String = if (createdAt >= Formats.startOfDay(System.currentTimeMillis())) {
            Formats.time(createdAt)
        } else {
            Formats.dateTime(createdAt)
        }
    }
}
