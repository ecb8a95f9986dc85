package com.melretor.cnccontrol.data.repo

import java.util.Random

/** Генерация ID записей. */
object Ids {
    private val rnd = Random()

    /** Большой ID: мс-таймстамп×1000 + случайный хвост. */
    fun recordId(): Long = System.currentTimeMillis() * 1000L + rnd.nextInt(1000)

    /** Следующий последовательный ID. */
    fun next(maxId: Long): Long = maxId + 1L
}
