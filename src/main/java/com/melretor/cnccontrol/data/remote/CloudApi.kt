/*
 * Talks to the workshop's cloud backend over HTTPS for session login, snapshot and chat sync,
 * license activation and heartbeats, and downloading app updates. Most public calls switch to
 * Dispatchers.IO and end in executeWithFallback, which tries the configured base URL and then a
 * fixed list of alternates, and stores whichever one answered. Authorised calls first go through
 * ensureSession, which, under authMutex, reuses, refreshes or re-creates the access token kept in
 * AppPrefs. A 401 clears that session and triggers one retry. execute builds each request,
 * attaches bearer and license headers, and turns HTTP 401, 409 and other failures into separate
 * exception types.
 */
package com.melretor.cnccontrol.data.remote

import android.util.Log
import com.melretor.cnccontrol.data.prefs.AppPrefs
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Dns
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * HTTP-клиент облачного бэкенда. Токены хранятся в [AppPrefs] и при истечении
 * access-токена обновляются refresh-токеном.
 */
class CloudApi(private val prefs: AppPrefs) {

    /**
     * Content type for every POST body sent by execute.
     */
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /**
     * Хосты [NIP_IO_HOST] и [SSLIP_HOST] резолвятся сразу в IP сервера из настроек
     * ([AppPrefs.fallbackServerIp]), остальные — через системный DNS.
     */
    private val serverDns = object : Dns {
        // The URL keeps its host name and only address resolution changes, so each request still
        // names the original host. Matching is case-insensitive because the host is lower-cased
        // first. The IP is read from prefs on every lookup, so a changed setting applies to the
        // next new connection.
        override fun lookup(hostname: String): List<InetAddress> {
            val h = hostname.lowercase(Locale.US)
            if (h == NIP_IO_HOST || h == SSLIP_HOST) {
                return listOf(InetAddress.getByName(prefs.fallbackServerIp))
            }
            return Dns.SYSTEM.lookup(hostname)
        }
    }

    /**
     * One client is shared by all calls, so connections and the custom DNS are reused. The read
     * and write timeouts are longer than the connect timeout to allow for slow snapshot and APK
     * transfers.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .dns(serverDns)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .writeTimeout(40, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    // Mutex — чтобы параллельные запросы не стартовали логин одновременно.
    private val authMutex = Mutex()

    /**
     * Gates ensureSession: without cloud settings no request is attempted.
     */
    fun isConfigured(): Boolean = prefs.hasCloudConfig()

    /** Гарантирует валидную сессию: при необходимости логинится или обновляет токен. */
    suspend fun ensureSession(forceRefresh: Boolean = false) {
        // Fails before taking the lock, so an unconfigured app never waits on authMutex.
        if (!isConfigured()) throw CloudException("Облако не настроено")
        authMutex.withLock {
            val now = System.currentTimeMillis()
            // A token counts as valid only if it outlives now by more than 30 seconds. For
            // example, an expiry 20_000 ms away is treated as expired and renewed before the
            // request is sent.
            val valid = prefs.accessToken != null && prefs.tokenExpiresAt > now + 30_000
            if (forceRefresh || !valid) {
                // forceRefresh skips the refresh token and goes straight to login. Otherwise login
                // runs only when no refresh token exists or tryRefresh returns false. Both run
                // while the lock is held, so concurrent callers wait and then see the new token.
                if (forceRefresh || prefs.refreshToken == null || !tryRefresh()) {
                    login()
                }
            }
        }
    }

    /** Проверка подключения + учётки (логин). */
    suspend fun testConnection(): Boolean = withContext(Dispatchers.IO) {
        try {
            // Forcing a refresh always performs a full login, so this checks the stored
            // credentials and not just a cached token.
            ensureSession(forceRefresh = true)
            true
        } catch (e: Exception) {
            // Any failure, whether network, wrong credentials or bad JSON, is reported only as
            // false.
            false
        }
    }

    suspend fun fetchSnapshot(): RemoteSnapshot = withContext(Dispatchers.IO) {
        // Goes through authorizedRequest, so the session is ensured and a 401 is retried once.
        val body = authorizedRequest("/workshop/snapshot", "GET")
        val root = JSONObject(body)
        // Missing fields fall back: revision to 0, a blank updatedAt to null, and an absent
        // snapshot object to an empty JSONObject passed to SnapshotCodec.
        RemoteSnapshot(
            revision = root.optLong("revision", 0L),
            updatedAt = root.optString("updatedAt").takeIf { it.isNotBlank() },
            data = SnapshotCodec.decode(root.optJSONObject("snapshot") ?: JSONObject()),
        )
    }

