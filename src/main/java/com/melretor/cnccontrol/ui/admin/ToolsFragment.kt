/*
 * Shows the admin list of stock tools and a dialog for creating or editing one. The ViewModel's
 * tool flow feeds the list adapter and the empty-state view. Adding a tool only asks the ViewModel
 * to prepare; the dialog opens when a badge-code suggestion arrives on a second flow. While a
 * dialog is open, toolDialog, autoCodeField, selectedCategory and lastSuggestedCode are shared
 * between the dialog and that collector, so a category change can refresh the code without
 * overwriting manual input, and the dismiss listener clears all but selectedCategory.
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
import com.google.android.material.textfield.TextInputLayout
import com.melretor.cnccontrol.data.local.ToolEntity
import com.melretor.cnccontrol.databinding.FragmentAdminToolsBinding
import com.melretor.cnccontrol.domain.ToolCategory
import kotlinx.coroutines.launch

class ToolsFragment : Fragment() {
    private var _binding: FragmentAdminToolsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private val viewModel: AdminViewModel by viewModels { AdminViewModel.factory() }
    private var toolDialog: AlertDialog? = null
    private var autoCodeField: TextInputLayout? = null
    /**
     * Code last put into the field automatically; if the field still holds it, the user has not
     * edited it. It is empty when editing an existing item.
     */
    private var lastSuggestedCode: String = ""
    /**
     * Category chosen in the open dialog; the collector ignores suggestions for any other
     * category.
     */
    private var selectedCategory: ToolCategory = ToolCategory.INSERT
    /**
     * Edit opens the dialog at once without waiting for a suggestion; the stock buttons change the
     * quantity by one in either direction through the ViewModel.
     */
    private val adapter = AdminToolAdapter(
        onEdit = { showToolDialog(it, it.code, ToolCategory.fromWire(it.category)) },
        onMinus = { viewModel.addToolStock(it.id, -1) },
        onPlus = { viewModel.addToolStock(it.id, 1) }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAdminToolsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolsList.adapter = adapter
        binding.addToolFab.setOnClickListener {
            // Диалог откроется, когда ViewModel выдаст подсказку кода
            viewModel.prepareNewTool()
        }
        collectAdminUiMessages(viewModel, binding.root)
        observeState()
    }

    private fun observeState() = viewLifecycleOwner.lifecycleScope.launch {
        // Both collectors run only while the view is at least STARTED and restart from the
        // beginning each time it starts again.
        viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            launch {
                viewModel.tools.collect {
                    adapter.submitList(it)
                    updateAdminEmptyState(binding.toolsEmpty, it.size)
                }
            }
            // Подсказка кода бирки: открывает новый диалог либо обновляет поле кода в уже открытом.
            launch {
                viewModel.toolBadgeSuggestion.collect { suggestion ->
                    if (suggestion == null) return@collect
                    // No dialog is open, so this suggestion came from the add button and starts a
                    // new dialog.
                    if (toolDialog == null) {
                        selectedCategory = suggestion.category
                        showToolDialog(null, suggestion.code, suggestion.category)
                    } else {
                        // Обновляем поле кода, только если оно пустое или всё ещё содержит
                        // автоматически подставленный код, чтобы не затереть ручной ввод.
                        val currentCode = autoCodeField?.editText?.text?.toString().orEmpty()
                        // Example: "A-12" was filled in and the category changed, so "B-3"
                        // arrives; the field still reads "A-12" and is replaced. If the user had
                        // typed "X1", it stays.
                        if (autoCodeField != null && suggestion.category == selectedCategory &&
                            (currentCode.isBlank() || currentCode == lastSuggestedCode)) {
                            autoCodeField?.editText?.setText(suggestion.code)
                            lastSuggestedCode = suggestion.code
                        }
                    }
                    // Called for every non-null suggestion, whether it opened a dialog, updated
                    // the field or was ignored.
                    viewModel.consumeToolBadgeSuggestion()
                }
            }
        }
    }

    private fun showToolDialog(existing: ToolEntity?, suggestedCode: String, suggestedCategory: ToolCategory) {
        val form = AdminForm.create(requireContext())
        // При редактировании берётся категория самой позиции, иначе — предложенная.
        selectedCategory = existing?.let { ToolCategory.fromWire(it.category) } ?: suggestedCategory
        // When editing, this is empty, so a later suggestion only fills the code field if the user
        // has cleared it.
        lastSuggestedCode = if (existing == null) suggestedCode else ""
        val name = form.text("Название", existing?.name.orEmpty())
        // If the category is not found, indexOf returns -1 and the first entry is used. A picked
        // index outside the list maps to OTHER, and each pick requests a new code suggestion for
        // the collector.
        val category = form.dropdown("Категория", ToolCategory.entries.map { it.displayName }, ToolCategory.entries.indexOf(selectedCategory).coerceAtLeast(0)) {
            selectedCategory = ToolCategory.entries.getOrNull(it) ?: ToolCategory.OTHER
            // Запрашиваем подсказку кода для новой категории
            viewModel.prepareToolBadgeSuggestion(selectedCategory)
        }
        val code = form.text("Код бирки", existing?.code ?: suggestedCode)
        val stock = form.text("Остаток, шт", (existing?.stockQuantity ?: 0).toString(), true)
        // A new item starts with a stock of 0 and an alert threshold of 10.
        val min = form.text("Порог уведомления, шт", (existing?.minQuantity ?: 10).toString(), true)
        autoCodeField = code
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(if (existing == null) "Новая позиция склада" else "Пластина/оснастка")
            .setView(form.container)
            .setNegativeButton("Отмена", null)
            .setPositiveButton("Сохранить", null)
            .create()
        // The click handler is replaced after the dialog is shown, so a failed check keeps the
        // dialog open instead of closing it automatically.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val itemName = name.editText?.text?.toString().orEmpty()
                // Checks run in order and stop at the first error. A field's old error is cleared
                // once it passes. " a " fails because it is trimmed to one character.
                if (itemName.trim().length < 2) { name.error = "Название слишком короткое"; return@setOnClickListener }
                name.error = null
                val itemCode = code.editText?.text?.toString().orEmpty()
                if (itemCode.isBlank()) { code.error = "Укажите код бирки"; return@setOnClickListener }
                code.error = null
                // "abc" and "-1" are rejected, while " 007 " is read as 7.
                val stockValue = stock.editText?.text?.toString()?.trim()?.toIntOrNull()
                if (stockValue == null || stockValue < 0) { stock.error = "Укажите количество: 0 или больше"; return@setOnClickListener }
                stock.error = null
                val minValue = min.editText?.text?.toString()?.trim()?.toIntOrNull()
                if (minValue == null || minValue < 0) { min.error = "Порог: 0 или больше"; return@setOnClickListener }
                min.error = null
                // The category is read from the dropdown itself.
                val chosenCategory = ToolCategory.entries.getOrNull(category.selectedIndex) ?: ToolCategory.OTHER
                if (existing == null) viewModel.createTool(itemName, itemCode, chosenCategory, stockValue, minValue)
                else viewModel.updateTool(existing, itemName, itemCode, chosenCategory, stockValue, minValue)
                // Dismissing runs the dismiss listener, which resets the shared dialog state.
                dialog.dismiss()
            }
        }
        dialog.setOnDismissListener {
            // Сбрасываем ссылки, чтобы подсказки кода не писали в поле закрытого диалога
            toolDialog = null
            autoCodeField = null
            lastSuggestedCode = ""
        }
        // Set before show so the suggestion collector treats later suggestions as updates to this
        // dialog.
        toolDialog = dialog
        dialog.show()
    }

    override fun onDestroyView() {
        // Closing the dialog here stops it from outliving the view, and its dismiss listener also
        // resets lastSuggestedCode.
        toolDialog?.dismiss()
        toolDialog = null
        autoCodeField = null
        // The adapter is held by the fragment, so detaching it lets the old RecyclerView be
        // released.
        binding.toolsList.adapter = null
        _binding = null
        super.onDestroyView()
    }
}
