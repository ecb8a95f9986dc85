/*
 * Shows report breakdown rows in a RecyclerView: ListAdapter diffs each submitted list with DIFF,
 * and each holder fills in a label and a one-line summary.
 */
package com.melretor.cnccontrol.ui.manager

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.databinding.ItemManagerBreakdownBinding
import com.melretor.cnccontrol.domain.BreakdownRow
import com.melretor.cnccontrol.domain.Formats

class BreakdownAdapter : ListAdapter<BreakdownRow, BreakdownAdapter.Holder>(DIFF) {

    private companion object {
        val DIFF: DiffUtil.ItemCallback<BreakdownRow> = object : DiffUtil.ItemCallback<BreakdownRow>() {
            // Rows with the same key count as the same row; if their data is also equal, the row
            // is not rebound.
            override fun areItemsTheSame(oldItem: BreakdownRow, newItem: BreakdownRow) =
                oldItem.key == newItem.key
            override fun areContentsTheSame(oldItem: BreakdownRow, newItem: BreakdownRow) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemManagerBreakdownBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) =
        holder.bind(getItem(position))

    class Holder(private val b: ItemManagerBreakdownBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: BreakdownRow) = with(b) {
            labelText.text = item.label
            // For example, quantity 12 and 3900 seconds give "12 дет. · 1 ч 05 мин · " followed by
            // recordsLabel(count).
            detailText.text = "${item.quantity} дет. · ${Formats.duration(item.seconds)} · ${recordsLabel(item.count)}"
        }
    }
}
