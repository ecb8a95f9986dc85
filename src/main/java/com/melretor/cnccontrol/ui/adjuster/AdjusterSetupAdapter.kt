/*
 * Shows setup records in a RecyclerView, one row per SetupWithNames. Each submitted list is diffed
 * against the previous one with AdjusterSetupDiff, and SetupViewHolder then fills a row's text
 * views from its item.
 */
package com.melretor.cnccontrol.ui.adjuster

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.melretor.cnccontrol.data.local.SetupWithNames
import com.melretor.cnccontrol.databinding.ItemAdjusterSetupBinding
import com.melretor.cnccontrol.domain.Formats

class AdjusterSetupAdapter : ListAdapter<SetupWithNames, AdjusterSetupAdapter.SetupViewHolder>(AdjusterSetupDiff) {
    class SetupViewHolder(private val binding: ItemAdjusterSetupBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SetupWithNames) {
            // A null part, machine or setup user name falls back to a fixed placeholder label
            // instead of an empty field.
            binding.tvSetupPart.text = item.partName ?: "Деталь"
            binding.tvSetupOperation.text = item.operationName
            binding.tvSetupMachine.text = item.machineName ?: "Станок"
            binding.tvSetupUser.text = item.setupUserName ?: "Наладчик"
            binding.tvSetupNorm.text = "Норма: ${Formats.normMinutes(item.standardSeconds)}"
            binding.tvSetupTime.text = Formats.time(item.createdAt)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SetupViewHolder =
        SetupViewHolder(ItemAdjusterSetupBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: SetupViewHolder, position: Int) = holder.bind(getItem(position))
}

private object AdjusterSetupDiff : DiffUtil.ItemCallback<SetupWithNames>() {
    /**
     * Rows with the same id are treated as the same setup, so an edited setup is updated in place
     * rather than removed and inserted.
     */
    override fun areItemsTheSame(oldItem: SetupWithNames, newItem: SetupWithNames) = oldItem.id == newItem.id
    /**
     * Data class equality compares every property, so any changed field redraws the row.
     */
    override fun areContentsTheSame(oldItem: SetupWithNames, newItem: SetupWithNames) = oldItem == newItem
}
