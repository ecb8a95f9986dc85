package com.melretor.cnccontrol.data.repo

/** Ошибка проверки введённых данных; текст показывается пользователю. */
class ValidationException(message: String) : Exception(message)
