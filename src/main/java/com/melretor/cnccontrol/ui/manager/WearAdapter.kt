/*
 * Lists tool wear entries in a RecyclerView. Lists submitted to the ListAdapter are diffed by
 * DIFF, which matches rows by id and rebinds a row only when == reports a change. Holder.bind
 * writes the tool name, the quantity, the user and the formatted creation time, and an optional
 * comment, all from one ToolWearRowUi.
 */
package com.melretor.cnccontrol.ui.manager

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.databinding.ItemManagerWearBinding
import com.melretor.cnccontrol.domain.Formats
import com.melretor.cnccontrol.domain.ToolWearRowUi

class WearAdapter : ListAdapter<ToolWearRowUi, WearAdapter.Holder>(DIFF) {

    private companion object {
        val DIFF: DiffUtil.ItemCallback<ToolWearRowUi> = object : DiffUtil.ItemCallback<ToolWearRowUi>() {
            override fun areItemsTheSame(oldItem: ToolWearRowUi, newItem: ToolWearRowUi) =
                oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ToolWearRowUi, newItem: ToolWearRowUi) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemManagerWearBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) =
        holder.bind(getItem(position))

    class Holder(private val b: ItemManagerWearBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: ToolWearRowUi) = with(b) {
            toolText.text = item.toolName
            quantityText.text = "${item.quantity} шт."
            // The creation time is formatted by Formats.dateTime and joined to the user name with
            // a middle dot.
            userText.text = "${item.userName} · ${Formats.dateTime(item.createdAt)}"
            // A null comment, or one that is only whitespace, becomes empty after trimming, and
            // the empty string hides the view.
            val comment = item.comment?.trim().orEmpty()
            // GONE takes the view out of the layout, so rows without a comment take no space for
            // it. Both visibility and text are set on each bind, so a recycled holder never shows
            // an old comment.
            commentText.visibility = if (comment.isNotEmpty()) View.VISIBLE else View.GONE
            commentText.text = comment
        }
    }
}
