/*
 * Drives the login screen: it seeds its state from AppPrefs, checks each kind of credential for
 * blank input, and hands non-blank input to SessionManager through the shared login helper.
 * Results reach the UI on two channels. The state flow carries the busy flag and the cloud fields.
 * The message flow carries one-off error texts. Login success itself produces no message.
 */
package com.melretor.cnccontrol.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.data.repo.SessionManager
import com.melretor.cnccontrol.di.ServiceLocator
import com.melretor.cnccontrol.domain.LoginOutcome
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val session: SessionManager,
    private val prefs: AppPrefs,
) : ViewModel() {

    /**
     * Cloud fields and the PIN hint are read from prefs only here and in refreshCloudStatus, so
     * later pref changes are not seen until refresh is called.
     */
    private val _state = MutableStateFlow(
        LoginUiState(
            cloudConnected = prefs.hasCloudConfig(),
            cloudUrl = prefs.cloudUrl,
            showDefaultPinHint = !prefs.firstLaunchCompleted,
        )
    )
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * With no replay, a message emitted while nothing is collecting is dropped. With a collector,
     * up to four pending messages are buffered, and tryEmit loses any beyond that instead of
     * suspending.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    /**
     * Blank input is rejected locally with a message, and the session is never called.
     */
    fun onBadgeScanned(raw: String) {
        if (raw.isBlank()) {
            _messages.tryEmit("Пустой код бирки. Попробуйте ещё раз.")
            return
        }
        login { session.loginByBadge(raw) }
    }

    fun onAdminPinEntered(pin: String) {
        if (pin.isBlank()) {
            _messages.tryEmit("Введите PIN администратора")
            return
        }
        login { session.loginByAdminPin(pin) }
    }

    fun onPasswordEntered(username: String, password: String) {
        if (username.isBlank() || password.isBlank()) {
            _messages.tryEmit("Введите логин и пароль")
            return
        }
        login { session.loginByPassword(username, password) }
    }

    /**
     * Only the prefs-derived fields are rewritten, so an in-flight busy flag is kept.
     */
    fun refreshCloudStatus() {
        _state.update {
            it.copy(
                cloudConnected = prefs.hasCloudConfig(),
                cloudUrl = prefs.cloudUrl,
                showDefaultPinHint = !prefs.firstLaunchCompleted,
            )
        }
    }

    /**
     * While busy is true, further calls return at once without a message, so a repeated scan or
     * tap during a login is ignored.
     */
    private fun login(source: suspend () -> LoginOutcome) {
        if (_state.value.busy) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            try {
                when (val outcome = source()) {
                    is LoginOutcome.Success -> {
                        _state.update {
                            // Success re-reads firstLaunchCompleted, since a login may have
                            // completed first launch and the hint should then disappear.
                            it.copy(busy = false, showDefaultPinHint = !prefs.firstLaunchCompleted)
                        }
                    }
                    is LoginOutcome.Error -> {
                        _state.update { it.copy(busy = false) }
                        _messages.tryEmit(outcome.message)
                    }
                }
            } catch (ce: CancellationException) {
                // Cancellation is rethrown so the generic Exception handler below does not turn a
                // cancelled scope into an error message.
                throw ce
            } catch (e: Exception) {
                _state.update { it.copy(busy = false) }
                // An exception without a message falls back to the fixed retry text.
                _messages.tryEmit(e.message ?: "Не удалось выполнить вход. Повторите попытку.")
            }
        }
    }

    companion object {
        /** Builds the ViewModel factory wired from the runtime [ServiceLocator] (manual DI). */
        fun factory(): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The locator is resolved only when the factory creates the ViewModel.
                val sl = ServiceLocator.get()
                LoginViewModel(sl.session, sl.prefs)
            }
        }
    }
}
