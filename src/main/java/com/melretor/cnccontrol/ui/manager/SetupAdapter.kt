/*
 * Lists setup records in a RecyclerView: ListAdapter diffs submitted lists by id and by content,
 * and each holder shows who did the setup, the machine, the part and operation with the standard
 * time, and the creation time.
 */
package com.melretor.cnccontrol.ui.manager

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.databinding.ItemManagerSetupBinding
import com.melretor.cnccontrol.domain.Formats
import com.melretor.cnccontrol.domain.SetupRowUi

class SetupAdapter : ListAdapter<SetupRowUi, SetupAdapter.Holder>(DIFF) {

    private companion object {
        val DIFF: DiffUtil.ItemCallback<SetupRowUi> = object : DiffUtil.ItemCallback<SetupRowUi>() {
            override fun areItemsTheSame(oldItem: SetupRowUi, newItem: SetupRowUi) =
                oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: SetupRowUi, newItem: SetupRowUi) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemManagerSetupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) =
        holder.bind(getItem(position))

    class Holder(private val b: ItemManagerSetupBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: SetupRowUi) = with(b) {
            setupUserText.text = item.setupUserName
            machineText.text = item.machineName
            // A standard of 150 seconds shows as "Норма: 2,5 мин", with the Russian decimal comma.
            operationText.text = "${item.partName} / ${item.operationName} · " +
                "Норма: ${Formats.normMinutes(item.standardSeconds)}"
            // Only the hour and minute in the device time zone, with no date.
            createdText.text = Formats.time(item.createdAt)
        }
    }
}
