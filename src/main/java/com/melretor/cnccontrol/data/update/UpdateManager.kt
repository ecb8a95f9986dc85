package com.melretor.cnccontrol.data.update

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.melretor.cnccontrol.BuildConfig
import com.melretor.cnccontrol.data.remote.AndroidRelease
import com.melretor.cnccontrol.data.remote.CloudApi
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Обновление приложения с сервера: новая сборка, её скачивание с проверкой размера и SHA-256,
 * передача системному установщику.
 */
class UpdateManager(private val context: Context, private val api: CloudApi) {

    /** Сборка на сервере, если её versionCode новее установленной; иначе null. */
    suspend fun check(): AndroidRelease? =
        api.latestAndroidRelease()?.takeIf { it.versionCode > BuildConfig.VERSION_CODE }

    /** Скачивает APK в кэш и проверяет размер и SHA-256; при несовпадении бросает исключение. */
    suspend fun downloadAndVerify(release: AndroidRelease): File {
        val apk = File(context.cacheDir, "update.apk")
        api.downloadApk(release.url, apk)
        withContext(Dispatchers.IO) {
            if (apk.length() != release.size) {
                throw IllegalStateException("размер файла ${apk.length()} вместо ${release.size}")
            }
            val digest = MessageDigest.getInstance("SHA-256")
            apk.inputStream().use { input ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
            if (sha256 != release.sha256) throw IllegalStateException("контрольная сумма не совпала")
        }
        return apk
    }

    /** Открывает системный установщик; false, если установка из этого источника не разрешена. */
    fun install(apk: File): Boolean {
        if (!context.packageManager.canRequestPackageInstalls()) return false
        val uri = FileProvider.getUriForFile(context, "${BuildConfig.APPLICATION_ID}.fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
        return true
    }
}
