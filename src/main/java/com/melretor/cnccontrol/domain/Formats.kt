package com.melretor.cnccontrol.domain

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Форматы дат, времени и норм для экранов. Время — в часовом поясе устройства.
 */
object Formats {
    private val ru = Locale.forLanguageTag("ru-RU")

    /** 14:05 */
    fun time(ms: Long): String = SimpleDateFormat("HH:mm", ru).format(Date(ms))

    /** 31.12.2024 */
    fun date(ms: Long): String = SimpleDateFormat("dd.MM.yyyy", ru).format(Date(ms))

    /** 31.12.2024 14:05 */
    fun dateTime(ms: Long): String = SimpleDateFormat("dd.MM.yyyy HH:mm", ru).format(Date(ms))

    /** Полночь дня, в который попадает [ms]. */
    fun startOfDay(ms: Long): Long = Calendar.getInstance().apply {
        timeInMillis = ms
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** Последняя миллисекунда дня (23:59:59.999). */
    fun endOfDay(dayStart: Long): Long = Calendar.getInstance().apply {
        timeInMillis = startOfDay(dayStart)
        add(Calendar.DAY_OF_YEAR, 1)
    }.timeInMillis - 1

    /** «1 ч 05 мин», «12 мин 30 с», «45 с». */
    fun duration(seconds: Long): String {
        val s = seconds.coerceAtLeast(0)
        val h = s / 3600
        val m = s % 3600 / 60
        val sec = s % 60
        return when {
            h > 0 -> String.format(ru, "%d ч %02d мин", h, m)
            m > 0 -> String.format(ru, "%d мин %02d с", m, sec)
            else -> "$sec с"
        }
    }

    /** Таймер работы: 01:02:03. */
    fun clock(seconds: Long): String {
        val s = seconds.coerceAtLeast(0)
        return String.format(ru, "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60)
    }

    /** Норма в минутах: 120 → «2 мин», 90 → «1,5 мин». */
    fun normMinutes(seconds: Int): String =
        if (seconds % 60 == 0) "${seconds / 60} мин"
        else String.format(ru, "%.1f мин", seconds / 60.0)

    /** Минуты текстом («12», «12.5» или «12,5») в секунды; null — не число или не больше нуля. */
    fun minutesToSeconds(text: String): Int? {
        val minutes = text.trim().replace(',', '.').toDoubleOrNull() ?: return null
        if (minutes.isNaN()) return null
        val seconds = (minutes * 60).roundToInt()
        return seconds.takeIf { it > 0 }
    }
}
