/*
 * Keeps the app's settings in one private SharedPreferences file: the cloud address and
 * credentials, the cloud session tokens and sync markers, the administrator PIN, chat choices and
 * a cached licence. Every property and method reads its key afresh from the shared instance and
 * writes through its own editor with apply(), so the next read sees a new value at once while the
 * disk write happens later. A missing key falls back to a BuildConfig default, a fixed constant,
 * or 0, -1, false or null. The two clear methods each remove a group of keys in one edit.
 */
package com.melretor.cnccontrol.data.prefs

import android.content.Context
import android.os.Build
import com.melretor.cnccontrol.BuildConfig
import com.melretor.cnccontrol.data.remote.CloudApi

/**
 * Настройки приложения в SharedPreferences: облако и его сессия, PIN администратора,
 * чат и кэш лицензии.
 */
class AppPrefs(context: Context) {

    /**
     * The single preferences instance behind every member; MODE_PRIVATE keeps the file to this
     * app.
     */
    private val sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    // ── Облако ───────────────────────────────────────────────────────────────
    var cloudUrl: String
        get() = sp.getString(KEY_CLOUD_URL, null) ?: BuildConfig.CLOUD_URL
        set(value) = sp.edit().putString(KEY_CLOUD_URL, value).apply()

    /**
     * The BuildConfig default applies only while the key is absent: a stored empty string is
     * returned as is, and hasCloudConfig then reports false.
     */
    var cloudLogin: String
        get() = sp.getString(KEY_CLOUD_LOGIN, null) ?: BuildConfig.CLOUD_LOGIN
        set(value) = sp.edit().putString(KEY_CLOUD_LOGIN, value).apply()

    /**
     * No member removes this key, so once a password has been set the BuildConfig value no longer
     * shows through.
     */
    var cloudPassword: String
        get() = sp.getString(KEY_CLOUD_PASSWORD, null) ?: BuildConfig.CLOUD_PASSWORD
        set(value) = sp.edit().putString(KEY_CLOUD_PASSWORD, value).apply()

    /** Синхронизация выключена, пока администратор её не включит. */
    var cloudEnabled: Boolean
        get() = sp.getBoolean(KEY_CLOUD_ENABLED, false)
        set(value) = sp.edit().putBoolean(KEY_CLOUD_ENABLED, value).apply()

    /** Облако пригодно, когда синхронизация включена и заданы адрес, логин и пароль. */
    fun hasCloudConfig(): Boolean =
        cloudEnabled && cloudUrl.isNotBlank() && cloudLogin.isNotBlank() && cloudPassword.isNotBlank()

    /** IP, в который CloudApi резолвит резервные хосты; тесты и запуски ставят 127.0.0.1. */
    val fallbackServerIp: String
        get() = sp.getString(KEY_FALLBACK_SERVER_IP, null) ?: CloudApi.SERVER_IP

    /**
     * Assigning null removes the key, because SharedPreferences treats a null string that way, and
     * the next read gives null again.
     */
    var accessToken: String?
        get() = sp.getString(KEY_ACCESS_TOKEN, null)
        set(value) = sp.edit().putString(KEY_ACCESS_TOKEN, value).apply()

    var refreshToken: String?
        get() = sp.getString(KEY_REFRESH_TOKEN, null)
        set(value) = sp.edit().putString(KEY_REFRESH_TOKEN, value).apply()

    /** Срок access-токена, epoch ms. */
    var tokenExpiresAt: Long
        get() = sp.getLong(KEY_TOKEN_EXPIRES_AT, 0L)
        set(value) = sp.edit().putLong(KEY_TOKEN_EXPIRES_AT, value).apply()

    /** Сбрасывает только сессию; адрес, логин и пароль остаются. */
    fun clearCloudSession() {
        // One editor removes all three keys together, so afterwards both tokens read null and the
        // expiry reads 0.
        sp.edit().remove(KEY_ACCESS_TOKEN).remove(KEY_REFRESH_TOKEN).remove(KEY_TOKEN_EXPIRES_AT).apply()
    }

    /**
     * 0 means no sync time has been stored yet.
     */
    var lastSyncAt: Long
        get() = sp.getLong(KEY_LAST_SYNC_AT, 0L)
        set(value) = sp.edit().putLong(KEY_LAST_SYNC_AT, value).apply()

    /**
     * 0 until a revision is stored.
     */
    var cloudRevision: Long
        get() = sp.getLong(KEY_CLOUD_REVISION, 0L)
        set(value) = sp.edit().putLong(KEY_CLOUD_REVISION, value).apply()

