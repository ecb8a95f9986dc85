/*
 * Lists tool stock rows in a RecyclerView. Each new list is compared through DIFF: rows with the
 * same id count as the same item, and only rows where == fails are rebound. onCreateViewHolder
 * inflates a fresh row binding, and Holder.bind fills every field from a single ToolStockRow.
 */
package com.melretor.cnccontrol.ui.manager

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.databinding.ItemManagerToolBinding
import com.melretor.cnccontrol.domain.ToolCategory
import com.melretor.cnccontrol.domain.ToolStockRow

class ToolStockAdapter : ListAdapter<ToolStockRow, ToolStockAdapter.Holder>(DIFF) {

    private companion object {
        val DIFF: DiffUtil.ItemCallback<ToolStockRow> = object : DiffUtil.ItemCallback<ToolStockRow>() {
            override fun areItemsTheSame(oldItem: ToolStockRow, newItem: ToolStockRow) =
                oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ToolStockRow, newItem: ToolStockRow) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemManagerToolBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) =
        holder.bind(getItem(position))

    class Holder(private val b: ItemManagerToolBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: ToolStockRow) = with(b) {
            nameText.text = item.name
            // The raw category value goes through ToolCategory.fromWire, and its display name is
            // shown.
            categoryText.text = ToolCategory.fromWire(item.category).displayName
            // A blank code shows a dash rather than an empty label.
            codeText.text = "Код: " + item.code.ifBlank { "—" }
            stockText.text = "Остаток: ${item.stockQuantity} шт. · " +
                "Износ: ${item.wornQuantity} шт."
            // The color is set on every bind so that a recycled holder never keeps the previous
            // row's color. A stock of zero or less is drawn in the danger color.
            stockText.setTextColor(
                root.context.getColor(
                    if (item.stockQuantity > 0) R.color.on_surface else R.color.danger
                )
            )
        }
    }
}
