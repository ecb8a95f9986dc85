package com.melretor.cnccontrol.domain

import com.melretor.cnccontrol.data.local.UserEntity

/** Результат входа. */
sealed class LoginOutcome {
    /** [shiftId] и [shiftStartedAt] — открытая смена пользователя, 0 если её нет. */
    data class Success(val user: UserEntity, val shiftId: Long, val shiftStartedAt: Long) : LoginOutcome()
    data class Error(val message: String) : LoginOutcome()
}