    suspend fun pushSnapshot(baseRevision: Long, snapshot: JSONObject): Long =
        withContext(Dispatchers.IO) {
            val payload = JSONObject().apply {
                // The server compares base_revision with its own. A mismatch comes back as HTTP
                // 409, which execute turns into CloudConflictException carrying the server's
                // revision.
                put("base_revision", baseRevision)
                put("snapshot", snapshot)
            }.toString()
            val body = authorizedRequest("/workshop/snapshot", "POST", payload)
            // If the reply omits revision, the next revision is assumed. For example, baseRevision
            // 7 gives 8.
            JSONObject(body).optLong("revision", baseRevision + 1)
        }

    suspend fun fetchChat(afterId: Long = 0L): List<RemoteChatMessage> =
        withContext(Dispatchers.IO) {
            // afterId goes into the query string, so only messages newer than that server id are
            // requested. The default 0 asks for all of them.
            val body = authorizedRequest("/workshop/chat?after_id=$afterId", "GET")
            // A reply without a messages array yields an empty list instead of an error.
            val arr = JSONObject(body).optJSONArray("messages") ?: return@withContext emptyList()
            buildList {
                for (i in 0 until arr.length()) {
                    // Entries that are not JSON objects are skipped silently.
                    val o = arr.optJSONObject(i) ?: continue
                    add(
                        RemoteChatMessage(
                            serverId = o.optLong("id"),
                            sender = o.optString("sender"),
                            text = o.optString("text"),
                            createdAt = parseIsoToMillis(o.optString("createdAt")),
                        )
                    )
                }
            }
        }

    suspend fun sendChat(sender: String, text: String): RemoteChatMessage =
        withContext(Dispatchers.IO) {
            val body = authorizedRequest(
                path = "/workshop/chat",
                method = "POST",
                body = JSONObject().apply {
                    put("sender", sender)
                    put("text", text)
                }.toString(),
            )
            val o = JSONObject(body)
            RemoteChatMessage(
                serverId = o.optLong("id"),
                sender = o.optString("sender", sender),
                text = o.optString("text", text),
                createdAt = parseIsoToMillis(o.optString("createdAt")),
            )
        }

    /**
     * Активация лицензии на установке. Возвращает [LicenseActivation] с lease-токеном,
     * статусом, сроком и списком возможностей. Бросает [CloudException] при неудаче.
     * Запрос идёт без токена через [executeWithFallback].
     */
    suspend fun activateLicense(licenseKey: String, fingerprint: String): LicenseActivation =
        withContext(Dispatchers.IO) {
            val payload = JSONObject().apply {
                // The key is trimmed so that pasted whitespace does not make activation fail.
                put("license_key", licenseKey.trim())
                put("fingerprint", fingerprint)
                put("platform", "android")
            }.toString()
            // Sent without a bearer token. Because the path starts with /license/, execute also
            // leaves out the lease and fingerprint headers.
            val body = executeWithFallback("/license/activate", "POST", payload, token = null)
            val o = JSONObject(body)
            // Missing fields default as follows: strings to empty, max_devices to 0, features to
            // an empty list, offline_grace_days to 4, and blank dates to the current time.
            LicenseActivation(
                lease = o.optString("lease"),
                leaseExpiresAt = parseIsoToMillis(o.optString("lease_expires_at")),
                licenseId = o.optString("license_id"),
                tenant = o.optString("tenant"),
                plan = o.optString("plan"),
                status = o.optString("status"),
                expiresAt = parseIsoToMillis(o.optString("expires_at")),
                maxDevices = o.optInt("max_devices", 0),
                features = o.optJSONArray("features")?.let { arr ->
                    (0 until arr.length()).map { i -> arr.optString(i) }
                } ?: emptyList(),
                offlineGraceDays = o.optInt("offline_grace_days", 4),
            )
        }

