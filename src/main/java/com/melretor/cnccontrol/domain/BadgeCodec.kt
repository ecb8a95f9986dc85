/*
 * Turns a scanned badge string into a BadgeInfo with a kind and an ordered list of lookup
 * candidates. parse tries three formats in sequence: first a three-segment token whose middle
 * segment is URL-safe Base64 JSON, then a colon-separated prefixed form, and finally the raw text
 * as an UNKNOWN code. A token that fails to decode falls through to the later checks instead of
 * throwing.
 */
package com.melretor.cnccontrol.domain

import android.util.Base64
import org.json.JSONObject
import kotlin.text.Charsets

/**
 * Разбирает QR-пропуск (SEDQR1.Base64), формат MELRETOR:TYPE:CODE или простой код.
 */
object BadgeCodec {

    fun parse(rawInput: String): BadgeInfo {
        val raw = rawInput.trim()
        if (raw.isEmpty()) return BadgeInfo("", BadgeKind.UNKNOWN, emptyList(), null)

        if (raw.startsWith("SEDQR1.")) {
            parseServerToken(raw)?.let { return it }
        }

        if (raw.startsWith("MELRETOR:", ignoreCase = true)) {
            // For "MELRETOR:USER:42:x", parts[2] is "42" and extra segments are ignored; fewer
            // than three parts drops to the plain-code fallback.
            val parts = raw.split(':')
            if (parts.size >= 3) {
                val kind = when (parts[1].uppercase()) {
                    "USER" -> BadgeKind.USER
                    "MACHINE" -> BadgeKind.MACHINE
                    "PART" -> BadgeKind.PART
                    "TOOL", "PLATE" -> BadgeKind.TOOL
                    else -> BadgeKind.UNKNOWN
                }
                val code = parts[2].trim()
                return BadgeInfo(raw, kind, listOf(code, raw), code)
            }
        }

        return BadgeInfo(raw, BadgeKind.UNKNOWN, listOf(raw), raw)
    }

    private fun parseServerToken(raw: String): BadgeInfo? {
        val segments = raw.split('.')
        if (segments.size != 3) return null
        return try {
            val json = String(
                Base64.decode(segments[1], Base64.URL_SAFE or Base64.NO_PADDING),
                Charsets.UTF_8,
            )
            val payload = JSONObject(json)
            // Only "PLATE" maps to TOOL here, while the prefixed format also accepts "TOOL".
            val kind = when (payload.optString("type").uppercase()) {
                "USER" -> BadgeKind.USER
                "MACHINE" -> BadgeKind.MACHINE
                "PART" -> BadgeKind.PART
                "PLATE" -> BadgeKind.TOOL
                else -> BadgeKind.UNKNOWN
            }
            val slug = payload.optString("slug").takeIf { it.isNotBlank() }
            val code = payload.optString("code").takeIf { it.isNotBlank() }
            val candidates = buildList {
                if (code != null) add(code)
                if (slug != null) add(slug)
                add(raw)
            }
            // displayCode prefers code over slug; if both are blank it is null and raw is the only
            // candidate.
            BadgeInfo(raw, kind, candidates, code ?: slug)
        } catch (_: Exception) {
            null
        }
    }
}
