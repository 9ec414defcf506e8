package com.cysavan.hileiaps.manager.core

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.HiLeiaPSManager
import com.cysavan.hileiaps.manager.data.NetworkErrorMessage
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.event.CysavanEvent

object SDKUtils {
    @JvmStatic
    fun getProcessName(context: Context): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
                ?.firstOrNull { it.pid == Process.myPid() }?.processName
        }

    /**
     * Stops the tick, drops the engine callback and resets the SDK's state before uninstalling.
     */
    @JvmStatic
    fun unitSDK() {
        HiLeiaPS.instance.initSDKParams()
    }
}

/**
 * Error reports for the host: posted on CysavanEvent as a NetworkErrorMessage while the error-event
 * mode is on (Builder.errorEventMode), only logged otherwise.
 */
object ErrorEventManager {
    @JvmStatic
    fun sendNetworkTips(code: Int) {
        sendErrorMessage(code, "")
    }

    @JvmStatic
    fun sendErrorMessage(code: Int, message: String) {
        DebugUtils.logI("error event $code:$message", 1)
        if (HiLeiaPSManager.SDK_CONFIG.sendErrorEvent) {
            CysavanEvent.get().post(NetworkErrorMessage("", code, message))
        }
    }
}
