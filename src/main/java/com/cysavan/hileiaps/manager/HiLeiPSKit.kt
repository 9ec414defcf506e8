/*
 * Exposes the SDK to host apps as one static facade with no fields of its own: nearly every call
 * forwards straight to the shared `instance`, to `sdkConfig` or `externalConfig`, or to the
 * `SDK_CONFIG` object held by HiLeiaPSManager. The nested Builder is the setup path. Most of its
 * option methods push settings into those shared objects as soon as they are called. Only the
 * server address and the app credentials wait in the builder until build() passes them to
 * instance.init. Methods marked @JvmStatic can be called from Java as static methods on
 * HiLeiPSKit.
 */
package com.cysavan.hileiaps.manager

import android.app.Activity
import android.app.Application
import android.content.Context

import androidx.annotation.IntRange

import com.cysavan.hileiaps.manager.HiLeiaPS.Companion.externalConfig
import com.cysavan.hileiaps.manager.HiLeiaPS.Companion.instance
import com.cysavan.hileiaps.manager.HiLeiaPS.Companion.sdkConfig
import com.cysavan.hileiaps.manager.HiLeiaPSManager.SDK_CONFIG
import com.cysavan.hileiaps.manager.core.FloatWidgetConfig
import com.cysavan.hileiaps.manager.core.SDKConfig
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.navigation.NavigatorEngine
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConfigurationResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.engines.IVideoSource
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.video.media.BaseMedia

import io.reactivex.Observable

object HiLeiPSKit {
    /**
     * Returns null when HiLeiaPSReal holds no application, so callers must handle a missing
     * application.
     */
    private fun getAPPLICATION(): Application? = HiLeiaPSReal.APPLICATION

    @JvmStatic
    fun setDebugMode(debugMode:Boolean = true){
        instance.setDebugMode(debugMode)
    }

    /**
     * This and the setters that follow, plus setScreenShare, write into the shared
     * HiLeiaPSManager.SDK_CONFIG object and return whatever its setter returns.
     */
    @JvmStatic
    fun setAecMode(isOpen: Boolean) = SDK_CONFIG.setAecOnOff(isOpen)

    @JvmStatic
    fun openVibrateMode(bOpen: Boolean) = SDK_CONFIG.setVibrateOnOff(bOpen)

    @JvmStatic
    fun openHighLowStream(bOpen: Boolean) = SDK_CONFIG.setRemoteHighLowStream(bOpen)

    @JvmStatic
    fun openAutoTest(bOpen: Boolean) = SDK_CONFIG.setAutoTest(bOpen)

    @JvmStatic
    fun openLogUpload(bOpen: Boolean) = SDK_CONFIG.setUploadLog(bOpen)

    @JvmStatic
    fun openRecordActivity(activity: Activity) {
        // Because of the ?. call, nothing opens and no error is raised when no navigator engine is
        // set.
        sdkConfig.getNavigatorEngine()?.navigationToRecording(activity)
    }

    @JvmStatic
    fun setLocalVolume(@IntRange(from = 0, to = 100) volume: Int){
        sdkConfig.setVolume(volume)
    }

    @JvmStatic
    fun showImageSaveButton(show: Boolean) { externalConfig.showImageButton = show }

    @JvmStatic
    fun openScheduleConfig(open: Boolean) { externalConfig.scheduleConfig = open }

    @JvmStatic
    fun setScreenShare(onOff: Boolean) = SDK_CONFIG.setNeedScreenShare(onOff)


    @JvmStatic
    fun isPauseState(): Boolean {
        // True only for MainPaused; every other PSState, including MainInit, gives false.
        return instance.state == PSState.MainPaused
    }

    @JvmStatic
    fun isRunningState(): Boolean {
        return HiLeiaPS.instance.isRunningState()
    }

    @JvmStatic
    fun isInCalling(): Boolean {
        return HiLeiaPS.instance.isInCalling()
    }