    // ── Устройство и поддержка ───────────────────────────────────────────────
    val deviceName: String get() = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    /**
     * Comes from a constant, not from the file, so it cannot be changed at run time.
     */
    val supportEmail: String get() = SUPPORT_EMAIL

    // ── Вход ─────────────────────────────────────────────────────────────────
    var firstLaunchCompleted: Boolean
        get() = sp.getBoolean(KEY_FIRST_LAUNCH_COMPLETED, false)
        set(value) = sp.edit().putBoolean(KEY_FIRST_LAUNCH_COMPLETED, value).apply()

    /** PIN администратора; по умолчанию 1234. */
    var adminPin: String
        get() = sp.getString(KEY_ADMIN_PIN, null) ?: DEFAULT_ADMIN_PIN
        /**
         * The JVM setter is renamed because its default name, setAdminPin(String), would clash
         * with the explicit method below.
         */
        @JvmName("putAdminPin") set(value) = sp.edit().putString(KEY_ADMIN_PIN, value).apply()

    /**
     * Delegates to the property setter; the PIN is stored as given, without checks on its length
     * or on blanks.
     */
    fun setAdminPin(pin: String) {
        adminPin = pin
    }

    /**
     * The comparison is exact and case-sensitive, with no trimming, so a PIN typed with a trailing
     * space does not match.
     */
    fun verifyAdminPin(pin: String): Boolean = pin == adminPin

    // ── Чат ──────────────────────────────────────────────────────────────────
    var chatRulesAccepted: Boolean
        get() = sp.getBoolean(KEY_CHAT_RULES_ACCEPTED, false)
        set(value) = sp.edit().putBoolean(KEY_CHAT_RULES_ACCEPTED, value).apply()

    /**
     * The set returned by getStringSet must not be modified, so it is copied; with no stored set
     * the result is empty.
     */
    fun blockedSenders(): Set<String> = sp.getStringSet(KEY_BLOCKED_SENDERS, null)?.toSet() ?: emptySet()

    fun blockSender(sender: String) {
        // Writes a new set instead of changing the stored one; adding a sender already present
        // leaves the set unchanged, and the name keeps its case.
        sp.edit().putStringSet(KEY_BLOCKED_SENDERS, blockedSenders() + sender).apply()
    }

    fun unblockSender(sender: String) {
        // Removal ignores case while blocking is exact: with "abc" and "ABC" both blocked,
        // unblockSender("Abc") removes both.
        sp.edit().putStringSet(KEY_BLOCKED_SENDERS, blockedSenders().filterNot { it.equals(sender, ignoreCase = true) }.toSet()).apply()
    }

    // ── Лицензия ─────────────────────────────────────────────────────────────
    /** То же значение, что [getLicenseLease]; для заголовка X-License-Lease. */
    val licenseLease: String?
        @JvmName("licenseLeaseHeader") get() = getLicenseLease()

    /** Отпечаток, записанный [setLicenseFingerprint]; для заголовка X-License-Fingerprint. */
    val licenseFingerprint: String?
        get() = sp.getString(KEY_LICENSE_FINGERPRINT, null)

    fun getLicenseLease(): String? = sp.getString(KEY_LICENSE_LEASE, null)
    fun setLicenseLease(value: String) = sp.edit().putString(KEY_LICENSE_LEASE, value).apply()

    /**
     * 0 when no lease expiry is stored; clearLicense resets it to this.
     */
    fun getLicenseLeaseExpiresAt(): Long = sp.getLong(KEY_LICENSE_LEASE_EXPIRES_AT, 0L)
    fun setLicenseLeaseExpiresAt(value: Long) = sp.edit().putLong(KEY_LICENSE_LEASE_EXPIRES_AT, value).apply()

    fun getLicenseExpiresAt(): Long = sp.getLong(KEY_LICENSE_EXPIRES_AT, 0L)
    fun setLicenseExpiresAt(value: Long) = sp.edit().putLong(KEY_LICENSE_EXPIRES_AT, value).apply()

    fun getLicensePlan(): String? = sp.getString(KEY_LICENSE_PLAN, null)
    fun setLicensePlan(value: String) = sp.edit().putString(KEY_LICENSE_PLAN, value).apply()

    /**
     * Write-only here: no member reads this key back, and clearLicense removes it.
     */
    fun setLicenseKey(value: String) = sp.edit().putString(KEY_LICENSE_KEY, value).apply()

    /**
     * Like the licence key, this value is only written and cleared here.
     */
    fun setLicenseId(value: String) = sp.edit().putString(KEY_LICENSE_ID, value).apply()

