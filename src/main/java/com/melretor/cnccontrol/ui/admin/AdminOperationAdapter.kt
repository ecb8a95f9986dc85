/*
 * Shows a part's operations as a numbered list of cards, each with its name, norm time and plate
 * codes, and hands taps back through the two callbacks given at construction. Lists are submitted
 * through ListAdapter, which compares them with the previous one using OperationDiff; after each
 * change every row is rebound so the numbers stay in sequence.
 */
package com.melretor.cnccontrol.ui.admin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.databinding.ItemAdminOperationBinding
import com.melretor.cnccontrol.domain.Formats

class AdminOperationAdapter(
    private val onEdit: (PartOperationEntity) -> Unit,
    private val onDelete: (PartOperationEntity) -> Unit,
) : ListAdapter<PartOperationEntity, AdminOperationAdapter.Holder>(OperationDiff) {

    class Holder(val binding: ItemAdminOperationBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemAdminOperationBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            // The number comes from the row's adapter position, not from the entity, so the row at
            // position 0 reads "1. name".
            operationName.text = "${position + 1}. ${item.name}"
            operationNorm.text = "Норма: ${Formats.normMinutes(item.standardSeconds)}"
            // A blank or whitespace-only toolIds string falls back to the dash, so the label never
            // ends empty.
            operationTools.text = item.toolIds.takeIf { it.isNotBlank() }
                ?.let { "Коды пластин: $it" }
                ?: "Коды пластин: —"
            // Tapping the card and tapping the edit button both call the same edit callback.
            root.setOnClickListener { onEdit(item) }
            operationEditButton.setOnClickListener { onEdit(item) }
            operationDeleteButton.setOnClickListener { onDelete(item) }
        }
    }

    // Rows the diff keeps are rebound too, so their position numbers follow a delete.
    override fun onCurrentListChanged(previousList: MutableList<PartOperationEntity>, currentList: MutableList<PartOperationEntity>) =
        notifyItemRangeChanged(0, currentList.size)
}

private object OperationDiff : DiffUtil.ItemCallback<PartOperationEntity>() {
    /**
     * Rows are matched by id, so an edited operation keeps its row and is only redrawn; contents
     * are compared with ==, so the entity's equals decides what counts as a change.
     */
    override fun areItemsTheSame(oldItem: PartOperationEntity, newItem: PartOperationEntity) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: PartOperationEntity, newItem: PartOperationEntity) = oldItem == newItem
}
