/*
 * Shows the admin list of parts and a dialog for creating or editing one. The view model's parts
 * flow fills the adapter and the empty-state view, while the adapter's row callbacks open
 * operations, the edit dialog or the badge dialog, or toggle a part's active flag. The add button
 * does not open the dialog itself: it asks the view model to prepare a new part, and the resulting
 * badge suggestion opens the dialog prefilled with that code. The open dialog is held in
 * partDialog, so a second suggestion opens no duplicate and the dialog is closed with the view.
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
import com.melretor.cnccontrol.MainActivity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.databinding.FragmentAdminPartsBinding
import com.melretor.cnccontrol.domain.Formats
import com.melretor.cnccontrol.ui.common.BadgeDialog
import kotlinx.coroutines.launch

class PartsFragment : Fragment() {

    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }
    /**
     * The adapter lives as long as the fragment, not the view, so onDestroyView detaches it from
     * the list. Edit passes the part's own badge code, which showPartDialog uses anyway for an
     * existing part.
     */
    private val adapter = AdminPartAdapter(
        onClick = { openOperations(it) },
        onEdit = { showPartDialog(it, it.badgeCode) },
        onQr = {
            BadgeDialog.show(
                fragment = this,
                title = "Бирка детали",
                subtitle = "${it.name} · норма ${Formats.normMinutes(it.standardSeconds)}",
                code = it.badgeCode
            )
        },
        onToggle = { viewModel.setPartActive(it.id, !it.isActive) }
    )

    /**
     * Holds the dialog only while it is shown; the dismiss listener sets it back to null.
     */
    private var partDialog: AlertDialog? = null

    private var _binding: FragmentAdminPartsBinding? = null
    /**
     * Usable only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAdminPartsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.partsList.adapter = adapter
        binding.addPartFab.setOnClickListener { viewModel.prepareNewPart() }

        collectAdminUiMessages(viewModel, binding.root)
        observeState()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts from the latest
            // values when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.parts.collect { parts ->
                        adapter.submitList(parts)
                        updateAdminEmptyState(binding.partsEmpty, parts.size)
                    }
                }
                launch {
                    viewModel.partBadgeSuggestion.collect { code ->
                        if (code != null) {
                            // Если диалог уже открыт, просто потребляем событие,
                            // иначе открываем новый диалог с предложенным кодом.
                            if (partDialog == null) showPartDialog(null, code)
                            // The suggestion is consumed even when no dialog was opened, so it is
                            // not handled twice.
                            viewModel.consumePartBadgeSuggestion()
                        }
                    }
                }
            }
        }
    }

    private fun showPartDialog(existing: PartEntity?, suggestedCode: String?) {
        val form = AdminForm.create(requireContext())
        val nameLayout = form.text("Название детали", existing?.name.orEmpty())
        // An existing part keeps its own badge code; suggestedCode fills the field only for a new
        // part.
        val codeLayout = form.text("Код бирки детали", existing?.badgeCode ?: suggestedCode.orEmpty())
        val normLayout = form.text(
            "Нормативное время, мин",
            existing?.let { standardMinutesText(it.standardSeconds) }.orEmpty()
        )

        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (existing == null) "Новая деталь" else "Деталь")
            .setView(form.container)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = nameLayout.editText?.text?.toString().orEmpty()
                // The length is checked after trimming, so " A " fails, but the untrimmed name is
                // what gets saved.
                if (name.trim().length < 2) {
                    nameLayout.error = "Название детали слишком короткое"
                    return@setOnClickListener
                } else {
                    nameLayout.error = null
                }

                val code = codeLayout.editText?.text?.toString().orEmpty()
                // A code made only of spaces counts as blank.
                if (code.isBlank()) {
                    codeLayout.error = "Укажите код бирки детали"
                    return@setOnClickListener
                } else {
                    codeLayout.error = null
                }

                // A null result means the text is not a valid minute value; for example, "12.5" is
                // accepted, as the error hint shows.
                val standardSeconds = Formats.minutesToSeconds(normLayout.editText?.text?.toString().orEmpty())
                if (standardSeconds == null) {
                    normLayout.error = "Укажите норму в минутах, например 12 или 12.5"
                    return@setOnClickListener
                } else {
                    normLayout.error = null
                }

                if (existing == null) {
                    viewModel.createPart(name, code, standardSeconds)
                } else {
                    viewModel.updatePart(existing, name, code, standardSeconds)
                }

                dialog.dismiss()
            }
        }

        // Fires on every kind of close, such as save, cancel or dismissal from onDestroyView, so
        // partDialog never points to a closed dialog.
        dialog.setOnDismissListener { partDialog = null }
        partDialog = dialog
        dialog.show()
    }

    private fun openOperations(part: PartEntity) {
        (requireActivity() as MainActivity).openScreen(
            OperationsFragment.newInstance(part.id, part.name),
            "Операции: ${part.name}"
        )
    }

    override fun onDestroyView() {
        // Closes any open dialog before its view goes away.
        partDialog?.dismiss()
        partDialog = null
        binding.partsList.adapter = null
        _binding = null
        super.onDestroyView()
    }
}