    fun getLicenseLastServerAt(): Long = sp.getLong(KEY_LICENSE_LAST_SERVER_AT, 0L)
    fun setLicenseLastServerAt(value: Long) = sp.edit().putLong(KEY_LICENSE_LAST_SERVER_AT, value).apply()

    fun getLicenseLastElapsed(): Long = sp.getLong(KEY_LICENSE_LAST_ELAPSED, 0L)
    fun setLicenseLastElapsed(value: Long) = sp.edit().putLong(KEY_LICENSE_LAST_ELAPSED, value).apply()

    /** -1 — счётчик загрузок неизвестен. */
    fun getLicenseBootCount(): Int = sp.getInt(KEY_LICENSE_BOOT_COUNT, -1)
    fun setLicenseBootCount(value: Int) = sp.edit().putInt(KEY_LICENSE_BOOT_COUNT, value).apply()

    fun getLicenseInstallId(): String? = sp.getString(KEY_LICENSE_INSTALL_ID, null)
    fun setLicenseInstallId(value: String) = sp.edit().putString(KEY_LICENSE_INSTALL_ID, value).apply()

    /**
     * Read back through the licenseFingerprint property; there is no getter method.
     */
    fun setLicenseFingerprint(value: String) = sp.edit().putString(KEY_LICENSE_FINGERPRINT, value).apply()

    /** Стирает кэш лицензии; install id остаётся, чтобы отпечаток установки не менялся. */
    fun clearLicense() {
        // One editor applies all ten removals at once; the install id key is not among them.
        sp.edit()
            .remove(KEY_LICENSE_KEY)
            .remove(KEY_LICENSE_LEASE)
            .remove(KEY_LICENSE_LEASE_EXPIRES_AT)
            .remove(KEY_LICENSE_ID)
            .remove(KEY_LICENSE_PLAN)
            .remove(KEY_LICENSE_EXPIRES_AT)
            .remove(KEY_LICENSE_LAST_SERVER_AT)
            .remove(KEY_LICENSE_LAST_ELAPSED)
            .remove(KEY_LICENSE_BOOT_COUNT)
            .remove(KEY_LICENSE_FINGERPRINT)
            .apply()
    }

    /**
     * The key strings are the names stored in the file, so renaming one leaves the values saved
     * under the old name unread.
     */
    companion object {
        /**
         * Public so that code outside this class can open the same file, as the test harness does
         * to preset the fallback IP.
         */
        const val FILE_NAME = "cnc_control_prefs"
        const val KEY_FALLBACK_SERVER_IP = "fallback_server_ip"

        private const val DEFAULT_ADMIN_PIN = "1234"
        private const val SUPPORT_EMAIL = "support@cnc-cloud.example"

        private const val KEY_CLOUD_URL = "cloud_url"
        private const val KEY_CLOUD_LOGIN = "cloud_login"
        private const val KEY_CLOUD_PASSWORD = "cloud_password"
        private const val KEY_CLOUD_ENABLED = "cloud_enabled"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_REFRESH_TOKEN = "refresh_token"
        private const val KEY_TOKEN_EXPIRES_AT = "token_expires_at"
        private const val KEY_LAST_SYNC_AT = "last_sync_at"
        private const val KEY_CLOUD_REVISION = "cloud_revision"
        private const val KEY_FIRST_LAUNCH_COMPLETED = "first_launch_completed"
        private const val KEY_ADMIN_PIN = "admin_pin"
        private const val KEY_CHAT_RULES_ACCEPTED = "chat_rules_accepted"
        private const val KEY_BLOCKED_SENDERS = "blocked_senders"
        private const val KEY_LICENSE_KEY = "license_key"
        private const val KEY_LICENSE_LEASE = "license_lease"
        private const val KEY_LICENSE_LEASE_EXPIRES_AT = "license_lease_expires_at"
        private const val KEY_LICENSE_ID = "license_id"
        private const val KEY_LICENSE_PLAN = "license_plan"
        private const val KEY_LICENSE_EXPIRES_AT = "license_expires_at"
        private const val KEY_LICENSE_LAST_SERVER_AT = "license_last_server_at"
        private const val KEY_LICENSE_LAST_ELAPSED = "license_last_elapsed"
        private const val KEY_LICENSE_BOOT_COUNT = "license_boot_count"
        private const val KEY_LICENSE_INSTALL_ID = "license_install_id"
        private const val KEY_LICENSE_FINGERPRINT = "license_fingerprint"
    }
}
