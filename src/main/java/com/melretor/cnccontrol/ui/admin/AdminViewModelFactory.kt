/*
 * Builds AdminViewModel for ViewModelProvider, taking its four dependencies from ServiceLocator.
 */
package com.melretor.cnccontrol.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melretor.cnccontrol.di.ServiceLocator

/** Фабрика AdminViewModel с зависимостями из ServiceLocator. */
class AdminViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts only AdminViewModel or one of its supertypes, which makes the unchecked cast to
        // T below succeed.
        require(modelClass.isAssignableFrom(AdminViewModel::class.java)) {
            "Неизвестный класс ViewModel: ${modelClass.name}"
        }
        val services = ServiceLocator.get()
        return AdminViewModel(services.directory, services.session, services.sync, services.prefs) as T
    }
}
