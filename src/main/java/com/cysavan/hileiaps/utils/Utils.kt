/*
 * Small helpers: level-gated logging, manufacturer checks, a Disposable extension, comma joining
 * and a battery optimization request.
 */
package com.cysavan.hileiaps.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import com.cysavan.hileiaps.manager.HiLeiaPSManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object DebugUtils {
    /**
     * Level 0 lines are written in debug mode only; higher levels always.
     */
    @JvmStatic
    @JvmOverloads
    fun logI(msg: String, level: Int = 0) {
        // The debug flag is read from HiLeiaPSManager.SDK_CONFIG on every call, so changing it
        // takes effect at once.
        if (level > 0 || HiLeiaPSManager.SDK_CONFIG.debugModel) {
            Log.i(HiLeiaPSManager.TAG, msg)
        }
    }
}

object ExtUtils {
    @JvmStatic
    fun isNullString(value: String?): Boolean = value.isNullOrEmpty()

    /**
     * Each manufacturer check is a case-insensitive substring match, so HIAR also matches.
     */
    @JvmStatic
    fun isHiARGlasses(): Boolean = Build.MANUFACTURER.contains("HiAR", true)

    @JvmStatic
    fun isRealWear(): Boolean = Build.MANUFACTURER.contains("RealWear", true)

    @JvmStatic
    fun isArgooz(): Boolean = Build.MANUFACTURER.contains("Argooz", true)

    fun Disposable.addTo(compositeDisposable: CompositeDisposable) {
        compositeDisposable.add(this)
    }
}

/**
 * Gives the comma-separated form that ApiService.addMember takes for members; an empty list gives
 * an empty string.
 */
object StringUtils {
    @JvmStatic
    fun connectString(list: List<String>): String = list.joinToString(",")
}

object ActivityExt {
    /**
     * Asks the user to leave the app out of battery optimization, unless it already is.
     */
    @SuppressLint("BatteryLife")
    @JvmStatic
    fun addDozeWhite(activity: Activity) {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Only when the app is not already exempt, so repeat calls do not reopen the system
        // prompt.
        if (!powerManager.isIgnoringBatteryOptimizations(activity.packageName)) {
            activity.startActivity(
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${activity.packageName}"))
            )
        }
    }
}
