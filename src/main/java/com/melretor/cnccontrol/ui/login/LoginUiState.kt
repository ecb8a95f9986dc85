package com.melretor.cnccontrol.ui.login

/**
 * Snapshot of the login screen; busy is true while a login attempt runs and blocks further
 * attempts.
 */
data class LoginUiState(
    val busy: Boolean = false,
    val cloudConnected: Boolean = false,
    val cloudUrl: String = "",
    /** Default PIN hint, shown while the first launch is not yet completed. */
    val showDefaultPinHint: Boolean = false,
)