    /**
     * Replaces the whole WIDGET_CONFIG object; any code that kept a reference to the previous
     * object still sees the old values.
     */
    fun configFloatConfig(config: FloatWidgetConfig) {
        HiLeiaPSManager.WIDGET_CONFIG = config
    }

    @JvmStatic
    fun getState(): PSState {
        return HiLeiaPS.instance.state
    }

    @JvmStatic
    fun start(activity: Activity, caller: Caller, success: () -> Unit, failure: (Exception) -> Unit) {
        instance.start(activity, caller, success, failure)
    }

    @JvmStatic
    fun stop() {
        instance.stop()
    }

    @JvmStatic
    fun pause() {
        instance.pause()
    }

    @JvmStatic
    fun resume() {
        instance.resume()
    }

    @JvmStatic
    fun unit() {
        instance.unit()
    }

    @JvmStatic
    fun callCreate(
        callee: MutableList<Caller>,
        userData1: String,
        userData2: String,
        userData3: String,
        scheduleCode: String?,
        autoAnswer: Boolean,
        callResolution: Int,
        success: () -> Unit,
        failure: (Exception) -> Unit
    ) {
        // Arguments are forwarded in the same order. scheduleCode is the only nullable one, and
        // the callee list is handed on as the same object.
        instance.callCreate(callee, userData1, userData2, userData3, scheduleCode, autoAnswer, callResolution, success, failure)
    }

    @JvmStatic
    fun endCall(error: (String) -> Unit) {
        instance.endCall(error)
    }

    @JvmStatic
    fun joinConference(conferenceCode: String, success: () -> Unit, failure: (Exception) -> Unit) {
        instance.joinConference(conferenceCode, success, failure)
    }

    @JvmStatic
    fun getConfigurationList(): Observable<ApiResponse<java.util.ArrayList<ConfigurationResponse>>>{
        // Returns instance's Observable unchanged; subscribing to it and choosing threads are left
        // to the caller.
        return instance.getConfigurationList()
    }

    @JvmStatic
    fun getSDKConfig(): SDKConfig {
        // Returns the same SDK_CONFIG object that the setters above write into.
        return HiLeiaPSManager.SDK_CONFIG
    }

    @JvmStatic
    fun showComingCall(){
        instance.showComingCall()
    }

    fun resumeToInCall(context:Context){
        instance.resumeToInCall(context)
    }

    @JvmStatic
    fun openFlashLightMode(enable: Boolean){
        // Unlike Builder.enableFlagLight, which uses the builder's app, this reads the application
        // from HiLeiaPSReal and silently does nothing when none is set.
        getAPPLICATION()?.let {
            SettingShared.setEnableFlashLight(it,enable)
        }
    }

    @JvmStatic
    fun getVersion():String{
        return HiLeiaPSManager.VERSION
    }

    @JvmStatic
    fun addVideoSource(videoSource: IVideoSource){
        // Registers the source with the media engine singleton at once;
        // Builder.configExternalVideoSource does the same.
        MediaEngineHolder.getInstance().addVideoSource(videoSource)
    }

    @JvmStatic
    fun configRecord(title: String, categoryList:ArrayList<String>, tagList: ArrayList<String>){
        instance.configRecord(title, categoryList, tagList)
    }

    fun bindByPassword(user: String, password: String, success:(ContactResponse)->Unit, failure: (Exception) -> Unit){
        instance.bindByPassword(user,password,success, failure)
    }

    @JvmStatic
    fun setServerAddress(serverIp:String,serverPort: String,isHttps:Boolean,leiaPort: String){
        instance.setServerAddress(serverIp,serverPort,isHttps,leiaPort)
    }

    /**
     * Each option method returns this, so calls can be chained. app is kept for the SettingShared
     * writes and for instance.init.
     */
    class Builder(private val app: Application) {
        /**
         * These server fields keep their defaults unless serverUrl is called before build().
         */
        private var serverIp: String = "192.168.20.183"
        private var serverPort: String = "30177"
        private var hiLeiaPort: String = "30177"
        private var protocol: String = "http"
        /**
         * appKey and secret stay empty unless appKeyAndSecret is called.
         */
        private var appKey: String = ""
        private var secret: String = ""

