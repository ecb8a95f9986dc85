/*
 * Runs the operator screen's workflow in a fixed order. The operator opens a shift, scans a
 * machine tag and a part tag (choosing an operation when the part has several), and the repository
 * starts a timed work entry once all three are set; finishing it records quantity and optional
 * tool wear. All screen data lives in one immutable `OperatorUiState` held in `_state` and
 * replaced through `update`, while one-off messages, the operation picker and the finish summary
 * go out through `_events`. Failures are turned into `Message` events, and `CancellationException`
 * is rethrown each time so coroutine cancellation still works.
 */
package com.melretor.cnccontrol.ui.operator

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.data.local.WorkEntity
import com.melretor.cnccontrol.data.repo.DirectoryRepository
import com.melretor.cnccontrol.data.repo.SessionManager
import com.melretor.cnccontrol.data.repo.WorkRepository
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.Formats
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Working-shift operator logic: start/end shift, scan machine + part,
 * start/finish work, tool wear and today's works list.
 */
class OperatorViewModel(
    private val session: SessionManager,
    private val work: WorkRepository,
    private val directory: DirectoryRepository
) : ViewModel() {

    /**
     * Single source of screen state; every change goes through `update`, so concurrent coroutines
     * each copy the latest value rather than overwriting one another.
     */
    private val _state = MutableStateFlow(OperatorUiState())
    val state: StateFlow<OperatorUiState> = _state.asStateFlow()

    /**
     * The flow has no replay, so an event emitted while nothing collects is dropped; with
     * collectors, up to eight unread events are buffered and further `tryEmit` calls return false
     * and lose the event.
     */
    private val _events = MutableSharedFlow<OperatorEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<OperatorEvent> = _events.asSharedFlow()

    /**
     * Copy of the session user taken once during init; while it is null, `loadWorksToday` and
     * `tryStartWork` return without doing anything.
     */
    private var user: UserEntity? = null

    init {
        loadInitial()
    }

    /**
     * Rebuilds screen state for the logged-in user: the active work with its machine, part and
     * operation, the open shift start time and the tool list, then today's works.
     */
    private fun loadInitial() {
        viewModelScope.launch {
            val u = session.currentUser
            user = u
            if (u == null) {
                // Without a user, only `ready` and the placeholder name are set, so the screen
                // leaves its loading state with no shift or work.
                _state.update { it.copy(ready = true, operatorName = "Не выполнен вход") }
                return@launch
            }
            var activeWork: WorkEntity? = null
            var activeMachine: MachineEntity? = null
            var activePart: PartEntity? = null
            var activeOperation: PartOperationEntity? = null
            // The machine, part and operation are looked up from the active work's ids; the
            // operation is matched by name because the work stores only `operationName`, so if no
            // operation has that name the screen shows the work with no operation.
            try {
                activeWork = work.activeWork(u.id)
                activeWork?.let { w ->
                    activeMachine = directory.machineById(w.machineId)
                    activePart = directory.partById(w.partId)
                    activePart?.let { p ->
                        activeOperation = directory.operations(p.id).firstOrNull { op -> op.name == w.operationName }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps cancellation of `viewModelScope` from being reported as a load
                // failure.
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось восстановить текущую работу")
            }
            // A failed shift lookup shows the screen as if no shift were open, without any
            // message.
            val openShiftStart = try {
                work.openShift(u.id)?.startTime
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            // If tools cannot be loaded, the list is left empty and no message is shown;
            // `refreshTools` can retry.
            val tools = try {
                directory.allTools()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
            // `ready` is set even when the work lookup above failed, so the screen leaves loading
            // with whatever was recovered.
            _state.update {
                it.copy(
                    ready = true,
                    operatorName = u.fullName,
                    shiftStart = openShiftStart,
                    machine = activeMachine,
                    part = activePart,
                    operation = activeOperation,
                    activeWork = activeWork,
                    tools = tools
                )
            }
            loadWorksToday()
        }
    }

    /**
     * Replaces `worksToday` with the user's works from `Formats.startOfDay(now)` up to `now`; it
     * is called again after each start, finish and shift close so the list includes the latest
     * entry.
     */
    private suspend fun loadWorksToday() {
        val u = user ?: return
        val now = System.currentTimeMillis()
        try {
            val works = work.worksForUser(u.id, Formats.startOfDay(now), now)
            _state.update { it.copy(worksToday = works) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            message(e.message ?: "Не удалось загрузить работы за сегодня")
        }
    }

    fun startShift(coolant: String?, oil: String?, comment: String?) {
        // A shift already shown as open makes the call a silent no-op.
        if (_state.value.shiftStart != null) return
        viewModelScope.launch {
            try {
                val shift = session.startShift(coolant, oil, comment)
                _state.update { it.copy(shiftStart = shift.startTime) }
                message("Смена начата")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось начать смену")
            }
        }
    }

    fun endShift() {
        // The shift cannot close while a work entry is running, because closing clears the
        // machine, part and operation that the running entry needs.
        if (_state.value.activeWork != null) {
            message("Сначала завершите текущую обработку")
            return
        }
        viewModelScope.launch {
            try {
                session.closeShift()
                // `activeWork` is already null here and `tools` is kept, so only the selection and
                // shift time are cleared.
                _state.update {
                    it.copy(
                        shiftStart = null,
                        machine = null,
                        part = null,
                        operation = null
                    )
                }
                message("Смена закрыта")
                loadWorksToday()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось закрыть смену")
            }
        }
    }

    /**
     * Reloads tools alone; on failure the previous list stays and a fixed message is shown.
     */
    fun refreshTools() {
        viewModelScope.launch {
            try {
                val tools = directory.allTools()
                _state.update { it.copy(tools = tools) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message("Не удалось загрузить список пластин")
            }
        }
    }

    /**
     * Guards are checked in order (open shift, non-blank tag, no running work), so a blank scan
     * with no shift reports the missing shift first.
     */
    fun onMachineScanned(raw: String) {
        if (_state.value.shiftStart == null) {
            message("Сначала начните смену")
            return
        }
        if (raw.isBlank()) {
            message("Пустой код бирки. Попробуйте ещё раз.")
            return
        }
        if (_state.value.activeWork != null) {
            message("Сначала завершите текущую обработку")
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            try {
                val machine = directory.findMachineByBadge(raw)
                if (machine == null) {
                    message("Бирка станка не найдена в базе. Обратитесь к администратору.")
                    return@launch
                }
                if (!machine.isActive) {
                    message("Станок «${machine.name}» отключён")
                    return@launch
                }
                // Scanning a machine first only stores it; `tryStartWork` returns early until a
                // part and operation are also set, so tags can be scanned in either order.
                _state.update { it.copy(machine = machine) }
                tryStartWork()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось определить станок")
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /**
     * Resolves a part tag and its operations; one operation is selected automatically, while
     * several make the UI choose and call `onOperationChosen`.
     */
    fun onPartScanned(raw: String) {
        if (_state.value.shiftStart == null) {
            message("Сначала начните смену")
            return
        }
        if (raw.isBlank()) {
            message("Пустой код бирки. Попробуйте ещё раз.")
            return
        }
        if (_state.value.activeWork != null) {
            message("Сначала завершите текущую обработку")
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            try {
                val part = directory.findPartByBadge(raw)
                if (part == null) {
                    message("Бирка детали не найдена в базе. Обратитесь к администратору.")
                    return@launch
                }
                if (!part.isActive) {
                    message("Деталь «${part.name}» отключена")
                    return@launch
                }
                // The previous operation is cleared with the new part, so `tryStartWork` can never
                // pair the new part with an operation from an earlier part.
                _state.update { it.copy(part = part, operation = null) }
                val operations = directory.operations(part.id)
                if (operations.isEmpty()) {
                    message("Для детали «${part.name}» не заданы операции")
                    return@launch
                }
                if (operations.size == 1) {
                    _state.update { it.copy(operation = operations.first()) }
                    tryStartWork()
                } else {
                    // The part stays selected with `operation` null until the operator chooses;
                    // `busy` is reset in `finally` without waiting for the choice.
                    _events.tryEmit(OperatorEvent.ChooseOperation(operations))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось определить деталь")
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /**
     * Reloads the current part's operations and matches by id; an unknown id or a missing part
     * ends the call with no message.
     */
    fun onOperationChosen(operationId: Long) {
        viewModelScope.launch {
            val part = _state.value.part ?: return@launch
            try {
                val operation = directory.operations(part.id).firstOrNull { it.id == operationId } ?: return@launch
                _state.update { it.copy(operation = operation) }
                tryStartWork()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось выбрать операцию")
            }
        }
    }

    /** Start the work entry once machine, part and operation are all selected. */
    private suspend fun tryStartWork() {
        // Each missing prerequisite (user, machine, part, operation) or an already running entry
        // makes this return quietly, so callers can invoke it after every selection change.
        val u = user ?: return
        val s = _state.value
        if (s.activeWork != null) return
        val machine = s.machine ?: return
        val part = s.part ?: return
        val operation = s.operation ?: return
        _state.update { it.copy(busy = true) }
        try {
            val started = work.startWork(u, machine, part, operation.name)
            _state.update { it.copy(activeWork = started) }
            loadWorksToday()
            message("Обработка запущена, время пошло")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            message(e.message ?: "Не удалось начать обработку")
        } finally {
            // This resets `busy` even when called from a scan handler, whose own `finally` then
            // resets it again.
            _state.update { it.copy(busy = false) }
        }
    }

    /**
     * Ends the running entry, clears the selection and emits a `FinishResult` summary; invalid
     * input is rejected before any coroutine starts.
     */
    fun finishWork(quantity: Int, toolId: Long?, toolQuantity: Int, comment: String?) {
        val activeWork = _state.value.activeWork
        if (activeWork == null) {
            message("Нет активной обработки")
            return
        }
        if (quantity <= 0) {
            message("Укажите количество изготовленных деталей")
            return
        }
        // Capture norm metadata BEFORE clearing selection.
        val normSeconds = _state.value.operation?.standardSeconds
            ?: _state.value.part?.standardSeconds
            ?: 0
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            try {
                // Tool quantity is sent as 0 when no tool is chosen, whatever the caller passed.
                val outcome = work.finishWork(
                    activeWork.id,
                    quantity,
                    toolId,
                    if (toolId == null) 0 else toolQuantity,
                    comment
                )
                // Clearing the machine, part and operation means the next job needs both tags
                // scanned again.
                _state.update {
                    it.copy(activeWork = null, machine = null, part = null, operation = null)
                }
                loadWorksToday()
                // A tool counts as low when stock is at or below its minimum (stock 3, minimum 3
                // is low); a failed load shows no warning instead of failing the finish.
                val lowToolsGlobal = runCatching {
                    directory.allTools().filter { tool -> tool.stockQuantity <= tool.minQuantity }
                }.getOrDefault(emptyList())
                val msg = buildString {
                    append("Затраченное время: ${Formats.duration(outcome.durationSeconds)}\n")
                    append("Количество: ${outcome.quantity} шт.\n")
                    // With `normSeconds` 90 and a quantity of 10, the batch line shows
                    // `Formats.duration(900)`; `toLong()` keeps the multiplication in `Long`.
                    if (normSeconds > 0) {
                        append("Норма: ${Formats.normMinutes(normSeconds)} на деталь (")
                        append("${Formats.duration(normSeconds.toLong() * outcome.quantity)} на партию)")
                    } else {
                        append("Норматив для операции не задан")
                    }
                    if (outcome.toolWearRecorded) append("\nПластина списана со склада")
                    if (lowToolsGlobal.isNotEmpty()) {
                        append("\n\nВНИМАНИЕ: низкий остаток инструмента:")
                        // Only the first five low tools in list order are named, which keeps the
                        // summary short.
                        lowToolsGlobal.take(5).forEach { tool ->
                            append("\n• ${tool.name}: ${tool.stockQuantity} шт (порог ${tool.minQuantity})")
                        }
                    }
                }
                _events.tryEmit(OperatorEvent.FinishResult(msg))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось завершить обработку")
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    /**
     * Every user-facing notice goes through here, so the delivery rules of `_events` apply to all
     * of them.
     */
    private fun message(text: String) {
        _events.tryEmit(OperatorEvent.Message(text))
    }

    companion object {
        /**
         * Builds the view model from the shared `ServiceLocator` graph whenever the provider needs
         * a new instance.
         */
        fun factory(): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val graph = ServiceLocator.get()
                OperatorViewModel(graph.session, graph.work, graph.directory)
            }
        }
    }
}
