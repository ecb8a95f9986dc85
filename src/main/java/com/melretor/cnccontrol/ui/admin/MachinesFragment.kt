/*
 * Shows the admin list of machines and a dialog for creating or editing one. While the view is at
 * least STARTED, two collectors run: one feeds the machine list into the adapter and the empty
 * state, and one opens the create dialog when the view model offers a badge code. The add button
 * only calls prepareNewMachine, so the create dialog opens from that suggestion flow rather than
 * from the click itself. The machineDialog field is shared by the suggestion collector, the
 * dialog's dismiss listener and onDestroyView.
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
import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.databinding.FragmentAdminMachinesBinding
import com.melretor.cnccontrol.ui.common.BadgeDialog
import kotlinx.coroutines.launch

class MachinesFragment : Fragment() {
    private var _binding: FragmentAdminMachinesBinding? = null
    /**
     * Throws if used outside the window from onCreateView to onDestroyView, where _binding is set.
     */
    private val binding get() = checkNotNull(_binding)
    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }
    /**
     * Editing passes the machine's own badge code as the suggestion. Toggling sends the inverse of
     * the current isActive flag.
     */
    private val adapter = AdminMachineAdapter(
        onEdit = { showMachineDialog(existing = it, suggestedCode = it.badgeCode) },
        onQr = { BadgeDialog.show(this, "Бирка станка", it.name, it.badgeCode) },
        onToggle = { viewModel.setMachineActive(it.id, !it.isActive) },
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentAdminMachinesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.machinesList.adapter = adapter
        binding.addMachineFab.setOnClickListener { viewModel.prepareNewMachine() }
        collectAdminUiMessages(viewModel, binding.root)
        observeState()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collectors are cancelled when the view drops below STARTED and relaunched when it
            // starts again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.machines.collect {
                        adapter.submitList(it)
                        updateAdminEmptyState(binding.machinesEmpty, it.size)
                    }
                }
                launch {
                    viewModel.machineBadgeSuggestion.collect {
                        if (it != null) {
                            // A suggestion only opens a new dialog when none is already shown
                            if (machineDialog == null) {
                                showMachineDialog(existing = null, suggestedCode = it)
                            }
                            // This runs whether or not a dialog opened, so a suggestion that
                            // arrives while a dialog is showing is cleared rather than kept.
                            viewModel.consumeMachineBadgeSuggestion()
                        }
                    }
                }
            }
        }
    }

    /**
     * Non-null only from show until dismiss, which keeps a second suggestion from stacking another
     * dialog.
     */
    private var machineDialog: AlertDialog? = null

    private fun showMachineDialog(existing: MachineEntity?, suggestedCode: String) {
        val form = AdminForm.create(requireContext())
        val name = form.text("Название станка", existing?.name.orEmpty())
        val badgeCode = form.text("Код бирки станка", existing?.badgeCode ?: suggestedCode)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (existing == null) "Новый станок" else "Станок")
            .setView(form.container)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        // The positive button gets a null listener at build time and is rewired here, because
        // AlertDialog buttons dismiss on click by default. With its own listener, a failed check
        // leaves the dialog open showing the field error.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val newName = name.editText?.text?.toString().orEmpty()
                // Only the trimmed length is checked; for example " A " trims to length 1 and is
                // rejected. The untrimmed text is what gets saved.
                if (newName.trim().length < 2) {
                    name.error = "Название станка слишком короткое"
                    return@setOnClickListener
                }
                name.error = null
                val newCode = badgeCode.editText?.text?.toString().orEmpty()
                if (newCode.isBlank()) {
                    badgeCode.error = "Укажите код бирки станка"
                    return@setOnClickListener
                }
                badgeCode.error = null
                // A null existing means the dialog was opened from a suggestion, so a new machine
                // is created.
                if (existing == null) {
                    viewModel.createMachine(newName, newCode)
                } else {
                    viewModel.updateMachine(existing, newName, newCode)
                }
                dialog.dismiss()
            }
        }
        // Clears the tracker on every dismissal: save, cancel, back press or onDestroyView.
        dialog.setOnDismissListener { machineDialog = null }
        machineDialog = dialog
        dialog.show()
    }

    override fun onDestroyView() {
        // The dialog is closed before the binding is dropped so it does not outlive the view.
        // Detaching the adapter releases the list's reference to it.
        machineDialog?.dismiss()
        machineDialog = null
        binding.machinesList.adapter = null
        _binding = null
        super.onDestroyView()
    }
}
