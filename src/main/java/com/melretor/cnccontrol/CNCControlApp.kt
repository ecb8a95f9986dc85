package com.melretor.cnccontrol

import android.app.Application

import com.melretor.cnccontrol.di.ServiceLocator

/** Initializes and starts the [ServiceLocator] when the process starts. */
class CNCControlApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs once per process, before any activity, so every screen can rely on the locator
        // being initialized and started.
        ServiceLocator.init(this).start()
    }
}
