/*
 * Shows WorkWithNames records as rows in a RecyclerView, one row per work, with part, operation,
 * machine, quantity, time span, and norm against actual duration. Whole lists are submitted
 * through ListAdapter, and OperatorWorkDiff works out which rows to move or rebind. Each bind
 * colours the norm line by whether the measured time passed norm times quantity.
 */
package com.melretor.cnccontrol.ui.operator

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.WorkWithNames
import com.melretor.cnccontrol.databinding.ItemOperatorWorkBinding
import com.melretor.cnccontrol.domain.Formats

class OperatorWorkAdapter :
    ListAdapter<WorkWithNames, OperatorWorkAdapter.WorkViewHolder>(OperatorWorkDiff) {

    class WorkViewHolder(private val binding: ItemOperatorWorkBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Missing part and machine names and a missing quantity get fallback text instead of an
         * empty field.
         */
        fun bind(item: WorkWithNames) {
            val ctx = binding.root.context
            binding.tvWorkPart.text = item.partName ?: "Деталь"
            binding.tvWorkOperation.text = item.operationName
            binding.tvWorkMachine.text = item.machineName ?: "Станок"
            binding.tvWorkQuantity.text = item.quantity?.let { "$it шт." } ?: "—"

            val norm = item.standardSeconds ?: 0
            // Actual duration in whole seconds, or null while the work has no end time. Timestamps
            // are milliseconds and negative spans clamp to 0, so 650000 ms gives 650.
            val actual = item.endTime?.let { ((it - item.startTime) / 1000L).coerceAtLeast(0L) }
            binding.tvWorkTime.text = if (item.endTime == null) {
                "${Formats.time(item.startTime)} — в работе"
            } else {
                "${Formats.time(item.startTime)} — ${Formats.time(item.endTime)}"
            }
            // Open work shows only the norm, in the neutral colour, because there is no actual
            // time to judge yet.
            if (actual == null) {
                binding.tvWorkNorm.text = "Норма: ${Formats.normMinutes(norm)}"
                binding.tvWorkNorm.setTextColor(ContextCompat.getColor(ctx, R.color.on_surface_variant))
            } else {
                binding.tvWorkNorm.text =
                    "Норма: ${Formats.normMinutes(norm)} · факт: ${Formats.duration(actual)}"
                // The norm is per piece: 120 s with quantity 5 gives a limit of 600, so 650 shows
                // in the danger colour. A zero norm or quantity never counts as exceeded.
                val exceeded = norm > 0 && (item.quantity ?: 0) > 0 &&
                        actual > norm.toLong() * (item.quantity ?: 0)
                binding.tvWorkNorm.setTextColor(
                    ContextCompat.getColor(ctx, if (exceeded) R.color.danger else R.color.success)
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkViewHolder =
        WorkViewHolder(
            ItemOperatorWorkBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: WorkViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}

private object OperatorWorkDiff : DiffUtil.ItemCallback<WorkWithNames>() {
    /**
     * Rows match by id, and a row is rebound when any field differs under data-class equality.
     */
    override fun areItemsTheSame(oldItem: WorkWithNames, newItem: WorkWithNames) = oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: WorkWithNames, newItem: WorkWithNames) = oldItem == newItem
}
