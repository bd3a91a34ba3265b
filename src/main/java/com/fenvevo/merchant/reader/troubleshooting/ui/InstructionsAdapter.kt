/*
 * Shows a numbered list of instruction steps, each with a title and an optional description given
 * as string resources. ListAdapter diffs submitted lists with DiffCallback, and each ViewHolder
 * fills its row from the item at its position.
 */
package com.fenvevo.merchant.reader.troubleshooting.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.databinding.SumupItemInstructionBinding
import com.fenvevo.merchant.reader.troubleshooting.model.Instruction

class InstructionsAdapter : ListAdapter<Instruction, InstructionsAdapter.ViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = SumupItemInstructionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: SumupItemInstructionBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(instruction: Instruction) {
            // Numbers are one-based from the row position, so the first row reads as step 1 inside
            // the prefix string.
            binding.tvInstructionNumber.text =
                binding.root.context.getString(R.string.sumup_bt_instruction_title_prefix, (adapterPosition + 1).toString())
            binding.tvInstructionTitle.text = binding.root.context.getString(instruction.title)
            binding.tvInstructionDescription.text = instruction.description?.let {
                binding.root.context.getString(it)
            }
            // Visibility is set on every bind, so a recycled row that was hidden for a missing
            // description shows again for one that has it.
            binding.tvInstructionDescription.visibility = if (instruction.description != null) View.VISIBLE else View.GONE
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<Instruction>() {

        override fun areContentsTheSame(oldItem: Instruction, newItem: Instruction) = oldItem == newItem

        /**
         * Items are matched by title resource, so two instructions sharing a title count as the
         * same row, while contents compare the whole Instruction by equality.
         */
        override fun areItemsTheSame(oldItem: Instruction, newItem: Instruction) = oldItem.title == newItem.title
    }
}
