/*
 * Lists and edits the operations of one part, whose id and name come from the arguments bundle
 * written by newInstance. While the view is at least STARTED, the list of operations from the view
 * model for that part id goes to the adapter and to the empty-state view. The adapter's edit and
 * delete callbacks open either the form dialog or a delete confirmation. Both of these hand their
 * results to the view model. The open form dialog is kept in a field so that onDestroyView can
 * dismiss it together with the view.
 */
package com.melretor.cnccontrol.ui.admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.databinding.FragmentAdminOperationsBinding
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.launch

/** Управление операциями выбранной детали. */
class OperationsFragment : Fragment() {
    private var _binding: FragmentAdminOperationsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * IllegalStateException.
     */
    private val binding get() = checkNotNull(_binding)
    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }

    private var partId = 0L
    private var partName = ""
    private var operationDialog: AlertDialog? = null
    /**
     * Built once per fragment instance, so it outlives each view and must be detached from the
     * list in onDestroyView.
     */
    private val adapter = AdminOperationAdapter(::showOperationDialog, ::confirmDelete)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the id falls back to 0 and the name to an empty string.
        partId = arguments?.getLong(ARG_PART_ID) ?: 0L
        partName = arguments?.getString(ARG_PART_NAME).orEmpty()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdminOperationsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A blank name gives a generic title instead of "Деталь: " followed by nothing.
        binding.operationsPartName.text = if (partName.isBlank()) "Операции детали" else "Деталь: $partName"
        binding.operationsList.adapter = adapter
        binding.addOperationFab.setOnClickListener { showOperationDialog(null) }
        collectAdminUiMessages(viewModel, binding.root)
        observeState()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns, so
            // the binding is only touched while the view exists.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.operations(partId).collect { operations ->
                    adapter.submitList(operations)
                    updateAdminEmptyState(binding.operationsEmpty, operations.size)
                }
            }
        }
    }

    /**
     * A null argument means create mode with empty fields; otherwise the fields are prefilled and
     * saving updates that entity.
     */
    private fun showOperationDialog(existing: PartOperationEntity?) {
        val form = AdminForm.create(requireContext())
        val name = form.text("Название операции", existing?.name.orEmpty())
        val standard = form.text(
            "Нормативное время, мин",
            existing?.let { standardMinutesText(it.standardSeconds) }.orEmpty()
        )
        val tools = form.text("Коды пластин через запятую (необязательно)", existing?.toolIds.orEmpty())
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (existing == null) "Новая операция" else "Операция")
            .setView(form.container)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val nameValue = name.editText?.text?.toString().orEmpty()
                // Length is checked after trimming, so " A " is rejected, but the untrimmed text
                // is what gets saved.
                if (nameValue.trim().length < 2) {
                    name.error = "Название операции слишком короткое"
                    return@setOnClickListener
                }
                name.error = null
                val seconds = Formats.minutesToSeconds(standard.editText?.text?.toString().orEmpty())
                // A null result from the conversion means the minutes text was not accepted; the
                // dialog stays open with the error shown.
                if (seconds == null) {
                    standard.error = "Укажите норму в минутах, например 12 или 12.5"
                    return@setOnClickListener
                }
                standard.error = null
                // Tool codes are optional, so an empty trimmed string is passed on as is.
                val toolsValue = tools.editText?.text?.toString()?.trim().orEmpty()
                if (existing == null) {
                    viewModel.createOperation(partId, nameValue, seconds, toolsValue)
                } else {
                    viewModel.updateOperation(existing, nameValue, seconds, toolsValue)
                }
                dialog.dismiss()
            }
        }
        // Clears the field on every dismissal, including cancel and save.
        dialog.setOnDismissListener { operationDialog = null }
        operationDialog = dialog
        dialog.show()
    }

    private fun confirmDelete(operation: PartOperationEntity) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Удалить операцию?")
            .setMessage("Операция «${operation.name}» будет удалена из справочника. Записи о выполненной работе сохранятся.")
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Удалить") { _, _ -> viewModel.deleteOperation(operation.id) }
            .show()
    }

    override fun onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view it was opened over.
        operationDialog?.dismiss()
        operationDialog = null
        // Detaching the long-lived adapter lets the destroyed RecyclerView be released.
        binding.operationsList.adapter = null
        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_PART_ID = "arg_part_id"
        private const val ARG_PART_NAME = "arg_part_name"

        /**
         * Values are passed through arguments rather than fields because the system restores the
         * bundle when it recreates the fragment.
         */
        fun newInstance(partId: Long, partName: String): OperationsFragment = OperationsFragment().apply {
            arguments = Bundle().apply {
                putLong(ARG_PART_ID, partId)
                putString(ARG_PART_NAME, partName)
            }
        }
    }
}
