/*
 * Collects one snapshot of model, network, battery, memory, storage, time zone and app identity
 * into DeviceInfo; each call queries the system services again.
 */
package com.cysavan.hileiaps.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.util.TimeZone

/**
 * Sizes are in bytes, batteryLevel is a percentage and batteryTemperature is in degrees Celsius.
 */
data class DeviceInfo(
    val model: String,
    val connectionType: String,
    val batteryLevel: Int,
    val memorySize: Long,
    val freeMemory: Long,
    val storageSize: Long,
    val freeStorage: Long,
    val batteryTemperature: Float,
    val timezone: String,
    val packageName: String,
    val applicationName: String,
    val appVersion: String
)

object DeviceUtils {
    /**
     * Reads this device's state for the device info report.
     */
    @JvmStatic
    fun getDevice(): DeviceInfo {
        val context = LeiaBoxUtils.getContext()
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        // Storage figures are for the data partition, not external storage.
        val storage = StatFs(Environment.getDataDirectory().path)
        // With a null receiver this only returns the last sticky battery intent and registers
        // nothing; a null result gives a temperature of 0.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // activeNetworkInfo is null when there is no active network, which is reported as none.
        val network = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // EXTRA_TEMPERATURE is in tenths of a degree, so 315 becomes 31.5f; a null versionName
        // becomes an empty string.
        return DeviceInfo(
            model = android.os.Build.MODEL,
            connectionType = network?.typeName ?: "none",
            batteryLevel = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
            memorySize = memory.totalMem,
            freeMemory = memory.availMem,
            storageSize = storage.totalBytes,
            freeStorage = storage.availableBytes,
            batteryTemperature = (battery?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10f,
            timezone = TimeZone.getDefault().id,
            packageName = context.packageName,
            applicationName = context.applicationInfo.loadLabel(context.packageManager).toString(),
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        )
    }
}
