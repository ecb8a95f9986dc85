/*
 * Lists tools for the admin screen with name, code, category, stock against its threshold and worn
 * count, and routes taps to the edit, minus and plus callbacks. Submitted lists are compared by
 * ToolDiff, which matches rows by id and redraws only those whose contents differ.
 */
package com.melretor.cnccontrol.ui.admin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.ToolEntity
import com.melretor.cnccontrol.databinding.ItemAdminToolBinding
import com.melretor.cnccontrol.domain.ToolCategory

class AdminToolAdapter(
    private val onEdit: (ToolEntity) -> Unit,
    private val onMinus: (ToolEntity) -> Unit,
    private val onPlus: (ToolEntity) -> Unit,
) : ListAdapter<ToolEntity, AdminToolAdapter.Holder>(ToolDiff) {

    class Holder(val binding: ItemAdminToolBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemAdminToolBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            toolName.text = item.name
            toolCode.text = item.code
            // The stored category string goes through ToolCategory.fromWire before its display
            // name is shown.
            toolCategory.text = ToolCategory.fromWire(item.category).displayName
            toolStock.text = "Остаток: ${item.stockQuantity} шт · порог ${item.minQuantity} шт"
            // Stock uses the danger colour when it is at or below the minimum: stock 5 with
            // minimum 5 shows danger, while stock 6 shows the normal colour.
            toolStock.setTextColor(ContextCompat.getColor(root.context, if (item.stockQuantity > item.minQuantity) R.color.on_surface else R.color.danger))
            toolWorn.text = "Износ: ${item.wornQuantity} шт"
            // Tapping the card opens the same edit callback as the edit button.
            root.setOnClickListener { onEdit(item) }
            toolEditButton.setOnClickListener { onEdit(item) }
            toolMinusButton.setOnClickListener { onMinus(item) }
            toolPlusButton.setOnClickListener { onPlus(item) }
        }
    }
}

private object ToolDiff : DiffUtil.ItemCallback<ToolEntity>() {
    override fun areItemsTheSame(oldItem: ToolEntity, newItem: ToolEntity) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: ToolEntity, newItem: ToolEntity) = oldItem == newItem
}
