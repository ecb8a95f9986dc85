package com.melretor.cnccontrol.ui.manager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.melretor.cnccontrol.data.repo.SyncState
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.BreakdownRow
import com.melretor.cnccontrol.domain.Formats
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * ViewModel вкладки менеджера: отчёт за выбранный день.
 *
 * Для сегодняшнего дня период — от начала дня до текущего момента,
 * для прошлого дня — до конца этого дня.
 *
 * Пока вкладка видима, раз в [REFRESH_INTERVAL_MS] выполняется
 * синхронизация и пересчёт отчёта.
 */
class ManagerViewModel(
    private val locator: ServiceLocator,
) : ViewModel() {

    private val _state = MutableStateFlow(initialState())
    val state: StateFlow<ManagerUiState> = _state.asStateFlow()

    /** Одноразовые сообщения для UI (ошибки синхронизации и построения отчёта). */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val events: SharedFlow<String> = _events.asSharedFlow()

    private var realtimeJob: Job? = null

    /**
     * Не даёт фоновому опросу, ручному обновлению и смене дня
     * пересчитывать отчёт одновременно.
     */
    private val refreshMutex = Mutex()

    init {
        viewModelScope.launch {
            locator.sync.state.collect { sync ->
                _state.update {
                    it.copy(
                        syncStatus = describeSync(sync),
                        syncError = sync is SyncState.Error,
                    )
                }
            }
        }
        // Первичная загрузка отчёта за сегодня.
        viewModelScope.launch {
            // The initial load takes the same lock so it cannot run at the same time as a refresh
            // started right after creation.
            refreshMutex.withLock { loadReport() }
        }
    }

    /**
     * Включить фоновое обновление (синхронизация и отчёт) на время видимой вкладки.
     * Повторный вызов при активном опросе ничего не делает.
     */
    fun startRealtime() {
        // A running poll is reused, so repeated startRealtime calls never start a second loop.
        if (realtimeJob?.isActive == true) return
        realtimeJob = viewModelScope.launch {
            while (isActive) {
                // runCatching keeps one failed sync or report from ending the polling loop;
                // cancellation still stops it because delay rethrows once the job is cancelled.
                runCatching { refreshNow(manual = false) }
                delay(REFRESH_INTERVAL_MS)
            }
        }
    }

    /** Остановить фоновый подхват (уход с вкладки). */
    fun stopRealtime() {
        realtimeJob?.cancel()
        // The reference is cleared so a later startRealtime launches a fresh loop.
        realtimeJob = null
    }

    /** Ручное «Обновить». */
    fun refresh() {
        viewModelScope.launch { refreshNow(manual = true) }
    }

    /** Листнуть период отчёта на один день в прошлое. */
    fun selectPreviousDay() = shiftDay(-1)

    /** Листнуть период отчёта на один день в будущее (но не дальше сегодня). */
    fun selectNextDay() = shiftDay(+1)

    /** Вернуться к «сегодня»; если сегодня уже выбрано — обновить. */
    fun selectToday() {
        val todayStart = Formats.startOfDay(System.currentTimeMillis())
        // When today is already selected, selectDay would return early, so a refresh is started
        // instead to still react to the tap.
        if (_state.value.dayStart == todayStart) {
            refresh()
            return
        }
        selectDay(todayStart)
    }

    private fun shiftDay(delta: Int) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = _state.value.dayStart
        cal.add(Calendar.DAY_OF_YEAR, delta)
        // Adding a calendar day and taking startOfDay again keeps dayStart on midnight even when a
        // day is 23 or 25 hours long.
        selectDay(Formats.startOfDay(cal.timeInMillis))
    }

    /** Выбрать день отчёта (полночь). Будущее ограничено текущим днём. */
    private fun selectDay(dayStart: Long) {
        val todayStart = Formats.startOfDay(System.currentTimeMillis())
        // Days after today are pulled back to today; with today already selected, selectNextDay
        // then does nothing.
        val clamped = if (dayStart > todayStart) todayStart else dayStart
        // Returning early avoids resetting the current report to the base state and rebuilding it
        // for the same day.
        if (clamped == _state.value.dayStart) return     // уже этот день — ничего не делаем
        // The state is replaced at once, so the old day's report and labels disappear before the
        // new build finishes.
        _state.value = baseState(clamped)
        viewModelScope.launch {
            refreshMutex.withLock { loadReport() }
        }
    }

    private suspend fun refreshNow(manual: Boolean) {
        refreshMutex.withLock {
            // The loading flag is set inside the lock, so a manual refresh waiting behind a
            // background one shows no spinner until the first finishes.
            _state.update { it.copy(loading = true) }
            try {
                val result = locator.sync.syncNow()
                // Сообщения о результате синхронизации показываем только при ручном обновлении.
                if (manual) {
                    // Background polls stay silent; only a manual refresh reports Error or
                    // Disabled, and Syncing, Success and Idle produce no message.
                    when (result) {
                        is SyncState.Error -> _events.tryEmit("Ошибка синхронизации: ${result.message}")
                        SyncState.Disabled -> {
                            _events.tryEmit("Облако не настроено. Отчёт построен по локальным данным.")
                        }
                        else -> Unit
                    }
                }
                loadReport()
            } finally {
                // loading is cleared even when sync or the report throws, so the progress bar never
                // stays on after a refresh attempt.
                _state.update { it.copy(loading = false) }
            }
        }
    }

    /** Пересчитать отчёт за выбранный день. */
    private suspend fun loadReport() {
        val dayStart = _state.value.dayStart
        val todayStart = Formats.startOfDay(System.currentTimeMillis())
        // Сегодня — период до текущего момента; прошлый день — до конца дня.
        val from = dayStart
        // Today's period ends at the moment of building, so each refresh widens it; a past day
        // ends at endOfDay of that date.
        val to = if (todayStart == dayStart) System.currentTimeMillis() else Formats.endOfDay(dayStart)
        val report = runCatching { locator.report.build(from, to) }
            .onFailure {
                _events.tryEmit("Не удалось построить отчёт: ${it.message ?: "неизвестная ошибка"}")
            }
            .getOrNull()
        _state.update { st ->
            // Отбрасываем устаревший результат, если день снова сменился во время расчёта.
            if (st.dayStart != dayStart) st
            else st.copy(
                dateLabel = Formats.date(dayStart),
                // Подпись периода — по границам построенного отчёта.
                rangeLabel = if (report != null) "${Formats.time(report.from)} — ${Formats.time(report.to)}"
                else st.rangeLabel,
                // При ошибке оставляем предыдущий отчёт, а не схлопываем экран.
                report = report ?: st.report,
                loading = false,
            )
        }
    }

    // ---- Копируемый снимок ------------------------------------------------

    /** Готовый текст отчёта для расшаривания. */
    fun shareText(): String {
        val st = _state.value
        // Without a report, the text holds only the heading and a no-data line; the full report
        // text needs report to be non-null.
        val r = st.report ?: return buildString {
            append("Отчёт за смену · ${st.dateLabel}")
            append('\n'); append('\n')
            append("За выбранный период данных нет.")
            append('\n')
        }
        return buildString {
            append("Отчёт за смену · ${st.dateLabel}")
            append('\n')
            append("Период: ${Formats.dateTime(r.from)} — ${Formats.dateTime(r.to)}")
            append('\n'); append('\n')
            append("Изготовлено деталей: ${r.totalQuantity}")
            append('\n')
            append("Затрачено времени: ${Formats.duration(r.totalWorkSeconds)}")
            append('\n')
            append("Наладок: ${r.setupsCount}")
            append('\n')
            append("Износ пластин: ${r.toolWearQuantity} шт.")
            append('\n')
            append("Среднее время на деталь: ${Formats.duration(r.avgSecondsPerPart)}")
            append('\n')
            append("Отклонение от нормы: ${formatDeviation(r.deviationPercent)}")
            append('\n')
            append("Записей о работе: ${r.completedWorks}")
            append('\n')
            appendBreakdown("По операторам", r.byOperator)
            appendBreakdown("По станкам", r.byMachine)
            appendBreakdown("По деталям", r.byPart)
            if (r.works.isNotEmpty()) {
                append('\n')
                append("Работы:")
                append('\n')
                for (w in r.works) {
                    append("• ${Formats.time(w.startTime)}\u2013${Formats.time(w.endTime)} · ${w.operatorName} · ${w.machineName} · ${w.partName} / ${w.operationName} · ${w.quantity} дет. · ${Formats.duration(w.actualSeconds)}")
                    append('\n')
                }
            }
            append('\n')
            append("Сформировано: ${Formats.dateTime(System.currentTimeMillis())} · CNC control")
            append('\n')
        }
    }

    private fun StringBuilder.appendBreakdown(title: String, rows: List<BreakdownRow>) {
        // Empty breakdowns add nothing, not even a heading.
        if (rows.isEmpty()) return
        append('\n')
        append("$title:")
        append('\n')
        for (b in rows) {
            append("• ${b.label}: ${b.quantity} дет. · ${Formats.duration(b.seconds)} · ${recordsLabel(b.count)}")
            append('\n')
        }
    }

    // ---- Вспомогательное --------------------------------------------------

    private fun initialState(): ManagerUiState =
        baseState(Formats.startOfDay(System.currentTimeMillis()))

    /** Базовое состояние на указанный [dayStart]; отчёт по нему грузится отдельно. */
    private fun baseState(dayStart: Long): ManagerUiState {
        val todayStart = Formats.startOfDay(System.currentTimeMillis())
        val isToday = dayStart == todayStart
        // The current sync value is copied in here so a new day's state keeps the sync status
        // instead of waiting for the next emission.
        val sync = locator.sync.state.value
        return ManagerUiState(
            dayStart = dayStart,
            isToday = isToday,
            dateLabel = Formats.date(dayStart),
            // Пока отчёта нет — диапазон «from — to» по выбранному дню.
            rangeLabel = if (isToday) "${Formats.time(dayStart)} — ${Formats.time(System.currentTimeMillis())}"
            else "${Formats.time(dayStart)} — 23:59",
            loading = true,
            syncStatus = describeSync(sync),
            syncError = sync is SyncState.Error,
        )
    }

    private fun describeSync(sync: SyncState): String = when (sync) {
        SyncState.Syncing -> "Синхронизация…"
        is SyncState.Success -> "Последняя синхронизация: ${formatClock(sync.time)}"
        is SyncState.Error -> "Ошибка: ${sync.message}"
        SyncState.Disabled -> "Облако не настроено"
        // Idle with lastSyncAt of 0 or less means no sync has ever finished.
        SyncState.Idle -> locator.sync.lastSyncAt.takeIf { it > 0L }
            ?.let { "Последняя синхронизация: ${formatClock(it)}" }
            ?: "Синхронизация не выполнялась"
    }

    /**
     * A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    private fun formatClock(msUtc: Long): String =
        SimpleDateFormat("HH:mm:ss", Locale.forLanguageTag("ru-RU")).format(Date(msUtc))

    companion object {
        /** Интервал фонового обновления, пока вкладка видима. */
        private const val REFRESH_INTERVAL_MS = 15_000L

        fun factory(locator: ServiceLocator = ServiceLocator.get()): ViewModelProvider.Factory =
            viewModelFactory { initializer { ManagerViewModel(locator) } }
    }
}
