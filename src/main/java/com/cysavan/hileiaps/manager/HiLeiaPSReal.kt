/*
 * install hands the application to LeiaBoxUtils, the engine and AppManager's lifecycle callbacks,
 * sets HiLeiaPS's server address and starts Sentry when a DSN is set, then marks the SDK
 * installed. isInit reads that mark, and uninit undoes the callbacks, the application reference
 * and the mark.
 */
package com.cysavan.hileiaps.manager

import android.app.Application
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.hileia.common.enginer.LeiaBoxEngine
import io.sentry.Sentry

/**
 * Installs the SDK in the application: context, engine, server address, activity tracking and Sentry.
 */
object HiLeiaPSReal {
    @JvmField
    var APPLICATION: Application? = null
    private var initialized = false

    fun install(
        app: Application,
        serverIp: String,
        serverPort: String,
        hileiaPort: String,
        protocol: String,
        appKey: String,
        secret: String
    ) {
        APPLICATION = app
        LeiaBoxUtils.context = app
        LeiaBoxEngine.getInstance().init(app, appKey, secret)
        // Only the exact string "https" turns on the secure flag; "HTTPS" or any other value
        // counts as plain.
        HiLeiaPS.instance.setServerAddress(serverIp, serverPort, protocol == "https", hileiaPort)
        // Unregistering first keeps a second install from registering AppManager twice.
        app.unregisterActivityLifecycleCallbacks(AppManager.getAppManager())
        app.registerActivityLifecycleCallbacks(AppManager.getAppManager())
        val dsn = HiLeiaPSManager.SDK_CONFIG.sentryDSN
        if (!ExtUtils.isNullString(dsn)) {
            Sentry.init { options -> options.dsn = dsn }
        }
        initialized = true
    }

    fun isInit(): Boolean = initialized

    fun uninit() {
        APPLICATION?.unregisterActivityLifecycleCallbacks(AppManager.getAppManager())
        APPLICATION = null
        initialized = false
    }
}