    /**
     * Первичная настройка владельца: отправляет ключ лицензии и данные владельца
     * на /license/onboard и возвращает [LicenseActivation].
     */
    suspend fun onboardOwner(
        licenseKey: String,
        company: String,
        ownerLogin: String,
        ownerPassword: String,
        ownerFullName: String,
        fingerprint: String,
    ): LicenseActivation = withContext(Dispatchers.IO) {
        val payload = JSONObject().apply {
            put("license_key", licenseKey.trim())
            put("company", company.trim())
            put("owner_login", ownerLogin.trim())
            // The password is the only credential field that is not trimmed, so leading or
            // trailing spaces in it are kept.
            put("owner_password", ownerPassword)
            put("owner_full_name", ownerFullName.trim())
            put("fingerprint", fingerprint)
            put("platform", "android")
        }.toString()
        // Like activation, this is unauthenticated and uses the same endpoint fallback, so a
        // working alternate may be stored as cloudUrl.
        val body = executeWithFallback("/license/onboard", "POST", payload, token = null)
        val o = JSONObject(body)
        // Parsed exactly as in activateLicense, with the same defaults.
        LicenseActivation(
            lease = o.optString("lease"),
            leaseExpiresAt = parseIsoToMillis(o.optString("lease_expires_at")),
            licenseId = o.optString("license_id"),
            tenant = o.optString("tenant"),
            plan = o.optString("plan"),
            status = o.optString("status"),
            expiresAt = parseIsoToMillis(o.optString("expires_at")),
            maxDevices = o.optInt("max_devices", 0),
            features = o.optJSONArray("features")?.let { arr ->
                (0 until arr.length()).map { i -> arr.optString(i) }
            } ?: emptyList(),
            offlineGraceDays = o.optInt("offline_grace_days", 4),
        )
    }

    /**
     * Heartbeat лицензии: отправляет lease и отпечаток, возвращает обновлённое
     * состояние. Бросает [CloudException] при неудаче.
     */
    suspend fun heartbeatLicense(lease: String, fingerprint: String): LicenseHeartbeat =
        withContext(Dispatchers.IO) {
            val payload = JSONObject().apply {
                put("lease", lease)
                put("fingerprint", fingerprint)
            }.toString()
            // The lease is sent in the body. Because the path is under /license/, the X-License
            // headers are not added.
            val body = executeWithFallback("/license/heartbeat", "POST", payload, token = null)
            val o = JSONObject(body)
            LicenseHeartbeat(
                lease = o.optString("lease"),
                leaseExpiresAt = parseIsoToMillis(o.optString("lease_expires_at")),
                licenseId = o.optString("license_id"),
                status = o.optString("status"),
                expiresAt = parseIsoToMillis(o.optString("expires_at")),
                features = o.optJSONArray("features")?.let { arr ->
                    (0 until arr.length()).map { i -> arr.optString(i) }
                } ?: emptyList(),
                offlineGraceDays = o.optInt("offline_grace_days", 4),
                serverTime = parseIsoToMillis(o.optString("server_time")),
            )
        }

