/*
 * Backs the administrator screens by exposing users, machines, parts and tools as state flows and
 * turning screen actions into suspend calls on the directory repository, run in viewModelScope.
 * Create, update and toggle calls go through action, which posts a success or error text to
 * message and then re-counts the entities into summary. Badge-code suggestions are loaded into one
 * flow per entity kind, where they stay until the matching consume call clears them. Cloud
 * settings are written to prefs, and connection tests and syncs go through the sync repository,
 * with busy blocking a second call while one is running.
 */
package com.melretor.cnccontrol.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.melretor.cnccontrol.BuildConfig
import com.melretor.cnccontrol.data.local.MachineEntity
import com.melretor.cnccontrol.data.local.PartEntity
import com.melretor.cnccontrol.data.local.PartOperationEntity
import com.melretor.cnccontrol.data.local.ToolEntity
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.data.repo.CloudSyncRepository
import com.melretor.cnccontrol.data.repo.DirectoryRepository
import com.melretor.cnccontrol.data.repo.SessionManager
import com.melretor.cnccontrol.data.repo.SyncState
import com.melretor.cnccontrol.domain.Role
import com.melretor.cnccontrol.domain.ToolCategory
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AdminViewModel(
    private val directory: DirectoryRepository,
    private val session: SessionManager,
    internal val sync: CloudSyncRepository,
    private val prefs: AppPrefs
) : ViewModel() {
    val currentUser: StateFlow<UserEntity?> = session.user
    /**
     * WhileSubscribed(5_000) keeps the repository flow collected for five seconds after the last
     * collector leaves. Until the first emission the value is an empty list, so an empty screen
     * can also mean the data has not loaded yet.
     */
    val users: StateFlow<List<UserEntity>> = directory.observeUsers()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val machines: StateFlow<List<MachineEntity>> = directory.observeMachines()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val parts: StateFlow<List<PartEntity>> = directory.observeParts()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val tools: StateFlow<List<ToolEntity>> = directory.observeTools()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Holds the default AdminSummary() until the first refreshSummary call completes.
     */
    private val _summary = MutableStateFlow(AdminSummary())
    val summary: StateFlow<AdminSummary> = _summary.asStateFlow()
    /**
     * lastSyncAt, revision and isConfigured are read directly from sync rather than carried by the
     * state. Because of that, they are only current after this flow is rebuilt, which the state
     * collector and refreshSyncInfo both do.
     */
    internal val _syncInfo = MutableStateFlow(AdminSyncInfo(sync.lastSyncAt, sync.revision, sync.isConfigured, sync.state.value))
    val syncInfo: StateFlow<AdminSyncInfo> = _syncInfo.asStateFlow()
    private val _cloudSettings = MutableStateFlow(readCloudSettings())
    val cloudSettings: StateFlow<AdminCloudSettings> = _cloudSettings.asStateFlow()
    private val _aboutInfo = MutableStateFlow(readAboutInfo())
    val aboutInfo: StateFlow<AdminAboutInfo> = _aboutInfo.asStateFlow()
    /**
     * A single slot, so a newer message replaces one the screen has not shown yet. It stays set
     * until consumeMessage clears it.
     */
    internal val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()
    /**
     * Only testConnection and syncNow set this flag. The directory actions run regardless of it.
     */
    private val _busy = MutableStateFlow(false)
    val busy: StateFlow<Boolean> = _busy.asStateFlow()
    private val _userBadgeSuggestion = MutableStateFlow<String?>(null)
    val userBadgeSuggestion: StateFlow<String?> = _userBadgeSuggestion.asStateFlow()
    private val _machineBadgeSuggestion = MutableStateFlow<String?>(null)
    val machineBadgeSuggestion: StateFlow<String?> = _machineBadgeSuggestion.asStateFlow()
    private val _partBadgeSuggestion = MutableStateFlow<String?>(null)
    val partBadgeSuggestion: StateFlow<String?> = _partBadgeSuggestion.asStateFlow()
    private val _toolBadgeSuggestion = MutableStateFlow<ToolCodeSuggestion?>(null)
    val toolBadgeSuggestion: StateFlow<ToolCodeSuggestion?> = _toolBadgeSuggestion.asStateFlow()

    init {
        viewModelScope.launch {
            // A StateFlow delivers its current value first, so this also rebuilds syncInfo at
            // once. Every Success state then re-reads the counts, keeping summary in step with
            // what a sync changed.
            sync.state.collect { state ->
                _syncInfo.value = AdminSyncInfo(sync.lastSyncAt, sync.revision, sync.isConfigured, state)
                if (state is SyncState.Success) {
                    refreshSummary()
                }
            }
        }
        refreshSummary()
        refreshSyncInfo()
    }

    /**
     * Each call returns a new repository flow for that part. The result is not cached here.
     */
    fun operations(partId: Long): Flow<List<PartOperationEntity>> = directory.observeOperations(partId)

    fun refreshSummary() {
        viewModelScope.launch {
            // On failure, summary keeps its previous value and nothing is reported. A missing key
            // counts as 0: a map holding only "users" to 3 gives AdminSummary(3, 0, 0, 0).
            runCatching { directory.countAll() }
                .onSuccess { counts -> _summary.value = AdminSummary(counts["users"] ?: 0, counts["machines"] ?: 0, counts["parts"] ?: 0, counts["tools"] ?: 0) }
        }
    }

    fun refreshSyncInfo() {
        _syncInfo.value = AdminSyncInfo(sync.lastSyncAt, sync.revision, sync.isConfigured, sync.state.value)
    }

    fun refreshAboutInfo() {
        _aboutInfo.value = readAboutInfo()
        refreshSyncInfo()
    }

    fun prepareNewUser() {
        viewModelScope.launch {
            // The fallback text is used only when the exception has no message of its own.
            runCatching { directory.suggestUserBadge() }
                .onSuccess { _userBadgeSuggestion.value = it }
                .onFailure { _message.value = it.message ?: "Не удалось подготовить код бирки" }
        }
    }

    /**
     * Until this runs, the last suggested code stays in the flow.
     */
    fun consumeUserBadgeSuggestion() {
        _userBadgeSuggestion.value = null
    }

    fun createUser(fullName: String, role: Role, badgeCode: String, active: Boolean = true, username: String? = null, password: String? = null) = action("Сотрудник добавлен") {
        // The create and the deactivation are two separate calls. If only the second throws, the
        // new user remains active and the error text is shown.
        val id = directory.createUser(fullName, role, badgeCode, username, password)
        if (!active) directory.setUserActive(id, false)
    }

    fun updateUser(user: UserEntity, fullName: String, role: Role, badgeCode: String, active: Boolean, username: String? = null, password: String? = null) = action("Данные сотрудника сохранены") {
        // The role is stored in its wire form. Credentials are saved by a second call after the
        // entity update.
        directory.updateUser(user.copy(fullName = fullName, role = role.wire, badgeCode = badgeCode, isActive = active))
        directory.setUserCredentials(user.id, username, password)
    }

    fun setUserActive(id: Long, active: Boolean) = action(if (active) "Сотрудник включён" else "Сотрудник отключён") { directory.setUserActive(id, active) }

    fun prepareNewMachine() {
        viewModelScope.launch {
            runCatching { directory.suggestMachineBadge() }
                .onSuccess { _machineBadgeSuggestion.value = it }
                .onFailure { _message.value = it.message ?: "Не удалось подготовить код бирки" }
        }
    }

    fun consumeMachineBadgeSuggestion() {
        _machineBadgeSuggestion.value = null
    }

    fun createMachine(name: String, badgeCode: String) = action("Станок добавлен") { directory.createMachine(name, badgeCode) }
    fun updateMachine(machine: MachineEntity, name: String, badgeCode: String) = action("Станок сохранён") { directory.updateMachine(machine.copy(name = name, badgeCode = badgeCode)) }
    fun setMachineActive(id: Long, active: Boolean) = action(if (active) "Станок включён" else "Станок отключён") { directory.setMachineActive(id, active) }

    fun prepareNewPart() {
        viewModelScope.launch {
            runCatching { directory.suggestPartBadge() }
                .onSuccess { _partBadgeSuggestion.value = it }
                .onFailure { _message.value = it.message ?: "Не удалось подготовить код бирки" }
        }
    }

    fun consumePartBadgeSuggestion() {
        _partBadgeSuggestion.value = null
    }

    fun createPart(name: String, badgeCode: String, standardSeconds: Int) = action("Деталь добавлена") { directory.createPart(name, badgeCode, standardSeconds) }
    fun updatePart(part: PartEntity, name: String, badgeCode: String, standardSeconds: Int) = action("Деталь сохранена") { directory.updatePart(part.copy(name = name, badgeCode = badgeCode, standardSeconds = standardSeconds)) }
    fun setPartActive(id: Long, active: Boolean) = action(if (active) "Деталь включена" else "Деталь отключена") { directory.setPartActive(id, active) }
    fun createOperation(partId: Long, name: String, standardSeconds: Int, toolIds: String) = action("Операция добавлена") { directory.createOperation(partId, name, standardSeconds, toolIds) }
    fun updateOperation(operation: PartOperationEntity, name: String, standardSeconds: Int, toolIds: String) = action("Операция сохранена") { directory.updateOperation(operation.copy(name = name, standardSeconds = standardSeconds, toolIds = toolIds)) }
    fun deleteOperation(operationId: Long) = action("Операция удалена") { directory.deleteOperation(operationId) }

    /**
     * A new tool starts its suggestion from the INSERT category.
     */
    fun prepareNewTool() = prepareToolBadgeSuggestion(ToolCategory.INSERT)

    fun prepareToolBadgeSuggestion(category: ToolCategory) {
        viewModelScope.launch {
            runCatching { directory.suggestToolBadge(category) }
                .onSuccess { _toolBadgeSuggestion.value = ToolCodeSuggestion(category, it) }
                .onFailure { _message.value = it.message ?: "Не удалось подготовить код бирки" }
        }
    }

    fun consumeToolBadgeSuggestion() {
        _toolBadgeSuggestion.value = null
    }

    /**
     * minQuantity defaults to 10 when the caller leaves it out.
     */
    fun createTool(name: String, code: String, category: ToolCategory, stock: Int, minQuantity: Int = 10) = action("Позиция добавлена") { directory.createTool(name, code, category, stock, minQuantity) }
    fun updateTool(tool: ToolEntity, name: String, code: String, category: ToolCategory, stock: Int, minQuantity: Int = 10) = action("Позиция сохранена") { directory.updateTool(tool.copy(name = name, code = code, category = category.wire, stockQuantity = stock, minQuantity = minQuantity)) }
    /**
     * Passing null posts no text on success, but summary is still refreshed and failures are still
     * reported.
     */
    fun addToolStock(id: Long, delta: Int) = action(null) { directory.addToolStock(id, delta) }

    fun saveCloudSettings(url: String, login: String, password: String, enabled: Boolean) {
        val cleanUrl = url.trim()
        val cleanLogin = login.trim()
        if (cleanUrl.isNotEmpty() && !cleanUrl.startsWith("http://") && !cleanUrl.startsWith("https://")) {
            _message.value = "Адрес сервиса должен начинаться с http:// или https://"
            return
        }
        // The password is only checked for being blank. Unlike the address and login, it is stored
        // untrimmed.
        if (enabled && (cleanUrl.isEmpty() || cleanLogin.isEmpty() || password.isBlank())) {
            _message.value = "Для включения синхронизации заполните адрес, логин и пароль"
            return
        }
        prefs.cloudUrl = cleanUrl
        prefs.cloudLogin = cleanLogin
        prefs.cloudPassword = password
        prefs.cloudEnabled = enabled
        // The stored cloud session is cleared only after the new values have been written.
        prefs.clearCloudSession()
        _cloudSettings.value = AdminCloudSettings(cleanUrl.removeSuffix("/"), cleanLogin, password, enabled)
        refreshSyncInfo()
        _message.value = "Настройки облака сохранены"
    }

    fun testConnection() {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            // An exception from the test is treated the same as a false result.
            val ok = runCatching { sync.testConnection() }.getOrDefault(false)
            _busy.value = false
            _message.value = if (ok) "Подключение к облаку установлено" else "Не удалось подключиться к облаку. Проверьте адрес и учётные данные."
        }
    }

    fun syncNow() {
        if (_busy.value) return
        viewModelScope.launch {
            _busy.value = true
            // A thrown exception becomes an Error state stamped with the current time, so the when
            // below always receives a state.
            val state = runCatching { sync.syncNow() }.getOrElse { SyncState.Error(it.message ?: "Ошибка синхронизации", System.currentTimeMillis()) }
            _busy.value = false
            // Rebuilds syncInfo after the sync, since lastSyncAt and revision are read from sync
            // rather than from the returned state.
            refreshSyncInfo()
            // This when covers every SyncState case, and each one gets its own text.
            _message.value = when (state) {
                is SyncState.Success -> "Синхронизация выполнена, revision ${state.revision}"
                is SyncState.Error -> "Ошибка синхронизации: ${state.message}"
                SyncState.Disabled -> "Облако не настроено или синхронизация отключена"
                SyncState.Syncing -> "Синхронизация выполняется…"
                SyncState.Idle -> "Синхронизация не требуется"
            }
        }
    }

    fun changeAdminPin(currentPin: String, newPin: String, confirmPin: String) {
        // The checks run in order, and the first one that fails posts its text and returns. The
        // current PIN is verified before the new one is examined. "12a4" passes the length rule
        // but fails the digits rule.
        if (currentPin.isBlank()) { _message.value = "Введите текущий PIN"; return }
        if (!prefs.verifyAdminPin(currentPin)) { _message.value = "Текущий PIN указан неверно"; return }
        if (newPin.length < 4) { _message.value = "Новый PIN должен содержать минимум 4 символа"; return }
        if (!newPin.all { it.isDigit() }) { _message.value = "PIN может состоять только из цифр"; return }
        if (newPin != confirmPin) { _message.value = "Повтор нового PIN не совпадает"; return }
        if (newPin == currentPin) { _message.value = "Новый PIN совпадает с текущим — выберите другой"; return }
        // The new PIN is stored only after all six checks have passed.
        prefs.adminPin = newPin
        _message.value = "PIN администратора изменён"
    }

    fun consumeMessage() { _message.value = null }

    // Runs a directory change and reports the outcome through the message flow.
    private fun action(successMessage: String?, block: suspend () -> Unit) {
        viewModelScope.launch {
            runCatching { block() }
                .onSuccess {
                    if (successMessage != null) _message.value = successMessage
                    refreshSummary()
                }
                .onFailure { _message.value = it.message ?: it.toString() }
        }
    }

    private fun readCloudSettings() = AdminCloudSettings(prefs.cloudUrl, prefs.cloudLogin, prefs.cloudPassword, prefs.cloudEnabled)
    /**
     * Last sync time and revision come from prefs here, while syncInfo reads them from sync.
     * refreshAboutInfo refreshes both.
     */
    private fun readAboutInfo() = AdminAboutInfo(BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, BuildConfig.APPLICATION_ID, prefs.cloudUrl, prefs.deviceName, prefs.lastSyncAt, prefs.cloudRevision)

    companion object {
        // Screens obtain the view model through this factory.
        fun factory(): ViewModelProvider.Factory = AdminViewModelFactory()
    }
}
