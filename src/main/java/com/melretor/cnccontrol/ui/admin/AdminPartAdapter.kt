/*
 * Lists parts for the admin screen, each card showing name, badge code, norm time and an active or
 * disabled status, with four callbacks for opening, editing, showing a QR code and toggling the
 * part. Lists go through ListAdapter, which compares the new list with the old one via PartDiff
 * and rebinds only rows whose contents changed.
 */
package com.melretor.cnccontrol.ui.admin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.databinding.ItemAdminPartBinding
import com.melretor.cnccontrol.domain.Formats

class AdminPartAdapter(
    private val onClick: (PartEntity) -> Unit,
    private val onEdit: (PartEntity) -> Unit,
    private val onQr: (PartEntity) -> Unit,
    private val onToggle: (PartEntity) -> Unit,
) : ListAdapter<PartEntity, AdminPartAdapter.Holder>(PartDiff) {

    class Holder(val binding: ItemAdminPartBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemAdminPartBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            partName.text = item.name
            partCode.text = item.badgeCode
            partNorm.text = "Норма: ${Formats.normMinutes(item.standardSeconds)}"
            // isActive drives three things together: the status text, its colour (success or
            // danger), and the toggle button's label, which names the opposite action.
            partStatus.text = if (item.isActive) "Активна" else "Отключена"
            partStatus.setTextColor(ContextCompat.getColor(root.context, if (item.isActive) R.color.success else R.color.danger))
            partToggleButton.text = if (item.isActive) "Отключить" else "Включить"
            // Listeners are replaced on every bind, so a recycled holder always reports the item
            // it currently shows.
            root.setOnClickListener { onClick(item) }
            partEditButton.setOnClickListener { onEdit(item) }
            partQrButton.setOnClickListener { onQr(item) }
            partToggleButton.setOnClickListener { onToggle(item) }
        }
    }
}

private object PartDiff : DiffUtil.ItemCallback<PartEntity>() {
    /**
     * Identity is the id, so toggling a part's active flag shows up as a content change on the
     * same row rather than as a remove and insert.
     */
    override fun areItemsTheSame(oldItem: PartEntity, newItem: PartEntity) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: PartEntity, newItem: PartEntity) = oldItem == newItem
}