    /** Метаданные последней Android-сборки на бэкенде; null при любой ошибке. */
    suspend fun latestAndroidRelease(): AndroidRelease? = withContext(Dispatchers.IO) {
        // Every failure, including network errors and bad JSON, is swallowed and reported as null.
        try {
            val body = executeWithFallback(
                path = "/api/v1/client/android/latest",
                method = "GET",
                body = null,
                token = null,
            )
            val o = JSONObject(body)
            AndroidRelease(
                versionName = o.optString("versionName"),
                versionCode = o.optInt("versionCode", 0),
                size = o.optLong("size", 0L),
                url = o.optString("url", "/download/android"),
                sha256 = o.optString("sha256").lowercase(Locale.US),
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Скачивает APK с [relativePath] на сервере в [destination] через OkHttp,
     * перебирая известные endpoint'ы. Хеш файла здесь не проверяется.
     */
    suspend fun downloadApk(relativePath: String, destination: File) =
        withContext(Dispatchers.IO) {
            // Builds the same candidate list as executeWithFallback, but a working alternate is
            // not saved back to prefs.
            val primary = prefs.cloudUrl.trim().removeSuffix("/")
            val endpoints = buildList {
                if (primary.isNotBlank()) add(primary)
                if (primary != NIP_IO_URL) add(NIP_IO_URL)
                if (primary != SSLIP_URL) add(SSLIP_URL)
                if (primary != NIP_IO_ALT_URL) add(NIP_IO_ALT_URL)
                if (primary != SSLIP_ALT_URL) add(SSLIP_ALT_URL)
                if (primary != TUNNEL_URL) add(TUNNEL_URL)
            }.distinct()

            var lastError: Exception? = null
            for (endpoint in endpoints) {
                try {
                    // Sent without a bearer token or license headers.
                    val req = Request.Builder()
                        .url("$endpoint$relativePath")
                        .get()
                        .build()
                    client.newCall(req).execute().use { resp ->
                        if (!resp.isSuccessful) {
                            // Unlike executeWithFallback, any HTTP error, 4xx included, moves on
                            // to the next endpoint.
                            throw CloudException("HTTP ${resp.code}", resp.code)
                        }
                        val body = resp.body
                            ?: throw CloudException("Пустой ответ APK")
                        // Missing parent directories are created. Each attempt reopens destination
                        // from the start, so a later attempt overwrites what an earlier one wrote.
                        destination.parentFile?.mkdirs()
                        body.byteStream().use { input ->
                            destination.outputStream().use { output ->
                                input.copyTo(output)
                            }
                        }
                        // Returns from withContext on the first complete copy, which ends the
                        // loop.
                        return@withContext
                    }
                } catch (e: Exception) {
                    lastError = e
                }
            }
            // Reached only after every endpoint failed. The message carries the last error, or a
            // generic "no connection" text if there was none.
            throw CloudException(
                "Не удалось скачать APK: ${lastError?.message ?: "нет связи"}"
            )
        }

    // -------------------- внутреннее --------------------

    /** Авторизованный запрос с одним авто-повтором после 401. */
    private suspend fun authorizedRequest(path: String, method: String, body: String? = null): String {
        // Runs outside authMutex; ensureSession takes the lock itself, so there is no nested
        // locking here.
        ensureSession()
        return try {
            executeWithFallback(path, method, body, prefs.accessToken)
        } catch (e: AuthExpiredException) {
            // The rejected tokens are dropped before the forced login, so stale values are never
            // reused.
            prefs.clearCloudSession()
            ensureSession(forceRefresh = true)
            // The retry is not wrapped, so a second 401 propagates to the caller as
            // AuthExpiredException.
            executeWithFallback(path, method, body, prefs.accessToken)
        }
    }

    /**
     * Пробует запрос по всем известным endpoint'ам по очереди. Если сработал
     * не основной URL — он запоминается в cloudUrl. Ответ 4xx прерывает перебор.
     */
    private fun executeWithFallback(
        path: String,
        method: String,
        body: String?,
        token: String?,
    ): String {
        // Trailing slash and whitespace are removed so that appending path, which starts with "/",
        // gives a single slash.
        val primary = prefs.cloudUrl.trim().removeSuffix("/")
        val endpoints = buildList {
            if (primary.isNotBlank()) add(primary)
            if (primary != NIP_IO_URL) add(NIP_IO_URL)
            if (primary != SSLIP_URL) add(SSLIP_URL)
            if (primary != NIP_IO_ALT_URL) add(NIP_IO_ALT_URL)
            if (primary != SSLIP_ALT_URL) add(SSLIP_ALT_URL)
            if (primary != TUNNEL_URL) add(TUNNEL_URL)
        }.distinct()

        var lastError: Exception? = null
        for (endpoint in endpoints) {
            try {
                val result = execute(endpoint, path, method, body, token)
                // Если успех на вторичном endpoint — запоминаем его как primary,
                // чтобы следующий запрос шёл первым к рабочему.
                if (endpoint != primary) {
                    // Because a blank primary never equals an endpoint, the first success in that
                    // case is always stored.
                    prefs.cloudUrl = endpoint
                    Log.i("CloudApi", "using fallback endpoint: $endpoint")
                }
                return result
            } catch (e: AuthExpiredException) {
                // A 401 is not a connectivity problem, so it stops the loop and goes to
                // authorizedRequest or login.
                throw e
            } catch (e: CloudException) {
                lastError = e
                Log.w("CloudApi", "endpoint $endpoint failed: ${e.message}")
                // 4xx — ответ сервера, а не сетевой сбой: перебор прекращается.
                if (e.statusCode in 400..499) throw e
            }
        }
        // Only CloudException failures are recorded. Anything else thrown by execute, such as
        // IllegalArgumentException for an unknown method, leaves the loop immediately.
        val rawDetail = lastError?.message?.takeIf { it.isNotBlank() }
        Log.e(
            "CloudApi",
            "all endpoints failed: ${lastError?.javaClass?.simpleName}: $rawDetail",
        )
        val text = buildString {
            append("Нет связи с облаком. Проверьте мобильный интернет или VPN")
            if (rawDetail != null) append(" (").append(rawDetail).append(")")
        }
        // Сохраняем statusCode последней ошибки (или 0).
        val code = (lastError as? CloudException)?.statusCode ?: 0
        // Callers can still branch on the HTTP code of the last failure, for example a 5xx from
        // the final endpoint.
        throw CloudException(text, code)
    }

    private fun execute(
        baseUrl: String,
        path: String,
        method: String,
        body: String?,
        token: String?,
    ): String {
        val request = Request.Builder()
            .url("$baseUrl$path")
            .header("Accept", "application/json")
            .apply {
                // A null token, as used for auth and license calls, simply omits the Authorization
                // header.
                if (token != null) header("Authorization", "Bearer $token")
            }
            .apply {
                // Заголовки лицензии не отправляются на /license/* и /auth/*.
                if (!path.startsWith("/license/") && !path.startsWith("/auth/")) {
                    // Blank lease or fingerprint values are treated like null and not sent.
                    prefs.licenseLease?.takeIf { it.isNotBlank() }?.let {
                        header("X-License-Lease", it)
                    }
                    prefs.licenseFingerprint?.takeIf { it.isNotBlank() }?.let {
                        header("X-License-Fingerprint", it)
                    }
                }
            }
        when (method) {
            "POST" -> request.post((body ?: "{}").toRequestBody(jsonMedia))
            "GET" -> request.get()
            else -> throw IllegalArgumentException("method $method")
        }
        val response = try {
            client.newCall(request.build()).execute()
        } catch (e: IOException) {
            Log.e("CloudApi", "network $method $baseUrl$path failed: ${e.javaClass.simpleName}: ${e.message}", e)
            throw CloudException(
                "Нет связи с облаком: ${e.message}"
            )
        }
        return response.use {
            val code = response.code
            // The body is read in full before the status checks so that error details can be
            // parsed from it. A missing body becomes an empty string.
            val responseBody = response.body?.string().orEmpty()
            when {
                // 401 and 409 are checked before isSuccessful, so they never become a generic
                // CloudException.
                code == 401 -> throw AuthExpiredException()
                code == 409 -> {
                    // Номер ревизии облака берётся из поля detail ответа.
                    val cloudRevision = runCatching {
                        // A non-JSON body makes runCatching yield null, and the revision then
                        // defaults to 0.
                        JSONObject(responseBody).optString("detail")
                    }.getOrNull()
                        ?.let { detail ->
                            Regex("""revision=(\d+)""").find(detail)
                                ?.groupValues
                                ?.getOrNull(1)
                                ?.toLongOrNull()
                        }
                        ?: 0L
                    // For example, a detail containing "revision=42" raises the conflict with 42.
                    throw CloudConflictException(cloudRevision)
                }
                !response.isSuccessful -> {
                    val detail = runCatching {
                        // The server's detail text, when present and non-blank, is appended to the
                        // message shown to the user.
                        JSONObject(responseBody).optString("detail")
                    }.getOrNull()
                    // Логируем detail ответа для диагностики.
                    Log.w(
                        "CloudApi",
                        "HTTP $code for $baseUrl$path: ${detail.orEmpty()}",
                    )
                    throw CloudException(
                        "Облако вернуло HTTP $code" + (detail?.takeIf { it.isNotBlank() }?.let { ": $it" }.orEmpty()),
                        statusCode = code,
                    )
                }
            }
            responseBody
        }
    }

    /**
     * Private and not a CloudException, so it passes through the CloudException catch in
     * executeWithFallback and is caught only inside this class.
     */
    private class AuthExpiredException : Exception("Требуется повторная авторизация")

    /**
     * Credentials come from prefs on every call, so changes in settings take effect on the next
     * login.
     */
    private suspend fun login() {
        val payload = JSONObject().apply {
            put("login", prefs.cloudLogin)
            put("password", prefs.cloudPassword)
        }.toString()
        val body = try {
            executeWithFallback("/auth/login", "POST", payload, null)
        } catch (e: AuthExpiredException) {
            // On the login endpoint a 401 means bad credentials and not an expired session, so it
            // is turned into a CloudException with code 401.
            throw CloudException("Неверный логин или пароль сервисной учётной записи Cloud.ru", 401)
        }
        storeTokens(body)
    }

    private suspend fun tryRefresh(): Boolean {
        // Without a refresh token there is nothing to try, and ensureSession falls through to
        // login.
        val refresh = prefs.refreshToken ?: return false
        return try {
            val payload = JSONObject().put("refresh_token", refresh).toString()
            val body = executeWithFallback("/auth/refresh", "POST", payload, null)
            storeTokens(body)
            true
        } catch (e: Exception) {
            // Any refresh failure clears the session, so the following login starts from empty
            // tokens.
            prefs.clearCloudSession()
            false
        }
    }

    private fun storeTokens(body: String) {
        val root = JSONObject(body)
        // A reply without a usable access_token fails here, before any pref is written, so the old
        // tokens stay untouched.
        val accessToken = root.optString("access_token").takeIf { it.isNotBlank() }
            ?: throw CloudException("Нет access_token")
        val expiresIn = root.optLong("expires_in", 900L)
        prefs.accessToken = accessToken
        // A blank refresh_token is stored as null, so the next expiry leads to a full login
        // instead of a refresh.
        prefs.refreshToken = root.optString("refresh_token").takeIf { it.isNotBlank() }
        // expires_in is in seconds and defaults to 900. For example, 3600 sets the expiry
        // 3_600_000 ms from now.
        prefs.tokenExpiresAt = System.currentTimeMillis() + expiresIn * 1000
    }

    companion object {
        /**
         * Same value as NIP_IO_URL.
         */
        const val DEFAULT_URL = "https://nip.cloud.example"

        // IP сервера по умолчанию для AppPrefs.fallbackServerIp, куда serverDns резолвит NIP_IO_HOST и SSLIP_HOST.
        const val SERVER_IP = "203.0.113.10"

        // Резервные endpoint'ы, которые executeWithFallback перебирает по очереди.
        const val TUNNEL_URL = "https://tunnel.cloud.example"
        const val NIP_IO_URL = "https://nip.cloud.example"
        const val SSLIP_URL = "https://sslip.cloud.example"

        /** Те же хосты на альтернативном порту 8443. */
        const val NIP_IO_ALT_URL = "https://nip.cloud.example:8443"
        /**
         * Host names that serverDns compares against the lower-cased lookup name.
         */
        const val NIP_IO_HOST = "nip.cloud.example"
        const val SSLIP_ALT_URL = "https://sslip.cloud.example:8443"
        const val SSLIP_HOST = "sslip.cloud.example"

        /**
         * Парсит ISO-8601 строку с бэкенда (`yyyy-MM-ddTHH:mm:ss` с offset или без,
         * включая суффикс `Z`) в UTC-millis. Строка без offset трактуется как UTC.
         *
         * Не выбрасывает исключение — при пустой строке или любой проблеме
         * возвращает [System.currentTimeMillis].
         */
        fun parseIsoToMillis(raw: String): Long {
            // An empty value and any parse failure both give the current time, so callers always
            // get a usable number.
            if (raw.isBlank()) return System.currentTimeMillis()
            return try {
                // "Z" is rewritten to an explicit zero offset, so that case takes the offset
                // branch with no shift.
                val cleaned = raw.trim().replace("Z", "+00:00")
                // Only the first 19 characters, the date and time to the second, are parsed.
                // Fractional seconds are dropped because they sit in the remainder before the
                // offset.
                val base = if (cleaned.length >= 19) cleaned.substring(0, 19) else cleaned
                val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }
                val local = fmt.parse(base) ?: return System.currentTimeMillis()
                var millis = local.time
                // Если в raw остался offset +HH:MM / -HH:MM — вычитаем его из UTC.
                if (cleaned.length > 19) {
                    // The remainder may hold fractional seconds before the offset, for example
                    // ".123+03:00". Only the sign character and the digits after it are used.
                    val tz = cleaned.substring(19)
                    val sign = when {
                        tz.contains('+') -> 1
                        tz.contains('-') -> -1
                        else -> 0
                    }
                    if (sign != 0) {
                        // For a minus offset the first argument finds no '+', so the default,
                        // which is the text after '-', is used.
                        val tzBody = tz.substringAfter('+', tz.substringAfter('-'))
                        val hh = tzBody.substringBefore(':').toIntOrNull() ?: 0
                        val mm = tzBody.substringAfter(':', "0").take(2).toIntOrNull() ?: 0
                        // An offset of +03:00 subtracts 10_800_000 ms. An offset of -05:30 has
                        // sign -1 and adds 19_800_000 ms, which converts local time to UTC.
                        millis -= sign * (hh * 3_600_000L + mm * 60_000L)
                    }
                }
                millis
            } catch (e: Exception) {
                System.currentTimeMillis()
            }
        }
    }
}
