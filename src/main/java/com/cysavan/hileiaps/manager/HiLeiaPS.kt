/*
 * Public singleton entry point of the SDK. Each call does one of three things: it writes a setting
 * into the shared configuration objects held by HiLeiaPSManager, it forwards to the current
 * LeiaBoxEngine call session or to the media and camera engines, or it reads or moves the global
 * PSState. The expected order is init (which does nothing outside the main process), then start,
 * which needs init to have succeeded and registers this object as an engine message callback
 * before binding the user. After that come callCreate or joinConference, then endCall, stop and
 * unit. All state lives in HiLeiaPSManager rather than in this instance, so the companion
 * properties are live views over those shared objects. Guards on that state decide whether a
 * request goes ahead; failures are reported through the caller's callbacks, except in
 * setCameraFrameListener, which throws.
 */
package com.cysavan.hileiaps.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.hileia.common.enginer.LeiaBoxEngine
import com.hileia.common.entity.proto.Enums
import com.hileia.common.manager.CallSession
import com.cysavan.hiarlog.HiARLog
import com.cysavan.hileia.R
import com.cysavan.hileiaps.extensions.getHiLeiaPSGlobalExceptionHandler
import com.cysavan.hileiaps.extensions.getHiLeiaPSGlobalScope
import com.cysavan.hileiaps.manager.base.BaseSDK
import com.cysavan.hileiaps.manager.core.CallingState
import com.cysavan.hileiaps.manager.core.ConferenceConfig
import com.cysavan.hileiaps.manager.core.ExternalConfig
import com.cysavan.hileiaps.manager.core.FloatWidgetConfig
import com.cysavan.hileiaps.manager.core.RecordConfig
import com.cysavan.hileiaps.manager.core.SDKConfig
import com.cysavan.hileiaps.manager.core.SDKUtils
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.manager.event.SentryEventCore
import com.cysavan.hileiaps.manager.interfaces.IApiInterface
import com.cysavan.hileiaps.manager.interfaces.ICustomizeInterface
import com.cysavan.hileiaps.manager.interfaces.IFloatPermission
import com.cysavan.hileiaps.manager.interfaces.IRecordInterface
import com.cysavan.hileiaps.navigation.NavigatorEngine
import com.cysavan.hileiaps.net.api.getApiKeepService
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConfigurationResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.hileiaps.utils.ActivityExt
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.mediaengine.FrameDataCallback
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.IHiLeiaPSVideoSource
import com.cysavan.mediaengine.engines.IVideoSource
import com.cysavan.mediaengine.entity.ExtImageError
import com.cysavan.mediaengine.entity.ExtImageInfo
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import com.cysavan.publiclib.video.media.BaseMedia
import io.reactivex.Observable
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.launch

/**
 * Only reachable through instance; the private constructor together with readResolve keeps a
 * single object, even when it is restored by Java serialization.
 */
