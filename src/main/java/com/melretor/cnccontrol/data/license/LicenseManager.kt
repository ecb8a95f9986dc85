/*
 * Decides from cached license data alone whether the app may be used, and refreshes that cache
 * through CloudApi activation and heartbeat calls. activate and activateOwner send a key and
 * device fingerprint, then persist stores the returned lease and dates along with wall-clock,
 * elapsed-realtime and boot-count anchors, and attempts one heartbeat. refresh and forceHeartbeat
 * renew the lease over the network. currentState reads only prefs and checks, in order, for a
 * missing lease, a clock rollback, license expiry and lease expiry. isClockRolledBack compares the
 * current time against the anchors rewritten after each server contact.
 */
package com.melretor.cnccontrol.data.license

import android.content.Context
import android.os.SystemClock
import android.provider.Settings
import com.melretor.cnccontrol.data.prefs.AppPrefs
import com.melretor.cnccontrol.data.remote.CloudApi
import com.melretor.cnccontrol.data.remote.CloudException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LicenseManager(
    private val context: Context,
    private val api:     CloudApi,
    private val prefs:   AppPrefs
) {

    companion object {
        /**
         * Minimum gap between heartbeats in refresh, measured from the stored last-server time.
         */
        private const val HEARTBEAT_INTERVAL_MS = 6L * 60 * 60 * 1000   // 6 часов
        /**
         * Slack that both rollback checks allow before a backward clock is reported.
         */
        private const val CLOCK_TOLERANCE_MS    = 5L * 60 * 1000        // 5 мин на кривые часы
    }

    /**
     * Результат проверки лицензии.
     * Если [blocked] — работа запрещена, причина в [reason].
     */
    data class State(
        val activated: Boolean,
        val blocked:   Boolean,
        val reason:    String? = null,
        val plan:      String? = null,
        val expiresAt: Long    = 0,
        val daysLeft:  Long    = 0
    ) {
        /**
         * An activated but blocked state, such as expired, rolled back or with a lapsed lease,
         * still gives false.
         */
        val canUseApp: Boolean get() = activated && !blocked
    }

    /** Текущее состояние из кэша — без сети. */
    fun currentState(now: Long = System.currentTimeMillis()): State {
        val lease = prefs.getLicenseLease()
        // A non-positive expiry counts as not activated even when a lease string is stored.
        if (lease.isNullOrBlank() || prefs.getLicenseExpiresAt() <= 0L) {
            return State(activated = false, blocked = true,
                reason = "Приложение не активировано")
        }
        // Checked before expiry, so a wall clock moved back cannot make an expired license look
        // valid.
        if (isClockRolledBack(now)) {
            return State(activated = true, blocked = true,
                reason = "Обнаружен перевод времени назад. Подключите интернет и проверьте лицензию.",
                plan = prefs.getLicensePlan(), expiresAt = prefs.getLicenseExpiresAt())
        }
        // An expiry equal to now already blocks.
        if (prefs.getLicenseExpiresAt() <= now) {
            return State(activated = true, blocked = true,
                reason = "Срок лицензии истёк. Введите новый ключ активации.",
                plan = prefs.getLicensePlan(), expiresAt = prefs.getLicenseExpiresAt())
        }
        // Only a successful activation or heartbeat moves the lease expiry forward.
        if (prefs.getLicenseLeaseExpiresAt() <= now) {
            return State(activated = true, blocked = true,
                reason = "Нет связи с сервером более 4 дней. Подключите интернет для проверки лицензии.",
                plan = prefs.getLicensePlan(), expiresAt = prefs.getLicenseExpiresAt())
        }
        // toDays truncates, so 36 hours left gives 1 day.
        val days = TimeUnit.MILLISECONDS.toDays(prefs.getLicenseExpiresAt() - now).coerceAtLeast(0)
        return State(
            activated = true, blocked = false,
            plan = prefs.getLicensePlan(),
            expiresAt = prefs.getLicenseExpiresAt(),
            daysLeft = days
        )
    }

    /** Активировать лицензию ключом. */
    suspend fun activate(rawKey: String): State = withContext(Dispatchers.IO) {
        val key = rawKey.trim()
        // Throws IllegalArgumentException with this message before any network call or prefs
        // write.
        require(key.isNotBlank()) { "Введите ключ активации" }
        val fp = fingerprint()
        // A failure here propagates, so nothing is persisted.
        val result = api.activateLicense(key, fp)
        persist(key, result.lease, result.leaseExpiresAt, result.licenseId, result.plan, result.expiresAt)
        // Recomputed from the values persist just wrote.
        currentState()
    }

    /**
     * Онбординг нового руководителя: ключ + данные о компании + учётка владельца.
     */
    suspend fun activateOwner(
        rawKey: String, company: String,
        ownerLogin: String, ownerPassword: String, ownerFullName: String
    ): State = withContext(Dispatchers.IO) {
        val key = rawKey.trim()
        require(key.isNotBlank()) { "Введите ключ активации" }
        require(company.isNotBlank()) { "Введите название компании" }
        // Lengths are counted on the untrimmed strings.
        require(ownerLogin.length >= 3) { "Логин владельца — минимум 3 символа" }
        require(ownerPassword.length >= 8) { "Пароль владельца — минимум 8 символов" }
        require(ownerFullName.length >= 3) { "Введите ФИО владельца" }
        val fp = fingerprint()
        // On success, persists exactly as activate does.
        val result = api.onboardOwner(key, company, ownerLogin, ownerPassword, ownerFullName, fp)
        persist(key, result.lease, result.leaseExpiresAt, result.licenseId, result.plan, result.expiresAt)
        currentState()
    }

    /** Сохраняет данные подтверждённой активации и сразу пытается продлить lease. */
    private suspend fun persist(key: String, lease: String, leaseExpiresAt: Long,
                                licenseId: String, plan: String, expiresAt: Long) {
        prefs.setLicenseKey(key)
        prefs.setLicenseLease(lease)
        prefs.setLicenseLeaseExpiresAt(leaseExpiresAt)
        prefs.setLicenseId(licenseId)
        prefs.setLicensePlan(plan)
        prefs.setLicenseExpiresAt(expiresAt)
        // Anchors on the device clock here, while heartbeatLocked stores the server's time.
        prefs.setLicenseLastServerAt(System.currentTimeMillis())
        prefs.setLicenseLastElapsed(SystemClock.elapsedRealtime())
        // Lets isClockRolledBack tell whether the stored elapsedRealtime belongs to the current
        // boot.
        prefs.setLicenseBootCount(bootCount())
        // Сбой сети здесь не мешает активации: данные уже лежат в кэше.
        runCatching { heartbeatLocked() }
    }

    /**
     * Продлить lease, если с последней серверной проверки прошло 6 часов.
     * Сбои молча игнорируем — блокировка живёт дальше по [currentState].
     */
    suspend fun refresh(): State = withContext(Dispatchers.IO) {
        val local = currentState()
        // A blocked state is returned as is and no heartbeat is tried. forceHeartbeat contacts the
        // server regardless of state.
        if (!local.canUseApp) return@withContext local
        // Due when at least 6 hours have passed, e.g. last server contact at 00:00 and now at
        // 06:00.
        val due = System.currentTimeMillis() - prefs.getLicenseLastServerAt() >= HEARTBEAT_INTERVAL_MS
        if (due) runCatching { heartbeatLocked() }
        currentState()
    }

    /** Принудительная проверка лицензии на сервере. */
    suspend fun forceHeartbeat(): State = withContext(Dispatchers.IO) {
        if (prefs.getLicenseLease().isNullOrBlank()) return@withContext currentState()
        // Only these statuses clear the license. Any other failure falls through to the cached
        // state.
        runCatching { heartbeatLocked() }.onFailure { error ->
            if (error is CloudException && error.statusCode in listOf(401, 403, 404)) {
                prefs.clearLicense()
                // Positional arguments: activated = false, blocked = true.
                return@withContext State(false, true,
                    "Лицензия отозвана или истекла. Введите новый ключ.")
            }
        }
        currentState()
    }

    private suspend fun heartbeatLocked() {
        // Without a stored lease it returns and makes no call.
        val lease = prefs.getLicenseLease() ?: return
        val result = api.heartbeatLicense(lease, fingerprint())
        prefs.setLicenseLease(result.lease)
        prefs.setLicenseLeaseExpiresAt(result.leaseExpiresAt)
        prefs.setLicenseExpiresAt(result.expiresAt)
        // Stores server time as the anchor, so later rollback checks measure against the server
        // clock.
        prefs.setLicenseLastServerAt(result.serverTime)
        prefs.setLicenseLastElapsed(SystemClock.elapsedRealtime())
        prefs.setLicenseBootCount(bootCount())
    }

    /** Локальный отпечаток устройства: SHA-256(android_id|install_id|package). */
    fun fingerprint(): String {
        val existingInstallId = prefs.getLicenseInstallId()
        // Generated once and stored, so repeated fingerprints match while the stored ID remains.
        val installId = existingInstallId ?: UUID.randomUUID().toString().also { prefs.setLicenseInstallId(it) }
        // If the lookup throws or returns null, an empty string is used and only the install ID
        // and package vary.
        val androidId = runCatching { Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) }
            .getOrNull().orEmpty()
        val raw = "$androidId|$installId|${context.packageName}"
        val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
        // SHA-256 gives 32 bytes, which is 64 hex characters, so take(64) keeps them all.
        val value = digest.joinToString("") { "%02x".format(it) }.take(64)
        prefs.setLicenseFingerprint(value)
        return value
    }

    /**
     * Защита от перевода часов назад локально:
     * - текущее время меньше последнего серверного;
     * - в рамках одной загрузки elapsedRealtime уехал вперёд, а системное — назад.
     */
    private fun isClockRolledBack(now: Long): Boolean {
        val lastServerAt = prefs.getLicenseLastServerAt()
        if (lastServerAt <= 0L) return false
        // With lastServerAt at 12:00, a current time of 11:54 is more than 5 minutes behind and
        // counts as a rollback.
        if (now < lastServerAt - CLOCK_TOLERANCE_MS) return true
        val lastElapsed = prefs.getLicenseLastElapsed()
        val elapsedNow = SystemClock.elapsedRealtime()
        val rebooted = prefs.getLicenseBootCount() != bootCount()
        // Compares only within one boot, where elapsedRealtime grows steadily from the stored
        // anchor.
        if (!rebooted && lastElapsed > 0 && elapsedNow >= lastElapsed) {
            // Example: anchor at 12:00 with elapsed time up 2 hours gives an expected 14:00, so a
            // clock reading 13:50 is a rollback.
            val expected = lastServerAt + (elapsedNow - lastElapsed)
            if (now < expected - CLOCK_TOLERANCE_MS) return true
        }
        return false
    }

    /**
     * Returns -1 when the setting is missing or unreadable. If both the stored and current values
     * are -1, no reboot is assumed.
     */
    private fun bootCount(): Int = runCatching {
        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1)
    }.getOrDefault(-1)
}
