/*
 * Hashes and checks passwords: hash draws a fresh random salt and derives a key with PBKDF2, and
 * verify derives the key again with the stored salt and compares the byte arrays.
 */
package com.melretor.cnccontrol.domain

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Соль+хеш пароля: PBKDF2-HMAC-SHA256, 10 000 итераций, 16 байт соли и 32 байта ключа,
 * оба в нижнем hex.
 */
object PasswordHasher {
    private const val ITERATIONS = 10_000
    private const val SALT_BYTES = 16
    private const val KEY_BITS = 256

    /** Возвращает пару (соль, хеш). */
    fun hash(password: String): Pair<String, String> {
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        return salt.toHex() to derive(password, salt).toHex()
    }

    /** Нет соли или хеша — пароль не подходит. */
    fun verify(password: String, salt: String?, hash: String?): Boolean {
        if (salt.isNullOrBlank() || hash.isNullOrBlank()) return false
        return runCatching {
            // Malformed hex, such as a non-hex character, throws inside runCatching and yields
            // false; isEqual also returns false when the lengths differ.
            MessageDigest.isEqual(derive(password, salt.hexToBytes()), hash.hexToBytes())
        }.getOrDefault(false)
    }

    private fun derive(password: String, salt: ByteArray): ByteArray {
        val spec = PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS)
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
    }

    /**
     * Negative bytes are formatted as unsigned values, so -1 becomes "ff" and each byte gives
     * exactly two characters.
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun String.hexToBytes(): ByteArray =
        chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
