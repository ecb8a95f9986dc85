/*
 * Drives the adjuster screen. It draws each AdjusterUiState emitted by the view model and passes
 * user actions back to it: starting a shift, scanning machine and part tags through
 * ScannerActivity, saving a setup with a typed norm, and writing off worn tools. The view model
 * asks which operation to use through an event, and the fragment answers with a dialog. Once an
 * operation is selected, render copies its standard time into the norm field. Two fields carry
 * state between calls: prefilledOperationId limits that copy to once per operation, and
 * operationDialog tracks the open chooser.
 */
package com.melretor.cnccontrol.ui.adjuster

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.databinding.FragmentAdjusterBinding
import com.melretor.cnccontrol.domain.Formats
import com.melretor.cnccontrol.ui.scanner.ScannerActivity
import java.util.Locale
import kotlinx.coroutines.launch

class AdjusterFragment : Fragment() {
    private var _binding: FragmentAdjusterBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window fails in
     * requireNotNull with IllegalArgumentException.
     */
    private val binding get() = requireNotNull(_binding)
    internal val viewModel by viewModels<AdjusterViewModel> { AdjusterViewModel.factory() }
    private var operationDialog: AlertDialog? = null
    /**
     * Id of the operation whose norm was last written into the field, so later renders of the same
     * state do not overwrite what the user typed.
     */
    private var prefilledOperationId: Long? = null
    private val setupsAdapter = AdjusterSetupAdapter()

