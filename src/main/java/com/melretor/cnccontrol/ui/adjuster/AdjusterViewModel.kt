/*
 * Runs the adjuster's screen: on creation it loads the signed-in user, tries to open their shift,
 * loads the tool list and today's setups, then handles scans of machine and part badges, the
 * choice of operation, tool wear records and saving a setup. Screen data lives in one immutable
 * AdjusterUiState that each step replaces through update, while one-off messages and prompts go
 * out on a separate event flow. The user is cached once during init and read by every action
 * afterwards. Saving needs, in order, a known user, a started shift, a scanned machine, a scanned
 * part, a chosen operation and a valid norm.
 */
package com.melretor.cnccontrol.ui.adjuster

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.melretor.cnccontrol.data.local.UserEntity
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
 * Главный сценарий наладчика: сканирование станка и детали, выбор операции,
 * фиксация износа инструмента и сохранение наладки.
 */
class AdjusterViewModel(
    private val session: SessionManager,
    private val work: WorkRepository,
    private val directory: DirectoryRepository
) : ViewModel() {

    /**
     * Only this class writes the state; each change copies the whole value, so collectors always
     * see a consistent snapshot.
     */
    private val _state = MutableStateFlow(AdjusterUiState())
    val state: StateFlow<AdjusterUiState> = _state.asStateFlow()

    /**
     * With no replay, an event emitted while nothing is collecting is dropped. With a collector,
     * up to 8 pending events are buffered, and tryEmit loses any beyond that instead of
     * suspending.
     */
    private val _events = MutableSharedFlow<AdjusterEvent>(extraBufferCapacity = 8)
    val events: SharedFlow<AdjusterEvent> = _events.asSharedFlow()

    /**
     * Stays null until the init coroutine has read the session, so actions run before that return
     * early.
     */
    private var user: UserEntity? = null

    init {
        viewModelScope.launch {
            // The session is read only here; signing in later does not refresh this view model.
            val current = session.currentUser
            user = current
            // With no user the screen is still marked ready, so the UI can show the name
            // placeholder instead of waiting.
            if (current == null) {
                _state.update { it.copy(adjusterName = "Не выполнен вход", ready = true) }
                return@launch
            }
            // A failure to open the shift is not reported; shiftStart stays null, and the actions
            // that need a shift will ask the user to start one.
            val shift = try {
                work.openShift(current.id)
            } catch (e: CancellationException) {
                // Cancellation is rethrown here and in every handler below so that clearing the
                // view model stops the work instead of turning it into an error message.
                throw e
            } catch (e: Exception) {
                null
            }
            _state.update {
                it.copy(
                    adjusterName = current.fullName,
                    shiftStart = shift?.startTime,
                    tools = runCatching { directory.allTools() }.getOrDefault(emptyList()),
                    ready = true
                )
            }
            // Runs after the user field is set, because loadSetups returns at once without it.
            loadSetups()
        }
    }

    /** Загружает наладки пользователя с начала текущих суток. */
    private suspend fun loadSetups() {
        val current = user ?: return
        val now = System.currentTimeMillis()
        try {
            // The range runs from the start of the current day to now, so setups saved before
            // midnight are left out.
            val setups = work.recentSetupsForUser(current.id, Formats.startOfDay(now), now)
            _state.update { it.copy(setups = setups) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            message(e.message ?: "Не удалось загрузить наладки за смену")
        }
    }

    fun onMachineScanned(raw: String) {
        // A blank scan is rejected before any coroutine starts, and busy is never set for it.
        if (raw.isBlank()) {
            message("Пустой код бирки. Попробуйте ещё раз.")
            return
        }
        viewModelScope.launch {
            // Busy is cleared in finally, so a failed or cancelled lookup never leaves the screen
            // locked.
            _state.update { it.copy(busy = true) }
            try {
                val machine = directory.findMachineByBadge(raw)
                // A machine that is unknown or inactive leaves the previously scanned machine in
                // place.
                when {
                    machine == null -> message("Бирка станка не найдена в базе. Обратитесь к администратору.")
                    !machine.isActive -> message("Станок «${machine.name}» отключён")
                    else -> _state.update { it.copy(machine = machine) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось определить станок")
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    fun onPartScanned(raw: String) {
        if (raw.isBlank()) {
            message("Пустой код бирки. Попробуйте ещё раз.")
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            try {
                val part = directory.findPartByBadge(raw)
                when {
                    part == null -> message("Бирка детали не найдена в базе. Обратитесь к администратору.")
                    !part.isActive -> message("Деталь «${part.name}» отключена")
                    else -> {
                        // Новая деталь сбрасывает прежний выбор операции.
                        _state.update { it.copy(part = part, operation = null) }
                        // Part is already stored with no operation at this point, so if this
                        // lookup throws, the part stays scanned without an operation.
                        val operations = directory.operations(part.id)
                        when {
                            // One operation is chosen automatically, and several are offered
                            // through a ChooseOperation event, whose answer comes back through
                            // onOperationChosen.
                            operations.isEmpty() ->
                                message("Для детали «${part.name}» не заданы операции")
                            operations.size == 1 ->
                                _state.update { it.copy(operation = operations.first()) }
                            else -> _events.tryEmit(AdjusterEvent.ChooseOperation(operations))
                        }
                    }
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

    fun onOperationChosen(operationId: Long) {
        viewModelScope.launch {
            // Reads the part when the coroutine runs, so a choice that arrives after the part is
            // cleared does nothing.
            val part = _state.value.part ?: return@launch
            try {
                // Operations are fetched again rather than cached; an id that is no longer among
                // them is ignored without a message.
                val operation = directory.operations(part.id).firstOrNull { it.id == operationId }
                    ?: return@launch
                _state.update { it.copy(operation = operation) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось выбрать операцию")
            }
        }
    }

    fun startShift() {
        // Only a shift already shown in state stops a new start; a start that is still running
        // does not.
        if (_state.value.shiftStart != null) return
        viewModelScope.launch {
            try {
                val shift = session.startShift()
                _state.update { it.copy(shiftStart = shift.startTime) }
                message("Смена начата")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось начать смену")
            }
        }
    }

    fun recordToolWear(toolId: Long, quantity: Int, comment: String?) {
        // Without a user this returns silently, unlike saveSetup, which shows a message.
        val current = user ?: return
        if (_state.value.shiftStart == null) {
            message("Сначала начните смену")
            return
        }
        viewModelScope.launch {
            try {
                // On failure the tool list is not reloaded and only the error text is shown.
                work.recordToolWear(current, toolId, quantity, comment)
                // Перечитываем список инструментов; при ошибке оставляем прежний.
                _state.update {
                    it.copy(tools = runCatching { directory.allTools() }.getOrDefault(it.tools))
                }
                message("Износ инструмента списан")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось списать инструмент")
            }
        }
    }

    fun saveSetup(normText: String) {
        val current = user ?: run {
            message("Сначала войдите в систему")
            return
        }
        // Checks and saving both use this one snapshot, so scans that arrive during the save do
        // not change what is written.
        val snapshot = state.value
        if (snapshot.shiftStart == null) {
            message("Сначала начните смену")
            return
        }
        val machine = snapshot.machine ?: run {
            message("Отсканируйте бирку станка")
            return
        }
        val part = snapshot.part ?: run {
            message("Отсканируйте бирку детали")
            return
        }
        val operation = snapshot.operation ?: run {
            message("Выберите операцию")
            return
        }
        // A null result from the conversion is treated as an invalid norm; no coroutine starts for
        // invalid input.
        val seconds = Formats.minutesToSeconds(normText) ?: run {
            message("Укажите нормативное время в минутах больше нуля")
            return
        }
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            try {
                // Only the operation name is passed, not its id.
                work.saveSetup(current, machine, part, operation.name, seconds)
                // После удачной записи форма очищается для следующей наладки.
                _state.update { it.copy(machine = null, part = null, operation = null) }
                // loadSetups handles its own errors, so Saved is emitted even if reloading the
                // list fails.
                loadSetups()
                _events.tryEmit(AdjusterEvent.Saved)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message(e.message ?: "Не удалось сохранить наладку")
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    private fun message(text: String) {
        // The result of tryEmit is ignored, so a message that finds no room is lost without
        // notice.
        _events.tryEmit(AdjusterEvent.Message(text))
    }

    companion object {
        fun factory(): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // Each creation through this factory takes the session and repositories from
                    // the shared service locator.
                    val s = ServiceLocator.get()
                    AdjusterViewModel(s.session, s.work, s.directory)
                }
            }
    }
}
