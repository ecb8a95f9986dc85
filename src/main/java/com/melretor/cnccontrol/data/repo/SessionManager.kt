/*
 * Holds the in-memory login session and its shift. The badge, admin PIN and username/password
 * logins each resolve a user and pass it to startSession, which rejects inactive accounts, adopts
 * any shift already open for that user in the database, and publishes the user through a
 * StateFlow. startShift, closeShift and logout then work from activeShiftId, where 0 means no open
 * shift. startShift requires a logged-in user, so a login must come first.
 */
package com.melretor.cnccontrol.data.repo

import com.melretor.cnccontrol.data.local.AppDatabase
import com.melretor.cnccontrol.data.local.ShiftEntity
import com.melretor.cnccontrol.data.local.UserEntity
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.domain.BadgeCodec
import com.melretor.cnccontrol.domain.LoginOutcome
import com.melretor.cnccontrol.domain.PasswordHasher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Текущая сессия в приложении: пользователь + активная смена.
 * Сессия не персистится между запусками (новый вход обязателен).
 */
class SessionManager(
    private val db: AppDatabase,
    private val prefs: AppPrefs
) {
    private val _user = MutableStateFlow<UserEntity?>(null)
    val user: StateFlow<UserEntity?> = _user.asStateFlow()
    val currentUser: UserEntity? get() = _user.value
    /**
     * Zero means no open shift. Only startSession, startShift, closeShift and logout change it.
     */
    var activeShiftId: Long = 0L
        private set

    /**
     * Универсальный вход по любому сканированному коду.
     * Перебирает варианты кода из BadgeCodec и берёт первого найденного пользователя.
     */
    suspend fun loginByBadge(rawCode: String): LoginOutcome {
        val info = BadgeCodec.parse(rawCode)
        if (info.raw.isBlank()) return LoginOutcome.Error("Пустой код бирки")
        var u: UserEntity? = null
        // Candidates are tried in order and the first match wins, so an earlier form of the code
        // takes priority over a later one. Blank candidates are skipped.
        for (cand in info.candidates) {
            if (cand.isBlank()) continue
            u = db.userDao().findByBadge(cand)
            if (u != null) break
        }
        if (u == null) {
            // The error message prefers the parsed display form and falls back to the raw scanned
            // text.
            val shown = info.displayCode ?: info.raw
            return LoginOutcome.Error("Бирка «$shown» не найдена. Обратитесь к администратору.")
        }
        return startSession(u)
    }

    suspend fun loginByAdminPin(pin: String): LoginOutcome {
        // The PIN is checked before any database access. Login then takes the first active user
        // with role ADMIN, in the order getActive returns.
        if (!prefs.verifyAdminPin(pin)) return LoginOutcome.Error("Неверный PIN администратора")
        val admin = db.userDao().getActive().firstOrNull { it.role == "ADMIN" }
            ?: return LoginOutcome.Error("В базе нет пользователя с ролью ADMIN")
        return startSession(admin)
    }

    /**
     * Вход по логину и паролю.
     */
    suspend fun loginByPassword(username: String, password: String): LoginOutcome {
        val name = username.trim()
        if (name.isBlank() || password.isBlank()) return LoginOutcome.Error("Введите логин и пароль")
        val u = db.userDao().findByUsername(name)
            ?: return LoginOutcome.Error("Пользователь с логином «$name» не найден")
        // An unknown login and a wrong password produce different messages.
        if (!PasswordHasher.verify(password, u.passwordSalt, u.passwordHash))
            return LoginOutcome.Error("Неверный логин или пароль")
        return startSession(u)
    }

    private suspend fun startSession(user: UserEntity): LoginOutcome {
        // All three login paths pass through this check. On rejection, the current user and
        // activeShiftId are left as they were.
        if (!user.isActive) return LoginOutcome.Error("Учётная запись отключена")
        val open = db.shiftDao().findOpenForUser(user.id)
        // If the user relogs while a shift is still open, for example after the app was killed
        // mid-shift, that shift is resumed. activeShiftId gets its id and Success carries its
        // startTime. Otherwise both are 0.
        activeShiftId = open?.id ?: 0L
        _user.value = user
        prefs.firstLaunchCompleted = true
        return LoginOutcome.Success(user, activeShiftId, open?.startTime ?: 0L)
    }

    /**
     * Подтвердить начало смены. При первом вызове создаёт запись,
     * при повторном — возвращает уже открытую.
     * Технические параметры (СОЖ/масло/комментарий) пишутся только при создании смены.
     */
    suspend fun startShift(
        coolantConcentration: String? = null,
        oilLevel: String? = null,
        comment: String? = null
    ): ShiftEntity {
        val u = _user.value ?: error("Нет активного пользователя")
        // A new shift is created only when none is active. On a repeat call the technical
        // parameters are ignored.
        if (activeShiftId == 0L) {
            val now = System.currentTimeMillis()
            val shift = ShiftEntity(
                id = Ids.recordId(),
                userId = u.id,
                startTime = now,
                coolantConcentration = coolantConcentration?.trim()?.takeIf { it.isNotBlank() },
                oilLevel = oilLevel?.trim()?.takeIf { it.isNotBlank() },
                comment = comment?.trim()?.takeIf { it.isNotBlank() }
            )
            db.shiftDao().upsert(shift)
            // This is assigned only after upsert returns, so a failed write leaves activeShiftId
            // at 0.
            activeShiftId = shift.id
            return shift
        }
        // Уже открыта — возвращаем её
        return db.shiftDao().getById(activeShiftId) ?: error("Смена не найдена")
    }

    suspend fun closeShift() {
        // Does nothing without an open shift. The user stays logged in either way.
        if (activeShiftId == 0L) return
        db.shiftDao().close(activeShiftId, System.currentTimeMillis())
        activeShiftId = 0L
    }

    suspend fun logout() {
        // With no user, only the fields are reset and the database is not touched.
        val u = _user.value ?: run {
            activeShiftId = 0L
            _user.value = null
            return
        }
        // При выходе автоматически закрываем открытую смену пользователя
        db.shiftDao().findOpenForUser(u.id)?.let {
            db.shiftDao().close(it.id, System.currentTimeMillis())
        }
        activeShiftId = 0L
        _user.value = null
    }

    /**
     * Both delegate directly to prefs and need no active session.
     */
    fun verifyAdminPin(pin: String): Boolean = prefs.verifyAdminPin(pin)
    fun setAdminPin(pin: String) = prefs.setAdminPin(pin)
}