class HiLeiaPS private constructor() : BaseSDK(), IApiInterface, ICustomizeInterface,
    IRecordInterface, Serializable {
    companion object {
        @JvmStatic
        val instance: HiLeiaPS by lazy(mode = LazyThreadSafetyMode.PUBLICATION) {
            HiLeiaPS()
        }
        /**
         * Reads and writes HiLeiaPSManager.CANCEL_CODE directly; callCreateInit resets it to
         * ConferenceUserStateCreate before an outgoing call is restarted.
         */
        var cancelCode: ConferenceUserState
            get() = HiLeiaPSManager.CANCEL_CODE
            set(value) {
                HiLeiaPSManager.CANCEL_CODE = value
            }
        /**
         * Mirrors HiLeiaPSManager.PAUSE_MARK; callCreateInit clears it to false.
         */
        var pauseMark: Boolean
            get() = HiLeiaPSManager.PAUSE_MARK
            set(value) {
                HiLeiaPSManager.PAUSE_MARK = value
            }
        /**
         * Read-only view; within this class the state is changed only by pause, resume,
         * callCreateInit and callCreateContinue.
         */
        val state: PSState
            get() = HiLeiaPSManager.STATE
        /**
         * Evaluated on every access from the current info in SDK_CONFIG, so it follows whichever
         * user is bound at the time.
         */
        val currentNo: String
            get() = HiLeiaPSManager.SDK_CONFIG.getCurrentInfo().getNo()
        val currentName: String
            get() = HiLeiaPSManager.SDK_CONFIG.getCurrentInfo().getName()
        /**
         * isInCalling treats -1 here as having no current conference.
         */
        val conferenceId: Int
            get() = HiLeiaPSManager.CONFERENCE_CONFIG.currentConference.id
        /**
         * The JvmName makes Java callers use getSDKConfig() instead of the default generated
         * getter name.
         */
        @get:JvmName("getSDKConfig")
        val sdkConfig: SDKConfig
            get() = HiLeiaPSManager.SDK_CONFIG
        val conferenceConfig: ConferenceConfig
            get() = HiLeiaPSManager.CONFERENCE_CONFIG
        val externalConfig: ExternalConfig
            get() = HiLeiaPSManager.EXTERNAL_CONFIG
        val recordConfig: RecordConfig
            get() = HiLeiaPSManager.RECORD_CONFIG
        val callingState: CallingState
            get() = HiLeiaPSManager.CALLING_STATE
    }
    /**
     * Java serialization calls this after reading an object, so a deserialized copy is replaced by
     * the singleton.
     */
    private fun readResolve(): Any? {
        return instance
    }
    override fun init(
        application: Application,
        serverIp: String,
        serverPort: String,
        hileiaPort: String,
        protocal: String,
        appKey: String,
        secret: String
    ) {
        val processName: String? =
            SDKUtils.getProcessName(application.applicationContext)
        // A process whose name differs from the package name, or whose name cannot be read (null),
        // returns without installing anything. Only the main application process sets up the SDK.
        val isHiLeiaProcess = null != processName && processName == application.packageName
        if (!isHiLeiaProcess) {
            return
        }
        // The feature value and the package name are recorded before HiLeiaPSReal.install, which
        // receives the server and credential parameters unchanged.
        addConferenceFeature(255)
        sdkConfig.setPackageName(application.packageName)
        HiLeiaPSReal.install(application, serverIp, serverPort, hileiaPort, protocal, appKey, secret)
    }

    override fun searchContact(
        no: String,
        keyword: String,
        start: String,
        count: String
    ): Observable<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>> {
        return getApiService().searchContact(no = no, keyword = keyword, start = start, count = count)
    }

    override fun bindByPassword(
        user: String,
        password: String,
        success: (ContactResponse) -> Unit,
        failure: (Exception) -> Unit
    ) {
        // Both values must pass ExtUtils.isNullString. Otherwise failure is called synchronously
        // and no binding request is made.
        if (!ExtUtils.isNullString(user) && !ExtUtils.isNullString(password)) {
            bindPassword(user, password, success, failure)
        } else {
            failure(Exception("user or password is null"))
        }
    }

    override fun bindByToken(token: String, success: (ContactResponse) -> Unit, failure: (Exception) -> Unit) {
        // Same pattern as bindByPassword: an empty token fails at once through the callback.
        if (!ExtUtils.isNullString(token)) {
            bindToken(token, success, failure)
        } else {
            failure(Exception("token is null"))
        }
    }

    override fun bindByName(
        userID: String,
        userName: String,
        success: (ContactResponse) -> Unit,
        failure: (Exception) -> Unit
    ) {
        // Unlike the other bind methods, no emptiness check is made here; both values go to
        // bindUserId as given.
        bindUserId(userID, userName, success, failure)
    }

    override fun setLocalVolume(volume: Int) {
        sdkConfig.setVolume(volume)
    }

    override fun showImageSaveButton(show: Boolean) {
        externalConfig.showImageButton = show
    }

    override fun openScheduleConfig(open: Boolean) {
        externalConfig.scheduleConfig = open
    }

    override fun setLongitudeAndLatitude(longitude: String, latitude: String) {
        externalConfig.longitude = longitude
        externalConfig.latitude = latitude
    }

    override fun needRecord(open: Boolean) {
        externalConfig.needRecord = open
    }

    override fun setCalleeTip(content: String, time: Int) {
        externalConfig.sniffToast = content
        // Clamps the sniff count. Any negative time becomes -1; 0 through 5 become 5; 50 and above
        // become 50; values in between are kept. For example, 3 → 5, 20 → 20 and 80 → 50.
        when {
            time < 0 -> {
                externalConfig.sniffCount = -1
            }
            time <= 5 -> {
                externalConfig.sniffCount = 5
            }
            time >= 50 -> {
                externalConfig.sniffCount = 50
            }
            else -> {
                externalConfig.sniffCount = time
            }
        }
    }

    override fun start(
        activity: Activity,
        caller: Caller,
        success: () -> Unit,
        failure: (Exception) -> Unit
    ) {
        DebugUtils.logI("HiLeiaPSSDK start version:${HiLeiaPSManager.VERSION}")
        // The version reaches android.util.Log only when the debug model is off; DebugUtils.logI
        // above is called in both cases.
        if (!HiLeiaPSManager.SDK_CONFIG.getDebugModel()) {
            Log.i("HiLeiaPSSDK", "start version:${HiLeiaPSManager.VERSION}")
        }
        // start needs a completed init. The failure is recorded as a Sentry breadcrumb and also
        // passed to the callback, and nothing else is touched.
        if (!HiLeiaPSReal.isInit()) {
            SentryEventCore.addBreadcrumbError(activity.getString(R.string.need_init_before_start))
            failure(Exception(activity.getString(R.string.need_init_before_start)))
            return
        }
        DebugUtils.logI("SDK start before")
        // A second start while the SDK is running fails with sdk_is_running instead of registering
        // the message callback again.
        if (!isRunning()) {
            DebugUtils.logI("SDK start", 2)
            // Parameters are reset and this object is registered as a LeiaBoxEngine message
            // callback before keep-alive setup and before bindStart is called.
            initSDKParams()
            LeiaBoxEngine.getInstance().addMessageCallback(this@HiLeiaPS)
            initKeepLive(activity)
            // Doze whitelisting is asked for only on devices that match none of the three ExtUtils
            // device checks, and only when floating is requested. The floating permission check
            // below depends only on that request flag.
            if (!ExtUtils.isHiARGlasses() && !ExtUtils.isRealWear() && !ExtUtils.isArgooz()) {
                if (HiLeiaPSManager.SDK_CONFIG.getSdkRequestFloat()) {
                    ActivityExt.addDozeWhite(activity)
                }
            }
            if (HiLeiaPSManager.SDK_CONFIG.getSdkRequestFloat()) {
                HiLeiaPSManager.SDK_CONFIG.getFloatPermission()?.checkPermission(activity)
            }
            // The configuration fetch is started before binding. From here the outcome of start is
            // reported by bindStart through the same success and failure callbacks.
            getConfigurationCall()
            bindStart(caller, success, failure)
        } else {
            SentryEventCore.addBreadcrumbError(activity.getString(R.string.sdk_is_running))
            failure(
                Exception(
                    activity.getString(R.string.sdk_is_running)
                )
            )
        }
    }

    override fun pause() {
        // Only MainRunning moves to MainPaused; any other state, including the in-call states, is
        // left unchanged.
        if (HiLeiaPSManager.STATE == PSState.MainRunning) {
            HiLeiaPSManager.STATE = PSState.MainPaused
        }
    }

    override fun resume() {
        // Only MainPaused returns to MainRunning, so resume without an earlier pause has no
        // effect.
        if (HiLeiaPSManager.STATE == PSState.MainPaused) {
            HiLeiaPSManager.STATE = PSState.MainRunning
        }
    }

    override fun setNavigatorEngine(navigatorEngine: NavigatorEngine) {
        sdkConfig.setNavigatorEngine(navigatorEngine)
    }

    fun setFloatPermission(floatPermission: IFloatPermission) {
        sdkConfig.setFloatPermission(floatPermission)
    }

    override fun showComingCall() {
        val currentActivity = AppManager.getAppManager().currentActivity()
        // Auto-answer mode is switched on only when all of these hold: auto-answer is enabled in
        // the SDK config, the current conference flag equals "1", the foreground activity is an
        // SDK activity that is neither the incoming-call nor the calling screen, and the mode is
        // not already on. This method never switches it off; callCreateInit does.
        if (sdkConfig.getAutoAnswerEnabled() && conferenceConfig.currentConference.autoAnswer == "1" && currentActivity is BasePSActivity &&
            !currentActivity.isComingCallActivity() && !currentActivity.isCallingActivity() &&
            !externalConfig.autoAnswerMode
        ) {
            externalConfig.autoAnswerMode = true
        }
    }

    override fun setAutoAnswerEnable(bEnable: Boolean) {
        sdkConfig.setAutoAnswerEnabled(bEnable)
    }

    override fun setTimeout(time: Int) {
        sdkConfig.setTimeoutCount(time)
    }

    override fun setSniffTime(time: Int) {
        sdkConfig.setSniffConferenceTime(time)
    }

    override fun setAesMode(mode: Boolean) {
        sdkConfig.setAesMode(mode)
    }

    override fun setUSBAutoPreviewMode(mode: Boolean) {
        externalConfig.usbCameraAutoPreviewMode = mode
    }

    override fun setAutoAnswerWaitingMode(mode: Boolean) {
        externalConfig.autoAnswerWaitingMode = mode
    }

    override fun setAutoPreviewMode(mode: Boolean) {
        externalConfig.autoPreviewMode = mode
    }

    override fun setServerAddress(
        serverIp: String,
        serverPort: String,
        isHttps: Boolean,
        leiaPort: String
    ) {
        // An empty IP or port leaves every address unchanged.
        if (ExtUtils.isNullString(serverIp) || ExtUtils.isNullString(serverPort)) {
            return
        }
        val type = if (isHttps) {
            "https"
        } else {
            "http"
        }
        val address = "$type://$serverIp:$serverPort"
        DebugUtils.logI("address:$address")
        // The Retrofit domain is replaced only when NetworkUtils.checkUrl accepts the assembled
        // URL.
        if (!NetworkUtils.checkUrl(address)) {
            return
        }
        DebugUtils.logI("set retrofit address:$address")
        RetrofitUrlManager.getInstance().setGlobalDomain(address)
        // The engine and log endpoints are updated only once LeiaBoxEngine is initialized. The
        // Retrofit domain set above stays in effect either way. Those endpoints use leiaPort, not
        // serverPort.
        if (!LeiaBoxEngine.getInstance().isInitialized()) {
            return
        }
        val protocol = if (isHttps) {
            1
        } else {
            0
        }
        DebugUtils.logI("set leiaBox address:$address")
        LeiaBoxEngine.getInstance().settingManager().setServerConfigInfo(
            Enums.ProtocolType.forNumber(protocol),
            serverIp,
            leiaPort
        )
        HiARLog.getInstance().updateIpConfig(
            "$type://$serverIp", leiaPort
        )
    }

    override fun stop() {
        DebugUtils.logI("HiLeiaPSSDK stop:${isStopping()},isRunning:${isRunning()}", 1)
        // setStopping(true) makes any further stop call a no-op while the flag stays set.
        if (isRunning() && !isStopping()) {
            setStopping(true)
            DebugUtils.logI("stop", 1)
            val navigatorEngine = HiLeiaPSManager.SDK_CONFIG.getNavigatorEngine()
            val topActivity = navigatorEngine?.isCallingActivityExistsInStack()
            // When a call is active and the navigator finds the calling activity in the stack,
            // stopping goes through finishing that activity. Otherwise the PSState order decides:
            // states at or before MainStopped get a plain parameter reset, and later states go
            // through exceptionLogout.
            if (isInCalling() && topActivity != null && topActivity is BasePSActivity &&
                topActivity.isCallingActivity()
            ) {
                topActivity.finishCallActivity()
            } else {
                if (state <= PSState.MainStopped) {
                    initSDKParams()
                } else {
                    exceptionLogout()
                }
            }
        }
    }

    override fun unit() {
        val processName: String? =
            SDKUtils.getProcessName(LeiaBoxUtils.getContext())
        // Same main-process check as init, so unit in another process does nothing.
        val isHiLeiaProcess = null != processName && processName == LeiaBoxUtils.getContext().packageName
        if (!isHiLeiaProcess) {
            return
        }
        SDKUtils.unitSDK()
        HiLeiaPSReal.uninit()
    }

    override fun showContactList(activity: Activity) {
        val navigatorEngine = HiLeiaPSManager.SDK_CONFIG.getNavigatorEngine()
        navigatorEngine?.navigateToContact(activity)
    }

    override fun addVideoSource(videoSource: IVideoSource) {
        MediaEngineHolder.getInstance().addVideoSource(videoSource)
    }

    override fun removeVideoSource(videoSource: IVideoSource) {
        MediaEngineHolder.getInstance().removeVideoSource(videoSource)
    }

    override fun registerCameraEngine(videoSource: IVideoSource) {
        // The source must also implement ICameraEngine, otherwise the cast throws
        // ClassCastException; the three methods below share this rule.
        CameraPlugin.getInstance().registerCamera(videoSource as ICameraEngine)
    }

    override fun unRegisterCameraEngine(videoSource: IVideoSource) {
        CameraPlugin.getInstance().unRegisterCamera(videoSource as ICameraEngine)
    }

    override fun addHiLeiaPSVideoSource(videoSource: IHiLeiaPSVideoSource) {
        // Registers with CameraPlugin, whereas addVideoSource hands the source to
        // MediaEngineHolder.
        CameraPlugin.getInstance().registerCamera(videoSource as ICameraEngine)
    }

    override fun removeHiLeiaPSVideoSource(videoSource: IHiLeiaPSVideoSource) {
        CameraPlugin.getInstance().unRegisterCamera(videoSource as ICameraEngine)
    }

    override fun setToken(tokenValue: String) {
        sdkConfig.setToken(tokenValue)
    }

    override fun getCurrentUser(): Caller {
        // A new Caller is built from the current SDK_CONFIG info on each call.
        return Caller(
            currentNo, currentName
        )
    }

    override fun getConferenceDetail(
        conferenceId: String,
        isSelf: Boolean,
        success: (PSConferenceModel) -> Unit
    ) {
        conferenceDetail(conferenceId, isSelf, success)
    }

    override fun getConfigurationList(): Observable<ApiResponse<ArrayList<ConfigurationResponse>>> {
        return getApiKeepService().getConfiguration()
    }

    override fun getVersion(): String {
        return HiLeiaPSManager.VERSION
    }

    override fun getSDKFileDir(): String? {
        // Returns the path "<external files dir>/ChannelPhoto" without creating that directory. It
        // returns null when getExternalFilesDir yields null or the path is judged empty.
        val path: String? = LeiaBoxUtils.getContext().getExternalFilesDir(null)?.absolutePath
        return if (!ExtUtils.isNullString(path)) {
            "$path${File.separator}ChannelPhoto"
        } else null
    }

    /**
     * 设置调试模式
     * @param isDebug Boolean true:调试模式 false：正常模式
     */
    override fun setDebugMode(isDebug: Boolean) {
        Log.i("HiLeiaPS", "setDebugMode:$isDebug")
        HiLeiaPSManager.SDK_CONFIG.setDebugModel(isDebug)
    }

    override fun setAecMode(isOpen: Boolean) {
        HiLeiaPSManager.SDK_CONFIG.setAecOnOff(isOpen)
    }

    /**
     * 是否开启震动
     * @param bOpen Boolean     true：开启 false：关闭
     */
    override fun openVibrateMode(bOpen: Boolean) {
        HiLeiaPSManager.SDK_CONFIG.setVibrateOnOff(bOpen)
    }

    override fun setDeepCustomize(mode: Int) {

    }

    /**
     * 是否开启高低分辨率
     * @param bOpen Boolean     true：开启 false：关闭
     */
    override fun openHighLowStream(bOpen: Boolean) {
        HiLeiaPSManager.SDK_CONFIG.setRemoteHighLowStream(bOpen)
    }

    /**
     * 是否开启自动测试
     * @param bOpen Boolean     true：开启 false：关闭
     */
    override fun openAutoTest(bOpen: Boolean) {
        HiLeiaPSManager.SDK_CONFIG.setAutoTest(bOpen)
    }

    /**
     * 上传手机日志
     * @param bOpen Boolean     true：开启 false：关闭
     */
    override fun openLogUpload(bOpen: Boolean) {
        HiLeiaPSManager.SDK_CONFIG.setUploadLog(bOpen)
    }

    override fun setScreenShare(onOff: Boolean) {
        HiLeiaPSManager.SDK_CONFIG.setNeedScreenShare(onOff)
    }

    override fun openWhiteBoard(bOpen: Boolean, userId: String) {
        // Every session toggle in this group acts on the engine's current call session and does
        // nothing when there is none. userId is not used here.
        val callSession = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        callSession?.switchBoard(bOpen)
    }

    override fun openARPoints(bOpen: Boolean, userId: String) {
        val callSession = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        callSession?.switchMark(bOpen, userId)
    }


    override fun openSnapDraw(bOpen: Boolean, path: String) {
        val callSession = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        if (callSession != null) {
            // When closing, an empty path is passed instead of the caller's path.
            if (bOpen) {
                callSession.switchFreeze(bOpen, path)
            } else {
                callSession.switchFreeze(bOpen, "")
            }
        }
    }

    override fun openARMarks(bOpen: Boolean, userId: String) {
        val callSession = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        callSession?.switchSlamMark(bOpen, userId)
    }

    override fun openCameraVideo(ownerId: String, onOff: Boolean) {
        val callSession = LeiaBoxEngine.getInstance().callManager().getCurCallSession()
        callSession?.switchCamera(ownerId, onOff)
    }

    override fun openScreenShare(bOpen: Boolean) {

    }

    /**
     * 关闭除自己以外所有成员的麦克风
     */
    override fun openMuteAll() {
        // Every member in mTotalCallList whose leiaID differs from selfUserId gets
        // switchMic(false). The local user's microphone is untouched, and nothing happens without
        // a current session.
        val callSession: CallSession? = LeiaBoxUtils.getCallManager().getCurCallSession()
        callSession?.let {
            for (item: MemberRes in conferenceConfig.mTotalCallList) {
                if (item.leiaID != conferenceConfig.selfUserId) {
                    it.switchMic(item.leiaID, false)
                }
            }
        }
    }

    override fun configRecord(title: String, categoryList: ArrayList<String>, tagList: ArrayList<String>) {
        // A blank title keeps the existing default title.
        if (!ExtUtils.isNullString(title)) {
            HiLeiaPSManager.RECORD_CONFIG.setDefaultTitle(title)
        }
        // An empty list keeps the current category list; a non-empty one replaces its contents
        // entirely. For example, ["a"] over ["x","y"] leaves ["a"]. Tags follow the same rule.
        if (categoryList.isNotEmpty()) {
            HiLeiaPSManager.RECORD_CONFIG.getCategoryList().clear()
            HiLeiaPSManager.RECORD_CONFIG.getCategoryList().addAll(categoryList)
        }
        if (tagList.isNotEmpty()) {
            HiLeiaPSManager.RECORD_CONFIG.getTagList().clear()
            HiLeiaPSManager.RECORD_CONFIG.getTagList().addAll(tagList)
        }
    }

    override fun configVideoMedia(mediaClass: Class<out BaseMedia>?) {
        // A null class keeps whatever media class was configured before.
        if (mediaClass != null) {
            HiLeiaPSManager.RECORD_CONFIG.setMediaClass(mediaClass)
        }
    }

    override fun openFlashLightMode(bOpen: Boolean) {
        val context = LeiaBoxUtils.getContext()
        // The flag is persisted through SettingShared and is skipped when no context is available;
        // setCallResolution below works the same way.
        context?.let {
            SettingShared.setEnableFlashLight(it, bOpen)
        }
    }

    override fun setCallResolution(resolution: Int) {
        val context = LeiaBoxUtils.getContext()
        context?.let {
            SettingShared.setCallResolution(it, resolution)
        }
    }

    override fun setErrorEventMode(onOff: Boolean) {
        HiLeiaPSManager.SDK_CONFIG.setSendErrorEvent(onOff)
    }

    /**
     * 添加水印图片
     */
    override fun addExtImage(info: ExtImageInfo, error: (Int) -> Unit) {
        // 检查位置与大小是否在渲染尺寸范围内
        val size = MediaEngineHolder.getInstance().getRenderSize()
        // The position ranges include the render size itself, while width and height must be at
        // least 1. With a render size of [1280, 720], x = 1280 passes, y = 721 gives the position
        // error and w = 0 gives the size error. Position is checked first, so it is the error
        // reported when both are wrong.
        if (info.x !in 0..size[0] || info.y !in 0..size[1]) {
            error(ExtImageError.ExtImagePositionError.getErrorCode())
            return
        }
        if (info.w !in 1..size[0] || info.h !in 1..size[1]) {
            error(ExtImageError.ExtImageSizeError.getErrorCode())
            return
        }
        // The resource error is raised only when the image path is empty and the drawable is -1;
        // either source alone is enough to add the image.
        if (ExtUtils.isNullString(info.imgPath) && info.imgDrawable == -1) {
            error(ExtImageError.ExtImageResourceError.getErrorCode())
        } else {
            MediaEngineHolder.getInstance().addExtImage(info)
        }
    }

    /**
     * 清理水印
     */
    override fun clearExtImage() {
        MediaEngineHolder.getInstance().clearExtImage()
    }


    override fun setSentryDsn(dsn: String) {
        HiLeiaPSManager.SDK_CONFIG.setSentryDSN(dsn)
    }

    /**
     * 是否存在某个Flag
     * @param flags Int
     * @return Boolean
     */
    fun hasFlag(flags: Int): Boolean {
        // True when every requested bit is set, or when no flags are configured at all. With
        // mFlags 6 (binary 110): flags 4 gives 6 and 4 = 4, so true; flags 1 gives 0, so false;
        // flags 5 gives 4 ≠ 5, so false. With mFlags 0, any flags return true.
        return ((HiLeiaPSManager.SDK_CONFIG.getMFlags() and flags) == flags ||
                HiLeiaPSManager.SDK_CONFIG.getMFlags() == 0)
    }

    override fun callCreate(
        callee: List<Caller>,
        userData1: String,
        userData2: String,
        userData3: String,
        scheduleCode: String?,
        autoAnswer: Boolean,
        callResolution: Int,
        success: () -> Unit,
        failure: (Exception) -> Unit
    ) {
        // The elvis binds before ==, so a callee whose anonymity is null or "1" is logged as
        // "Anonymity" instead of by its leia ID.
        DebugUtils.logI("callCreate start:${callee.joinToString { item -> "${if (item.getAnonymity() ?: "1" == "1")"Anonymity" else item.getLeiaID()}:${item.getName()}(${item.getAnonymity() ?: 0}):${item.getAccount() ?: ""}" }}")
        // Without a network, the user gets a toast, the failure callback runs and a fail event is
        // sent. It then returns before any state is changed.
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext().applicationContext)) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.network_is_not_available))
            failure(Exception(LeiaBoxUtils.getContext().getString(R.string.network_is_not_available)))
            CallEventCore.sendFailMessage("callCreate:${LeiaBoxUtils.getContext().getString(R.string.network_is_not_available)}")
            return
        }
        // This relies on PSState ordering. A state between CallerConferenceCheckOnGoing and
        // CallerConferenceWaitingJoinChannel, such as a previous outgoing call still being set up,
        // is reset by callCreateInit. The call then goes ahead without the callee and user checks
        // below.
        if (HiLeiaPSManager.STATE >= PSState.CallerConferenceCheckOnGoing &&
            HiLeiaPSManager.STATE <= PSState.CallerConferenceWaitingJoinChannel
        ) {
            callCreateInit()
            callCreateContinue(callee, userData1, userData2, userData3, scheduleCode, autoAnswer, callResolution, success)
        } else {
            // SDK状态不合法
            if (HiLeiaPSManager.STATE != PSState.MainRunning) {
                // The checks run in order: state, then empty callee list, then current user number
                // and name. The first one that fails is reported through failure, the log and a
                // fail event.
                failure(Exception("sdk is not running state:${HiLeiaPSManager.STATE}"))
                DebugUtils.logI("callCreate:${HiLeiaPSManager.STATE}", 1)
                CallEventCore.sendFailMessage("callCreate:sdk is not running state:${HiLeiaPSManager.STATE}")
            } else if (callee.isEmpty()) {
                failure(Exception("callee list is empty"))
                DebugUtils.logI("callee list is empty", 1)
                CallEventCore.sendFailMessage("callCreate:callee list is empty")
            } else if (ExtUtils.isNullString(
                    sdkConfig.getCurrentInfo().getNo()
                ) || ExtUtils.isNullString(sdkConfig.getCurrentInfo().getName())
            ) {
                failure(Exception("userId or userName is empty"))
                DebugUtils.logI("userId or userName is empty", 1)
                CallEventCore.sendFailMessage("callCreate:userId or userName is empty")
            } else {
                callCreateContinue(callee, userData1, userData2, userData3, scheduleCode, autoAnswer, callResolution, success)
            }
        }
    }

    /**
     * 发起通话前置初始化
     */
    private fun callCreateInit() {
        DebugUtils.logI("callCreateInit ${isRunning()},${isStopping()},isCaller:${HiLeiaPSManager.CONFERENCE_CONFIG.isCaller}")
        // Clears auto-answer mode, restores the conference and calling state objects, resets the
        // cancel code and pause mark, and forces MainRunning, so the following callCreateContinue
        // starts from a fresh caller setup.
        HiLeiaPSManager.EXTERNAL_CONFIG.autoAnswerMode = false
        HiLeiaPSManager.CONFERENCE_CONFIG.recoverConfig()
        HiLeiaPSManager.CONFERENCE_CONFIG.leiaUser = leiaUser
        HiLeiaPSManager.CALLING_STATE.recoverConfig()
        HiLeiaPSManager.CANCEL_CODE = ConferenceUserState.ConferenceUserStateCreate
        HiLeiaPSManager.PAUSE_MARK = false
        HiLeiaPSManager.STATE = PSState.MainRunning
    }

    /**
     * 发起会议后续步骤
     * @param callee List<Caller> 被叫信息
     * @param userData1 String
     * @param userData2 String
     * @param userData3 String
     * @param scheduleCode String?
     * @param autoAnswer Boolean
     * @param callResolution Int
     * @param success Function0<Unit>
     */
    private fun callCreateContinue(
        callee: List<Caller>,
        userData1: String,
        userData2: String,
        userData3: String,
        scheduleCode: String?,
        autoAnswer: Boolean,
        callResolution: Int,
        success: () -> Unit
    ) {
        HiLeiaPSManager.CONFERENCE_CONFIG.callResolution = callResolution
        // mDataList must already hold at least three entries, because assigning by index does not
        // grow it.
        HiLeiaPSManager.CONFERENCE_CONFIG.mDataList[0] = userData1
        HiLeiaPSManager.CONFERENCE_CONFIG.mDataList[1] = userData2
        HiLeiaPSManager.CONFERENCE_CONFIG.mDataList[2] = userData3
        // With autoAnswer false, autoAnswerString is not written here.
        if (autoAnswer) {
            HiLeiaPSManager.CONFERENCE_CONFIG.autoAnswerString = "1"
        }
        HiLeiaPSManager.CONFERENCE_CONFIG.isCaller = true
        HiLeiaPSManager.CONFERENCE_CONFIG.scheduleCode = scheduleCode
        HiLeiaPSManager.CONFERENCE_CONFIG.beCaller.clear()
        HiLeiaPSManager.CONFERENCE_CONFIG.beCaller.addAll(callee)
        // The callee list is replaced first, then the state is set to the lower bound of the range
        // that callCreate checks. This happens before stateMachineCaller() runs, so a repeated
        // callCreate from here takes the reset path.
        HiLeiaPSManager.STATE = PSState.CallerConferenceCheckOnGoing
        stateMachineCaller()
        CallEventCore.sendFailMessage("callCreate: success")
        success()
    }

    override fun joinConference(conferenceCode: String, success: () -> Unit, failure: (Exception) -> Unit) {
        DebugUtils.logI("joinConference:$conferenceCode", 1)
        // Unlike callCreate, joining has no reset path: any state other than MainRunning fails.
        // The user number and name must also be present.
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) {
            ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.network_is_not_available))
            failure(Exception(LeiaBoxUtils.getContext().getString(R.string.network_is_not_available)))
            CallEventCore.sendFailMessage("joinConference:${LeiaBoxUtils.getContext().getString(R.string.network_is_not_available)}")
        } else {
            if (HiLeiaPSManager.STATE != PSState.MainRunning) {
                failure(Exception("joinConference state exception:${HiLeiaPSManager.STATE}"))
                DebugUtils.logI("joinConference state exception:${HiLeiaPSManager.STATE}", 1)
                CallEventCore.sendFailMessage("joinConference state exception:${HiLeiaPSManager.STATE}")
            } else if (ExtUtils.isNullString(
                    sdkConfig.getCurrentInfo().getNo()
                ) || ExtUtils.isNullString(sdkConfig.getCurrentInfo().getName())
            ) {
                failure(Exception("userId or userName is empty"))
                DebugUtils.logI("userId or userName is empty", 1)
                CallEventCore.sendFailMessage("joinConference userId or userName is empty")
            } else {
                joinBaseConference(conferenceCode, success, failure)
            }
        }
    }

    override fun cameraShot(success: (Bitmap) -> Unit, error: (String) -> Unit) {
        val currentActivity = AppManager.getAppManager().currentActivity()
        // A capture needs an in-call state and the calling screen in the foreground. Otherwise
        // error is called at once.
        val isCallingActivity: Boolean =
            isInCalling() && currentActivity is BasePSActivity &&
                    currentActivity.isCallingActivity()
        if (!isCallingActivity) {
            error(LeiaBoxUtils.getContext().getString(R.string.is_not_calling))
            return
        }
        // The capture runs on the SDK global coroutine scope with its exception handler. success
        // is invoked only with a non-null bitmap.
        getHiLeiaPSGlobalScope().launch(getHiLeiaPSGlobalExceptionHandler()) {
            val bitmap = CameraPlugin.getInstance().screenShot()
            if (bitmap != null) {
                success(bitmap)
            }
        }
    }

    fun isRunningState(): Boolean {
        return HiLeiaPSManager.STATE == PSState.MainRunning
    }

    /**
     * 是否正在通话
     * @return Boolean
     */
    fun isInCalling(): Boolean {
        // Needs one of the three talking states, a non-empty current number and a conferenceId
        // other than -1. For example, CallerConferenceTalking with conferenceId -1 counts as not
        // in a call.
        return (HiLeiaPSManager.STATE == PSState.JoinMeetingTalking ||
                HiLeiaPSManager.STATE == PSState.CalleeConferenceTalking ||
                HiLeiaPSManager.STATE == PSState.CallerConferenceTalking) &&
                currentNo.isNotEmpty() &&
                conferenceId != -1
    }

    /**
     * 配置悬浮窗
     */
    fun configFloatConfig(config: FloatWidgetConfig) {
        // Replaces the whole widget config object held by HiLeiaPSManager.
        HiLeiaPSManager.WIDGET_CONFIG = config
    }

    /**
     * 悬浮窗跳转通话界面
     * @param context Context 应用程序上下文
     */
    fun resumeToInCall(context: Context) {
        // Navigation goes through the configured navigator engine and does nothing if none is set.
        // Outside a call, only a toast is shown.
        if (isInCalling()) {
            sdkConfig.getNavigatorEngine()?.navigateServiceToInCall(context)
        } else {
            ToastUtils.show(context.getString(R.string.not_in_calling))
        }
    }

    /**
     * 获取当前SDK状态
     * @return Int SDK状态
     */
    fun getCurrentSDKState(): Int {
        // Exposes the numeric value of the current PSState.
        return HiLeiaPSManager.STATE.value
    }

    /**
     * 结束通话
     */
    override fun endCall(error: (String) -> Unit) {
        DebugUtils.logI("endCall", 1)
        // Hanging up is allowed only in the three talking states, and only with a stored session
        // ID. Each missing condition gets its own error text.
        if (HiLeiaPSManager.STATE == PSState.JoinMeetingTalking ||
            HiLeiaPSManager.STATE == PSState.CalleeConferenceTalking ||
            HiLeiaPSManager.STATE == PSState.CallerConferenceTalking
        ) {
            if (conferenceConfig.mSessionId.isNotEmpty()) {
                LeiaBoxUtils.getCallManager().hangup(conferenceConfig.mSessionId)
            } else {
                error(LeiaBoxUtils.getContext().getString(R.string.conference_message_lost))
            }
        } else {
            error(LeiaBoxUtils.getContext().getString(R.string.not_in_calling))
        }
    }

    /**
     * 设置数据帧监听器
     * @param listener FrameDataCallback?
     */
    override fun setCameraFrameListener(listener: FrameDataCallback?) {
        // Passing null clears the frame callback whatever the state is.
        if (listener == null) {
            MediaEngineHolder.getInstance().frameCameraData(null)
            return
        }
        // Not being in a call throws. When the foreground activity is not the calling screen, the
        // method returns without attaching the listener.
        if (!isInCalling()) {
            throw IllegalStateException("当前不在通话中！")
        }
        val currentActivity = AppManager.getAppManager().currentActivity()
        val isCalling = (currentActivity is BasePSActivity &&
                currentActivity.isCallingActivity())
        if (isCalling) {
            // The listener is attached only while the camera engine reports inUse. A missing
            // camera engine also counts as not in use and throws.
            if (MediaEngineHolder.getInstance().getCameraEngine()?.inUse() == true) {
                MediaEngineHolder.getInstance().frameCameraData(listener)
            } else {
                throw IllegalStateException("当前摄像头未开启！")
            }
        }
    }
}