        fun debugMode(debug: Boolean): Builder{
            // Like most option methods, this acts on shared state when it is called rather than
            // when build() runs.
            instance.setDebugMode(debug)
            return this
        }

        fun errorEventMode(eventMode: Boolean): Builder{
            instance.setErrorEventMode(eventMode)
            return this
        }

        fun sentryDsn(dsn: String): Builder{
            instance.setSentryDsn(dsn)
            return this
        }

        fun customNavigatorEngine(navigatorEngine: NavigatorEngine): Builder{
            instance.setNavigatorEngine(navigatorEngine)
            return this
        }

        fun openComingCallSound(bOpen: Boolean): Builder{
            return this
        }

        fun timeOut(time: Int): Builder{
            instance.setTimeout(time)
            return this
        }

        fun aesMode(mode: Boolean): Builder{
            instance.setAesMode(mode)
            return this
        }

        fun vibrateMode(mode: Boolean): Builder{
            instance.openVibrateMode(mode)
            return this
        }

        fun sniffTime(sniffTime: Int): Builder{
            instance.setSniffTime(sniffTime)
            return this
        }

        fun disEnableUpload(disable: Boolean): Builder{
            // The flag is inverted: disable = true calls openLogUpload(false), and passing false
            // turns log upload on.
            instance.openLogUpload(!disable)
            return this
        }

        fun enableScreenShare(enable: Boolean): Builder{
            instance.setScreenShare(enable)
            return this
        }

        fun openRecord(enable: Boolean): Builder{
            externalConfig.needRecord = enable
            return this
        }

        fun enableFlagLight(enable: Boolean): Builder{
            // Stored through SettingShared using the builder's own app rather than HiLeiaPSReal's.
            SettingShared.setEnableFlashLight(app,enable)
            return this
        }

        fun callResolution(resolution: Int): Builder{
            // Also stored through SettingShared with the builder's app.
            SettingShared.setCallResolution(app,resolution)
            return this
        }

        fun callLocalVolume(@IntRange(from = 0, to = 100) volume: Int):Builder{
            sdkConfig.setVolume(volume)
            return this
        }

        fun requestFloatPermission(needRequest: Boolean): Builder{
            sdkConfig.setSdkRequestFloat(needRequest)
            return this
        }


        /**
         * hiLeiaPort and protocol have defaults. A later call with only ip and port therefore
         * resets both to "30177" and "http", even if earlier calls set them.
         */
        fun serverUrl(serverIp: String, serverPort: String,hiLeiaPort:String = "30177", protocol: String = "http"): Builder {
            this.serverIp = serverIp
            this.serverPort = serverPort
            this.hiLeiaPort = hiLeiaPort
            this.protocol = protocol
            return this
        }

        fun appKeyAndSecret(appKey: String, secret: String): Builder {
            this.appKey = appKey
            this.secret = secret
            return this
        }

        fun configFloatConfig(config: FloatWidgetConfig): Builder {
            // Replaces WIDGET_CONFIG the same way HiLeiPSKit.configFloatConfig does.
            HiLeiaPSManager.WIDGET_CONFIG = config
            return this
        }

        fun configExternalVideoSource(videoSource: IVideoSource): Builder{
            MediaEngineHolder.getInstance().addVideoSource(videoSource)
            return this
        }

        fun configVideoMedia(mediaClass: Class<out BaseMedia>?):Builder{
            // A null class is accepted and passed on as is.
            instance.configVideoMedia(mediaClass)
            return this
        }

        fun autoPreviewMode(mode: Boolean):Builder{
            instance.setAutoPreviewMode(mode)
            return this
        }

        fun build() {
            // Only here do the stored server and credential values reach instance.init. If
            // serverUrl or appKeyAndSecret is called after build(), the new values are not used
            // unless build() runs again.
            instance.init(app, serverIp, serverPort, hiLeiaPort, protocol, appKey, secret)
        }
    }

}
