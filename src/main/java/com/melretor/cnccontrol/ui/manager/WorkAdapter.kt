/*
 * Lists work records in a RecyclerView. DIFF matches rows by id and rebinds a row only when ==
 * finds a change. Holder.bind turns one WorkRowUi into the operator name, the part count, a
 * machine, part and operation line, a start–end time range and the actual duration.
 */
package com.melretor.cnccontrol.ui.manager

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.melretor.cnccontrol.databinding.ItemManagerWorkBinding
import com.melretor.cnccontrol.domain.Formats
import com.melretor.cnccontrol.domain.WorkRowUi

class WorkAdapter : ListAdapter<WorkRowUi, WorkAdapter.Holder>(DIFF) {

    private companion object {
        val DIFF: DiffUtil.ItemCallback<WorkRowUi> = object : DiffUtil.ItemCallback<WorkRowUi>() {
            override fun areItemsTheSame(oldItem: WorkRowUi, newItem: WorkRowUi) =
                oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: WorkRowUi, newItem: WorkRowUi) =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemManagerWorkBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) =
        holder.bind(getItem(position))

    class Holder(private val b: ItemManagerWorkBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(item: WorkRowUi) = with(b) {
            operatorText.text = item.operatorName
            quantityText.text = "${item.quantity} дет."
            detailsText.text = "${item.machineName} · ${item.partName} / ${item.operationName}"
            // Both ends of the range go through Formats.time, with a dash between them.
            timeText.text = "${Formats.time(item.startTime)} — ${Formats.time(item.endTime)}"
            // The duration comes from actualSeconds and not from the difference between the start
            // and end times.
            durationText.text = Formats.duration(item.actualSeconds)
        }
    }
}
