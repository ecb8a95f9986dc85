/*
 * Shows admin machine rows through a RecyclerView list adapter: each row gets the machine's name,
 * badge code and an active or disabled status. Its taps are forwarded to the edit, QR and toggle
 * callbacks with that row's MachineEntity. DiffUtil matches items across lists by id and redraws a
 * row only when equals reports a change.
 */
package com.melretor.cnccontrol.ui.admin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.databinding.ItemAdminMachineBinding

internal class AdminMachineAdapter(
    private val onEdit: (MachineEntity) -> Unit,
    private val onQr: (MachineEntity) -> Unit,
    private val onToggle: (MachineEntity) -> Unit
) : ListAdapter<MachineEntity, AdminMachineAdapter.Holder>(MachineDiff) {
    class Holder(val binding: ItemAdminMachineBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemAdminMachineBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            machineName.text = item.name
            machineCode.text = item.badgeCode
            // Status label, status color and the toggle button's wording all follow isActive, so
            // the button offers the opposite state.
            machineStatus.text = if (item.isActive) "Активен" else "Отключён"
            machineStatus.setTextColor(ContextCompat.getColor(root.context, if (item.isActive) R.color.success else R.color.danger))
            machineToggleButton.text = if (item.isActive) "Отключить" else "Включить"
            // Listeners are set again on every bind so they capture the item now at this position,
            // not one from a recycled row.
            root.setOnClickListener { onEdit(item) }
            machineQrButton.setOnClickListener { onQr(item) }
            machineToggleButton.setOnClickListener { onToggle(item) }
        }
    }
}

private object MachineDiff : DiffUtil.ItemCallback<MachineEntity>() {
    override fun areItemsTheSame(oldItem: MachineEntity, newItem: MachineEntity) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: MachineEntity, newItem: MachineEntity) = oldItem == newItem
}
