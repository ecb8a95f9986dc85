/*
 * Runs the operator's screen: opening and closing a shift, scanning machine and part tags through
 * ScannerActivity, choosing an operation, and finishing work with a part count and an optional
 * insert write-off. User actions call OperatorViewModel. The view model's state and one-off events
 * come back through two flows, collected only while the view is at least STARTED. render rebuilds
 * the whole screen from each state, and handleEvent turns events into snackbars or dialogs. A
 * one-second loop in the same scope redraws the elapsed-time display from the running work's start
 * time, and every dialog is built in code.
 */
package com.melretor.cnccontrol.ui.operator

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.R
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.databinding.FragmentOperatorBinding
import com.melretor.cnccontrol.domain.Formats
import com.melretor.cnccontrol.ui.scanner.ScannerActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class OperatorFragment : Fragment() {

    /**
     * Scoped to this fragment and created through OperatorViewModel.factory(), so its state
     * outlives each view that the fragment inflates and destroys.
     */
    private val viewModel: OperatorViewModel by viewModels { OperatorViewModel.factory() }
    /**
     * Created once per fragment instance and attached again to each new RecyclerView in
     * onViewCreated; render feeds it the day's works.
     */
    private val worksAdapter = OperatorWorkAdapter()

    private var _binding: FragmentOperatorBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; any access outside that window throws
     * from requireNotNull instead of touching a dead view.
     */
    private val binding get() = requireNotNull(_binding)

    /**
     * Tracks the open operation-choice dialog so a new ChooseOperation event can replace it and
     * onDestroyView can dismiss it.
     */
    private var operationDialog: AlertDialog? = null

    // Результаты сканирования бирок станка и детали.
    private val scanMachine =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Launchers are registered as property initializers, which is before the fragment
                // is created, as the result API requires. Only a RESULT_OK result that carries a
                // non-null "extra_raw" string reaches the view model; a cancelled scan or a
                // missing extra is dropped without a message.
                result.data?.getStringExtra("extra_raw")?.let(viewModel::onMachineScanned)
            }
        }

    private val scanPart =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Same contract as the machine launcher, but the raw text goes to onPartScanned.
                result.data?.getStringExtra("extra_raw")?.let(viewModel::onPartScanned)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToParent false because the fragment manager adds the returned root
        // to the container itself.
        _binding = FragmentOperatorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.rvOperatorWorks.adapter = worksAdapter
        binding.rvOperatorWorks.setHasFixedSize(false)

        binding.btnOperatorScanMachine.setOnClickListener {
            // The second argument tells the scanner which kind of tag to expect, and the third is
            // the hint it shows.
            launchScanner(scanMachine, "MACHINE", "Сканируйте бирку станка")
        }
        binding.btnOperatorScanPart.setOnClickListener {
            launchScanner(scanPart, "PART", "Сканируйте бирку детали")
        }
        binding.btnOperatorFinish.setOnClickListener {
            // refreshTools runs first, but showFinishDialog copies state.value.tools
            // synchronously. The dialog therefore lists whatever tools the state holds right after
            // this call, and later updates never change a dialog that is already open.
            viewModel.refreshTools()
            showFinishDialog()
        }
        binding.btnOperatorStartShift.setOnClickListener { showStartShiftDialog() }
        binding.btnOperatorEndShift.setOnClickListener { confirmEndShift() }

        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the three child coroutines when the view drops below
            // STARTED and relaunches them on return, so binding is never touched while stopped.
            // Collecting state again on restart delivers its current value, which triggers a fresh
            // render.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.state.collect { render(it) } }
                // Events are handled one at a time in emission order; each one either shows a
                // snackbar or opens a dialog.
                launch { viewModel.events.collect { handleEvent(it) } }
                // Таймер работы обновляется раз в секунду, только пока фрагмент на экране.
                launch {
                    // isActive ends the loop when the scope is cancelled, and delay is also a
                    // cancellation point. The elapsed value is recomputed from the wall clock on
                    // every tick, so small delays between ticks do not add up.
                    while (isActive) {
                        updateTimer()
                        delay(1_000)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Dismissing here keeps the operation list from outliving its view and calling back into
        // the view model after the screen is gone.
        operationDialog?.dismiss()
        operationDialog = null
        super.onDestroyView()
        // Cleared after super so the binding becomes unreachable only once view teardown is done.
        _binding = null
    }

    /**
     * Sets every bound view from a single state snapshot, so calling it repeatedly with the same
     * state is harmless. A shift counts as open exactly when shiftStart is non-null.
     */
    private fun render(state: OperatorUiState) {
        val shiftOpen = state.shiftStart != null
        binding.tvOperatorName.text = state.operatorName
        binding.tvOperatorShift.text = state.shiftStart?.let { "Смена открыта в ${Formats.time(it)}" }
            ?: "Смена не открыта"

        // Пока смена закрыта, карточки станка, детали и работы скрыты.
        binding.btnOperatorStartShift.isVisible = !shiftOpen
        binding.btnOperatorEndShift.isVisible = shiftOpen
        binding.cardOperatorMachine.isVisible = shiftOpen
        binding.cardOperatorPart.isVisible = shiftOpen

        binding.tvOperatorMachineName.text = state.machine?.name ?: "Станок не выбран"
        binding.tvOperatorMachineBadge.text = state.machine?.let { "Бирка: ${it.badgeCode}" }
            ?: "Отсканируйте бирку станка"
        // Once a machine is set, the button label switches to the "scan again" text; the part
        // button follows the same rule.
        binding.btnOperatorScanMachine.text = if (state.machine == null) getString(R.string.scan_machine) else getString(R.string.scan_again)

        binding.tvOperatorPartName.text = state.part?.name ?: "Деталь не выбрана"
        // If no operation is selected but a work is running, the running work's stored
        // operationName is shown instead.
        binding.tvOperatorOperationName.text =
            state.operation?.name ?: state.activeWork?.operationName ?: "Операция не выбрана"

        // Норма берётся из операции, иначе из детали; нулевая не показывается.
        val norm = state.operation?.standardSeconds ?: state.part?.standardSeconds
        // The fallback applies only on null. An operation with standardSeconds 0 hides the norm
        // even if the part has 90, because 0 is not null and the part's value is never reached.
        binding.tvOperatorOperationNorm.isVisible = norm != null && norm > 0
        binding.tvOperatorOperationNorm.text =
            if (norm != null && norm > 0) "${getString(R.string.operator_norm)}: ${Formats.normMinutes(norm)}" else ""
        binding.btnOperatorScanPart.text = if (state.part == null) getString(R.string.scan_part) else getString(R.string.scan_again)

        // Карточка запущенной работы.
        binding.cardOperatorWork.isVisible = shiftOpen && state.activeWork != null
        binding.tvOperatorWorkStatus.text = state.activeWork?.let {
            "${getString(R.string.operator_in_progress)} с ${Formats.time(it.startTime)}"
        } ?: ""

        binding.btnOperatorFinish.isEnabled = !state.busy
        // The spinner stays visible while an action is busy and until the state reports ready.
        binding.progressOperator.isVisible = state.busy || !state.ready

        // Кнопки сканирования блокируются, пока идёт операция или смена закрыта.
        val scanBlocked = state.busy || !shiftOpen
        binding.btnOperatorScanMachine.isEnabled = !scanBlocked
        binding.btnOperatorScanPart.isEnabled = !scanBlocked

        worksAdapter.submitList(state.worksToday)
        // The empty message waits for ready, so an empty list during loading does not show the "no
        // works" text. With 3 works, the title reads "Работы за сегодня · 3".
        binding.tvOperatorWorksEmpty.isVisible = state.ready && state.worksToday.isEmpty()
        binding.tvOperatorWorksTitle.text = if (state.worksToday.isEmpty()) "Работы за сегодня"
        else "Работы за сегодня · ${state.worksToday.size}"

        // Called here so the timer and norm text match the new state without waiting for the next
        // tick.
        updateTimer()
    }

    /** Обновляет таймер и норму запущенной работы. */
    private fun updateTimer() {
        // Reads state.value directly because the one-second loop calls this without a state
        // argument.
        val active = viewModel.state.value.activeWork
        if (active == null) {
            binding.tvOperatorWorkTimer.text = Formats.clock(0)
            binding.tvOperatorWorkNorm.text = ""
            return
        }
        // Example: a start 65,400 ms before now gives 65 seconds, since integer division drops the
        // remainder. coerceAtLeast(0) stops a start time that lies ahead of the device clock from
        // showing a negative value.
        val elapsed = ((System.currentTimeMillis() - active.startTime) / 1000).coerceAtLeast(0)
        binding.tvOperatorWorkTimer.text = Formats.clock(elapsed)
        // Uses the same precedence as render: the operation's norm first, then the part's norm
        // only when the operation's is null.
        val norm = viewModel.state.value.operation?.standardSeconds
            ?: viewModel.state.value.part?.standardSeconds
        binding.tvOperatorWorkNorm.text =
            if (norm != null && norm > 0) "${getString(R.string.operator_norm)}: ${Formats.normMinutes(norm)} на деталь" else ""
    }

    /**
     * Routes each event to its UI: Message becomes a snackbar, and the other two open dialogs.
     */
    private fun handleEvent(event: OperatorEvent) {
        when (event) {
            is OperatorEvent.Message -> showMessage(event.text)
            is OperatorEvent.ChooseOperation -> showOperationDialog(event.options)
            is OperatorEvent.FinishResult -> showFinishResultDialog(event.text)
        }
    }

    private fun showMessage(message: String) {
        // Anchored to binding.root, which is always valid here because events are collected only
        // while the view is STARTED.
        Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()
    }

    private fun launchScanner(
        launcher: ActivityResultLauncher<Intent>,
        expected: String,
        hint: String,
    ) {
        // A failure to start the scanner, such as no activity to handle the intent, becomes a
        // snackbar with the exception's message or a fixed retry text. The launch itself does not
        // crash the screen.
        try {
            launcher.launch(ScannerActivity.intent(requireContext(), expected, hint))
        } catch (e: Exception) {
            showMessage(e.message ?: "Не удалось открыть сканер. Повторите попытку.")
        }
    }

    /** Поля начала смены: концентрация, уровень масла и комментарий смены. */
    private fun showStartShiftDialog() {
        // Skips the dialog when the fragment is no longer attached, because requireContext would
        // throw.
        if (!isAdded) return
        val context = requireContext()
        val density = resources.displayMetrics.density
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(density, 24), dp(density, 8), dp(density, 24), 0)
        }
        // Each call adds its field to the container, so fields appear in call order: coolant, then
        // oil, then notes. The layout is returned so its text can be read when the user confirms.
        fun field(hint: String, asNumber: Boolean = false): TextInputLayout {
            val layout = TextInputLayout(context).apply {
                this.hint = hint
                boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
                addView(TextInputEditText(this.context).apply {
                    inputType = if (asNumber) {
                        // Shows a decimal number keyboard but does not validate anything; the text
                        // is still passed on as a raw string.
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    } else {
                        InputType.TYPE_CLASS_TEXT
                    }
                    isSingleLine = true
                })
            }
            container.addView(layout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
            ).apply { topMargin = dp(density, 10) })
            return layout
        }
        val coolant = field("Концентрация СОЖ, % (необязательно)", asNumber = true)
        val oil = field("Уровень масла (необязательно)")
        val notes = field("Комментарий к смене (необязательно)")

        MaterialAlertDialogBuilder(context)
            .setTitle("Начать смену")
            .setView(container)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Начать") { _, _ ->
                viewModel.startShift(
                    coolant.editText?.text?.toString(),
                    oil.editText?.text?.toString(),
                    notes.editText?.text?.toString(),
                )
            }
            .show()
    }

    /**
     * Truncates instead of rounding: 24 dp at density 2.75 gives 66 px, and 10 dp at density 1.5
     * gives 15 px.
     */
    private fun dp(density: Float, value: Int) = (value * density).toInt()

    private fun confirmEndShift() {
        if (!isAdded) return
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Закончить смену?")
            .setMessage("После закрытия смены новые обработки недоступны до следующего начала.")
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Закончить") { _, _ -> viewModel.endShift() }
            .show()
    }

    private fun showOperationDialog(options: List<PartOperationEntity>) {
        if (!isAdded) return
        // Closes any earlier list first, so a repeated ChooseOperation event shows only one
        // dialog.
        operationDialog?.dismiss()
        // Each label joins the operation name and its norm with " · ", keeping the same order as
        // options, so a tapped index maps straight back to the list.
        val labels = options.map { "${it.name} · ${Formats.normMinutes(it.standardSeconds)}" }.toTypedArray()
        operationDialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle("Выберите операцию")
            .setItems(labels) { _, which -> options.getOrNull(which)?.let { viewModel.onOperationChosen(it.id) } }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .also { dialog -> dialog.setOnDismissListener { if (operationDialog === dialog) operationDialog = null } }
            .also { it.show() }
    }

    private fun showFinishResultDialog(text: String) {
        // The result text is shown as-is, with a single button that only closes the dialog.
        if (!isAdded) return
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Обработка завершена")
            .setMessage(text)
            .setPositiveButton("Понятно", null)
            .show()
    }

    private fun showFinishDialog() {
        if (!isAdded) return
        val context = requireContext()
        // A snapshot taken when the dialog opens. Validation and the chosen tool index both refer
        // to this list, not to later state.
        val tools = viewModel.state.value.tools
        val density = resources.displayMetrics.density
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(density, 24), dp(density, 8), dp(density, 24), 0)
        }
        val qtyLayout = TextInputLayout(context).apply {
            hint = getString(R.string.operator_qty_hint)
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            // The error line is reserved from the start, so showing a validation error does not
            // make the layout jump.
            isErrorEnabled = true
        }
        val qtyField = TextInputEditText(qtyLayout.context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            isSingleLine = true
        }
        qtyLayout.addView(qtyField, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ))
        container.addView(qtyLayout, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ))

        // Первый пункт — без списания, далее пластины с кодом и остатком.
        val toolLabels = ArrayList<String>(tools.size + 1)
        // Index 0 is the "do not write off" entry, so dropdown position p maps to tools[p - 1].
        toolLabels += "Не списывать пластину"
        tools.forEach { toolLabels += "${it.name} · ${it.code} · остаток ${it.stockQuantity} шт." }

        val toolLayout = TextInputLayout(context).apply {
            hint = "Списание пластины (необязательно)"
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            endIconMode = TextInputLayout.END_ICON_DROPDOWN_MENU
        }
        val toolField = MaterialAutoCompleteTextView(toolLayout.context).apply {
            // TYPE_NULL blocks typing and the keyboard, so the value can only come from the
            // dropdown.
            inputType = InputType.TYPE_NULL
            isSingleLine = true
            setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, toolLabels))
            // filter=false sets the first label without filtering the adapter, so the full list
            // stays available.
            setText(toolLabels.first(), false)
        }
        toolLayout.addView(toolField, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ))
        container.addView(toolLayout, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(density, 12) })

        // Holds both the insert count and the comment field, so the comment can be entered only
        // after an insert is picked. Its text is still read on confirm whatever the visibility.
        val usedToolQtyGroup = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            isVisible = false
        }
        val usedToolQtyLayout = TextInputLayout(context).apply {
            hint = "Количество списанных пластин"
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
            isErrorEnabled = true
        }
        val usedToolQtyField = TextInputEditText(usedToolQtyLayout.context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            isSingleLine = true
        }
        usedToolQtyLayout.addView(usedToolQtyField, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ))
        usedToolQtyGroup.addView(usedToolQtyLayout, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(density, 12) })

        val commentLayout = TextInputLayout(context).apply {
            hint = "Комментарий (необязательно)"
            boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
        }
        val commentField = TextInputEditText(commentLayout.context).apply {
            inputType = InputType.TYPE_CLASS_TEXT
            maxLines = 2
        }
        commentLayout.addView(commentField, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ))
        usedToolQtyGroup.addView(commentLayout, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(density, 12) })

        container.addView(
            usedToolQtyGroup,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
            ),
        )

        // -1 means no insert. Position 0 gives -1 and hides the group, and position 2 gives 1,
        // which selects tools[1].
        var selectedToolIndex = -1
        toolField.setOnItemClickListener { _, _, position, _ ->
            selectedToolIndex = position - 1
            usedToolQtyGroup.isVisible = selectedToolIndex >= 0
        }
        // Список пластин открывается по обычному клику.
        toolField.setOnClickListener { toolField.showDropDown() }

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(getString(R.string.operator_finish))
            .setView(container)
            .setPositiveButton(getString(R.string.operator_finish), null) // подписываем ниже, чтобы не закрывать при ошибке
            .setNegativeButton(R.string.cancel, null)
            .create()
        // getButton returns the button only after the dialog is shown. Replacing its click
        // listener here stops the automatic dismiss, so a validation error keeps the dialog open.
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE) ?: return@setOnShowListener
            button.setOnClickListener {
                // "  12 " parses to 12. An empty, non-numeric or non-positive value sets the error
                // and keeps the dialog open.
                val qty = qtyField.text?.toString()?.trim()?.toIntOrNull()
                if (qty == null || qty <= 0) {
                    qtyLayout.error = "Укажите количество деталей"
                    return@setOnClickListener
                }
                qtyLayout.error = null
                // getOrNull(-1) is null, so "do not write off" sends a null tool id and an insert
                // count of 0.
                val usedTool = tools.getOrNull(selectedToolIndex)
                val usedToolQty = if (usedTool == null) {
                    0
                } else {
                    val typedUsedQty = usedToolQtyField.text?.toString()?.trim()?.toIntOrNull()
                    if (typedUsedQty == null || typedUsedQty <= 0) {
                        usedToolQtyLayout.error = "Укажите количество пластин"
                        return@setOnClickListener
                    }
                    // Checked against the snapshot's stock: with stock 5, typing 6 shows "only 5"
                    // and blocks the finish.
                    if (typedUsedQty > usedTool.stockQuantity) {
                        usedToolQtyLayout.error = "На складе только ${usedTool.stockQuantity} шт."
                        return@setOnClickListener
                    }
                    usedToolQtyLayout.error = null
                    typedUsedQty
                }
                // A blank or whitespace-only comment becomes null.
                val comment = commentField.text?.toString()?.trim()?.ifBlank { null }
                dialog.dismiss()
                viewModel.finishWork(
                    qty,
                    usedTool?.id,
                    usedToolQty,
                    comment,
                )
            }
            // Focus goes to the part count, the only field that is always required.
            qtyField.requestFocus()
            // Сразу показываем клавиатуру для ввода количества.
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        dialog.show()
    }
}