    /**
     * Registered as property initializers because the Activity Result API requires registration
     * before the fragment reaches STARTED.
     */
    private val scanMachine = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A cancelled scan, or a result without the "extra_raw" string, is ignored without a
            // message.
            result.data?.getStringExtra("extra_raw")?.let(viewModel::onMachineScanned)
        }
    }
    private val scanPart = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra("extra_raw")?.let(viewModel::onPartScanned)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdjusterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvAdjusterSetups.adapter = setupsAdapter
        binding.rvAdjusterSetups.setHasFixedSize(false)
        binding.btnAdjusterScanMachine.setOnClickListener {
            launchScanner(scanMachine, "MACHINE", "Сканируйте бирку станка")
        }
        binding.btnAdjusterScanPart.setOnClickListener {
            launchScanner(scanPart, "PART", "Сканируйте бирку детали")
        }
        binding.btnAdjusterSave.setOnClickListener { saveSetup() }
        binding.btnAdjusterStartShift.setOnClickListener { viewModel.startShift() }
        binding.btnAdjusterWear.setOnClickListener { showToolWearDialog() }
        // Any edit to the norm clears the "required" error that saveSetup may have set.
        binding.etAdjusterNorm.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(text: Editable?) {
                binding.tilAdjusterNorm.error = null
            }
        })
        // The collectors are cancelled when the view drops below STARTED and relaunched when it
        // returns, so render and handleEvent run only while the binding exists.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect(::render) }
                launch { viewModel.events.collect(::handleEvent) }
            }
        }
    }

    /**
     * The chooser is dismissed before the binding is dropped so no dialog outlives the view it
     * reports into.
     */
    override fun onDestroyView() {
        operationDialog?.dismiss()
        operationDialog = null
        super.onDestroyView()
        _binding = null
    }

    /**
     * Rewrites every view from the state on each call. No shift (shiftStart null) hides the three
     * cards and shows the start button. While busy, with a shift open, the cards stay visible but
     * the scan and save buttons are disabled.
     */
    internal fun render(state: AdjusterUiState) {
        val shiftOpen = state.shiftStart != null
        binding.tvAdjusterName.text = state.adjusterName
        binding.tvAdjusterShift.text = state.shiftStart?.let {
            "Смена открыта в " + Formats.time(it)
        } ?: "Смена не открыта"
        binding.btnAdjusterStartShift.visibility = if (shiftOpen) View.GONE else View.VISIBLE
        binding.cardAdjusterMachine.visibility = if (shiftOpen) View.VISIBLE else View.GONE
        binding.cardAdjusterPart.visibility = if (shiftOpen) View.VISIBLE else View.GONE
        binding.cardAdjusterNorm.visibility = if (shiftOpen) View.VISIBLE else View.GONE
        binding.btnAdjusterScanMachine.isEnabled = !state.busy && shiftOpen
        binding.btnAdjusterScanPart.isEnabled = !state.busy && shiftOpen
        binding.btnAdjusterSave.isEnabled = !state.busy && shiftOpen

        binding.tvAdjusterMachineName.text = state.machine?.name ?: "Станок не выбран"
        binding.tvAdjusterMachineBadge.text = state.machine?.let {
            "Бирка: " + it.badgeCode
        } ?: "Отсканируйте бирку станка"
        binding.btnAdjusterScanMachine.text = if (state.machine == null) getString(R.string.scan_machine) else getString(R.string.scan_again)

        binding.tvAdjusterPartName.text = state.part?.name ?: "Деталь не выбрана"
        binding.tvAdjusterOperationName.text = state.operation?.name ?: "Операция не выбрана"
        binding.btnAdjusterScanPart.text = if (state.part == null) getString(R.string.scan_part) else getString(R.string.scan_again)
        binding.tvAdjusterNormHint.text = state.operation
            ?.let { "Норма из операции: " + Formats.normMinutes(it.standardSeconds) }
            ?: "Норма подставится после выбора операции"
        // The spinner shows while an action runs and also until the first load marks the state
        // ready.
        binding.progressAdjuster.visibility = if (state.busy || !state.ready) View.VISIBLE else View.GONE
        setupsAdapter.submitList(state.setups)
        // The empty-list text waits for ready, so it does not flash during loading.
        binding.tvAdjusterSetupsEmpty.visibility = if (state.ready && state.setups.isEmpty()) View.VISIBLE else View.GONE
        binding.tvAdjusterSetupsTitle.text = if (state.setups.isEmpty()) {
            getString(R.string.adjuster_today)
        } else {
            "${getString(R.string.adjuster_today)} · ${state.setups.size}"
        }
        applyOperationPrefill(state)
    }

    private fun applyOperationPrefill(state: AdjusterUiState) {
        val operation = state.operation
        // Forgetting the id here means that reselecting the same operation later prefills the norm
        // again.
        if (operation == null) {
            prefilledOperationId = null
            return
        }
        // Prefill the norm only once per newly selected operation
        if (prefilledOperationId != operation.id) {
            prefilledOperationId = operation.id
            binding.tilAdjusterNorm.error = null
            binding.etAdjusterNorm.setText(minutesInput(operation.standardSeconds))
            // Moves the cursor to the end of the prefilled text.
            binding.etAdjusterNorm.setSelection(binding.etAdjusterNorm.text?.length ?: 0)
        }
    }

    /**
     * Formats seconds as editable minutes. Zero or negative gives an empty field and 120 gives
     * "2". With the ru-RU comma, 90 gives "1,5". For 61, "%.1f" yields "1,0", trimming the zero
     * leaves "1,", and trimming the comma leaves "1".
     */
    private fun minutesInput(seconds: Int): String {
        if (seconds <= 0) return ""
        if (seconds % 60 == 0) return (seconds / 60).toString()
        return String.format(Locale.forLanguageTag("ru-RU"), "%.1f", seconds / 60.0)
            .trimEnd('0')
            .trimEnd('.', ',')
    }

    private fun showToolWearDialog() {
        if (!isAdded) return
        // Uses the current state snapshot, so the list reflects the tools loaded at the moment of
        // the tap.
        val storageTools = viewModel.state.value.tools
        if (storageTools.isEmpty()) {
            Snackbar.make(binding.root, "На складе нет инструмента", Snackbar.LENGTH_LONG).show()
            return
        }
        val titles = storageTools.map { tool ->
            "${tool.name} · ${tool.code} · остаток ${tool.stockQuantity} шт"
        }.toTypedArray()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Изношенный инструмент")
            .setItems(titles) { _, which ->
                val tool = storageTools.getOrNull(which) ?: return@setItems
                showWearQuantityDialog(tool.id, tool.name, tool.stockQuantity)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /**
     * Builds the quantity form in code: a numeric single-line input inside an outlined layout,
     * padded inside a vertical container.
     */
    private fun showWearQuantityDialog(toolId: Long, toolName: String, stock: Int) {
        val context = requireContext()
        val counterLayout = TextInputLayout(context).apply {
            hint = "Количество, шт"
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            isErrorEnabled = true
        }
        val counterInput = TextInputEditText(counterLayout.context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            isSingleLine = true
        }
        counterLayout.addView(counterInput, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        val dialogContent = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 8, 48, 0)
            addView(counterLayout)
        }
        MaterialAlertDialogBuilder(context)
            .setTitle(toolName)
            .setMessage("Остаток на складе: $stock шт")
            .setView(dialogContent)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Списать") { _, _ ->
                val qty = counterInput.text?.toString()?.trim()?.toIntOrNull()
                if (qty == null || qty <= 0) {
                    Snackbar.make(binding.root, "Укажите количество", Snackbar.LENGTH_LONG).show()
                    return@setPositiveButton
                }
                viewModel.recordToolWear(toolId, qty, null)
            }
            .show()
    }

    /**
     * Only emptiness is checked; the raw trimmed text goes to saveSetup, which does any parsing.
     */
    private fun saveSetup() {
        val normRaw = binding.etAdjusterNorm.text?.toString()?.trim().orEmpty()
        if (normRaw.isEmpty()) {
            binding.tilAdjusterNorm.error = "Укажите нормативное время в минутах"
            return
        }
        binding.tilAdjusterNorm.error = null
        viewModel.saveSetup(normRaw)
    }

    /**
     * Launching can throw, for example when no activity answers the intent; the error text, or a
     * fallback, is shown instead of crashing.
     */
    private fun launchScanner(launcher: ActivityResultLauncher<Intent>, expected: String, hint: String) {
        try {
            launcher.launch(ScannerActivity.intent(requireContext(), expected, hint))
        } catch (error: Exception) {
            showMessage(error.message ?: "Не удалось открыть сканер. Повторите попытку.")
        }
    }

    internal fun handleEvent(event: AdjusterEvent) {
        when (event) {
            is AdjusterEvent.Message -> showMessage(event.text)
            is AdjusterEvent.ChooseOperation -> showOperationDialog(event.options)
            // Clearing the id and the field lets the next render refill the norm if an operation
            // is still selected in the state.
            AdjusterEvent.Saved -> {
                prefilledOperationId = null
                binding.etAdjusterNorm.setText("")
                binding.tilAdjusterNorm.error = null
                showMessage("Наладка сохранена")
            }
        }
    }

    private fun showMessage(message: String) {
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Any open chooser is closed first, so at most one is on screen.
     */
    private fun showOperationDialog(options: List<PartOperationEntity>) {
        if (!isAdded) return
        operationDialog?.dismiss()
        // Each row shows the operation name with its norm, in the same order as options, so the
        // tapped index maps back to the entity.
        val titles = options.map { "${it.name} · ${Formats.normMinutes(it.standardSeconds)}" }.toTypedArray()
        operationDialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Выберите операцию")
            .setItems(titles) { _, which ->
                options.getOrNull(which)?.let { viewModel.onOperationChosen(it.id) }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .also { dialog ->
                dialog.setOnDismissListener { if (operationDialog === dialog) operationDialog = null }
                dialog.show()
            }
    }
}
