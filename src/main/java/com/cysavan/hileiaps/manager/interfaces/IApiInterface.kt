/*
 * Besides the life-cycle methods, calls are placed with callCreate or joinConference and ended
 * with endCall. Their results come back through success and failure callbacks rather than return
 * values. The set and open methods change single settings.
 */
package com.cysavan.hileiaps.manager.interfaces

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.navigation.NavigatorEngine
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConfigurationResponse
import com.cysavan.mediaengine.FrameDataCallback
import com.cysavan.mediaengine.entity.ExtImageInfo
import io.reactivex.Observable

/**
 * The SDK's life cycle, calls and settings.
 */
interface IApiInterface {
    fun init(application: Application, serverIp: String, serverPort: String, hileiaPort: String, protocal: String, appKey: String, secret: String)
    fun start(activity: Activity, caller: Caller, success: () -> Unit, failure: (Exception) -> Unit)
    fun pause()
    fun resume()
    fun stop()
    fun unit()
    /**
     * callee is a list, so one call can invite several users; of the strings, only scheduleCode
     * may be null.
     */
    fun callCreate(callee: List<Caller>, userData1: String, userData2: String, userData3: String, scheduleCode: String?, autoAnswer: Boolean, callResolution: Int, success: () -> Unit, failure: (Exception) -> Unit)
    fun joinConference(conferenceCode: String, success: () -> Unit, failure: (Exception) -> Unit)
    /**
     * Takes only an error callback, so a successful end is not reported through this method.
     */
    fun endCall(error: (String) -> Unit)
    fun showComingCall()
    fun cameraShot(success: (Bitmap) -> Unit, error: (String) -> Unit)
    fun setCameraFrameListener(listener: FrameDataCallback?)
    fun getCurrentUser(): Caller
    /**
     * There is no failure callback here, only success.
     */
    fun getConferenceDetail(conferenceId: String, isSelf: Boolean, success: (PSConferenceModel) -> Unit)
    /**
     * Returns an Observable of the same type as ApiKeepService.getConfiguration, so the caller
     * subscribes and chooses the threads itself.
     */
    fun getConfigurationList(): Observable<ApiResponse<ArrayList<ConfigurationResponse>>>
    fun getVersion(): String
    fun getSDKFileDir(): String?
    fun setToken(tokenValue: String)
    /**
     * isHttps picks the protocol here, whereas init takes it as the protocal string.
     */
    fun setServerAddress(serverIp: String, serverPort: String, isHttps: Boolean, leiaPort: String)
    fun setNavigatorEngine(navigatorEngine: NavigatorEngine)
    fun setAutoAnswerEnable(bEnable: Boolean)
    fun setAutoAnswerWaitingMode(mode: Boolean)
    fun setTimeout(time: Int)
    fun setSniffTime(time: Int)
    fun setAesMode(mode: Boolean)
    fun setUSBAutoPreviewMode(mode: Boolean)
    fun setAutoPreviewMode(mode: Boolean)
    fun setDebugMode(isDebug: Boolean)
    fun setAecMode(isOpen: Boolean)
    fun openVibrateMode(bOpen: Boolean)
    fun openHighLowStream(bOpen: Boolean)
    fun openAutoTest(bOpen: Boolean)
    fun openLogUpload(bOpen: Boolean)
    fun setScreenShare(onOff: Boolean)
    fun openFlashLightMode(bOpen: Boolean)
    fun setCallResolution(resolution: Int)
    fun setErrorEventMode(onOff: Boolean)
    fun setSentryDsn(dsn: String)
    /**
     * Failures arrive as an Int code, not as a message string as in cameraShot.
     */
    fun addExtImage(info: ExtImageInfo, error: (Int) -> Unit)
    fun clearExtImage()
}
