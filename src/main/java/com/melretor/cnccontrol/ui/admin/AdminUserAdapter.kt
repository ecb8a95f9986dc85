/*
 * Lists employees for the admin screen with full name, role, badge code and active status, and
 * hands taps to callbacks for editing, showing a QR code and toggling the account. Lists are
 * compared by id through UserDiff, so a changed user is redrawn in place.
 */
package com.melretor.cnccontrol.ui.admin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.databinding.ItemAdminUserBinding
import com.melretor.cnccontrol.domain.Role

class AdminUserAdapter(
    private val onEdit: (UserEntity) -> Unit,
    private val onQr: (UserEntity) -> Unit,
    private val onToggle: (UserEntity) -> Unit,
) : ListAdapter<UserEntity, AdminUserAdapter.Holder>(UserDiff) {

    class Holder(val binding: ItemAdminUserBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemAdminUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        with(holder.binding) {
            userName.text = item.fullName
            // The stored role string is mapped through Role.fromWire to get its display name.
            userRole.text = Role.fromWire(item.role).displayName
            userBadge.text = item.badgeCode
            // isActive sets the status text, its colour and the toggle label, which offers the
            // opposite action.
            userStatus.text = if (item.isActive) "Активен" else "Отключён"
            userStatus.setTextColor(ContextCompat.getColor(root.context, if (item.isActive) R.color.success else R.color.danger))
            userToggleButton.text = if (item.isActive) "Отключить" else "Включить"
            // This row has no separate edit button; tapping the card is the only way to reach the
            // edit callback.
            root.setOnClickListener { onEdit(item) }
            userQrButton.setOnClickListener { onQr(item) }
            userToggleButton.setOnClickListener { onToggle(item) }
        }
    }
}

private object UserDiff : DiffUtil.ItemCallback<UserEntity>() {
    override fun areItemsTheSame(oldItem: UserEntity, newItem: UserEntity) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: UserEntity, newItem: UserEntity) = oldItem == newItem
}
