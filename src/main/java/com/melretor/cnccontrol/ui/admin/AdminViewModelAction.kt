/*
 * Runs an admin action, posts a success or error text to _message, then refreshes the summary in
 * every case.
 */
package com.melretor.cnccontrol.ui.admin

import com.melretor.cnccontrol.data.repo.ValidationException
import kotlinx.coroutines.CancellationException

internal suspend fun AdminViewModel.runAction(
        block: suspend () -> Unit,
        successMessage: String? = null) {
    try {
        block()
        successMessage?.let { _message.value = it }
    } catch (e: CancellationException) {
        throw e
    } catch (e: ValidationException) {
        _message.value =
                e.message ?: "Проверьте введённые данные"
    } catch (e: Exception) {
        _message.value =
                e.message ?: "Не удалось выполнить действие"
    } finally {
        refreshSummary()
    }
}
