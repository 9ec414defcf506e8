/*
 * Checks that Builder options and individual setters reach the objects that hold them. These are
 * the SDK config, the external and record configs, shared settings, the engine's setting manager,
 * the URL manager, the log uploader and the media engine singletons. The small test doubles
 * defined here are reused by CallerTest: a camera source whose in-use flag can be switched, a
 * navigator that records which screen it was asked to open, and an empty media class. Each test
 * reads stored values straight back, so it relies on SdkTestBase resetting the config objects
 * between tests. The media engine registrations are undone by the tests themselves.
 */
package com.cysavan.hileiaps

import android.app.Activity
import android.content.Context
import com.cysavan.hiarlog.HiARLog
import com.cysavan.hileia.R
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.HiLeiaPSManager
import com.cysavan.hileiaps.manager.HiLeiaPSReal
import com.cysavan.hileiaps.manager.core.FloatWidgetConfig
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.navigation.NavigatorEngine
import com.cysavan.mediaengine.MediaEngineHolder
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.engines.CameraPlugin
import com.cysavan.mediaengine.engines.IHiLeiaPSVideoSource
import com.cysavan.mediaengine.engines.IVideoSource
import com.cysavan.mediaengine.entity.ExtImageError
import com.cysavan.mediaengine.entity.ExtImageInfo
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.urlmanager.RetrofitUrlManager
import com.cysavan.publiclib.video.media.BaseMedia
import com.hileia.common.enginer.LeiaBoxEngine
import com.hileia.common.entity.proto.Enums
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * One object serves as video source, HiLeiaPS video source and camera engine. used is what inUse
 * answers, and CallerTest turns it off to make frame listener setup fail.
 */
class CameraSource(var used: Boolean = true) : IVideoSource, IHiLeiaPSVideoSource, ICameraEngine {
    override fun inUse() = used
}

/**
 * Each navigation hook appends a name to opened instead of starting a screen, so tests can check
 * which hooks were reached and in what order.
 */
class RecordingNavigator : NavigatorEngine {
    val opened = ArrayList<String>()
    var callingScreen: Activity? = null
    override fun navigateToContact(activity: Activity) { opened.add("contact") }
    override fun navigationToRecording(activity: Activity) { opened.add("recording") }
    override fun navigateServiceToInCall(context: Context) { opened.add("inCall") }
    /**
     * Answers the activity set in callingScreen, or null; this is how CallerTest makes stop find a
     * calling screen to close.
     */
    override fun isCallingActivityExistsInStack() = callingScreen
}

/**
 * An empty subclass, so configVideoMedia has a distinct class to store and the test can compare
 * it.
 */
class Media : BaseMedia()

@RunWith(RobolectricTestRunner::class)
class InstallAndSettingsTest : SdkTestBase() {

    @Test
    fun builderInstallsTheSdkAndEachOptionLandsWhereTheCodePutsIt() {
        val navigator = RecordingNavigator()
        val widget = FloatWidgetConfig()
        val source = CameraSource()
        // serverUrl takes the host and port for the HTTP domain, built from the test server's
        // port. Its third argument is a separate port that the test expects only in the engine's
        // setting manager.
        HiLeiPSKit.Builder(app).debugMode(true).timeOut(25).sniffTime(4).serverUrl("127.0.0.1", port.toString(), "30188")
            .appKeyAndSecret("key", "secret").openRecord(false).enableFlagLight(true).callResolution(720)
            .callLocalVolume(40).requestFloatPermission(true).autoPreviewMode(true).configFloatConfig(widget)
            .configVideoMedia(Media::class.java).configExternalVideoSource(source).customNavigatorEngine(navigator)
            .errorEventMode(true).sentryDsn("http://key@127.0.0.1:9/1").build()

        assertTrue(HiLeiaPSReal.isInit())
        // The domain uses plain http because no secure flag is passed here, unlike
        // setServerAddress below.
        assertEquals("http://127.0.0.1:$port", RetrofitUrlManager.getInstance().globalDomain)
        val settings = LeiaBoxEngine.getInstance().settingManager()
        assertEquals(listOf(Enums.ProtocolType.HTTP, "127.0.0.1", "30188"), listOf(settings.protocol, settings.ip, settings.port))
        assertEquals("key", LeiaBoxEngine.getInstance().appKey)
        val config = HiLeiPSKit.getSDKConfig()
        // The package name is the value the test expects config.packageName to hold after build.
        assertEquals(listOf(true, 25, 4, 40, true, true, "http://key@127.0.0.1:9/1", "com.cysavan.hileia"),
            listOf(config.debugModel, config.timeoutCount, config.sniffConferenceTime, config.volume, config.sdkRequestFloat,
                config.sendErrorEvent, config.sentryDSN, config.packageName))
        assertSame(navigator, config.navigatorEngine)
        assertFalse(HiLeiaPS.externalConfig.needRecord)
        assertTrue(HiLeiaPS.externalConfig.autoPreviewMode)
        assertTrue(SettingShared.getEnableFlashLight(app))
        assertEquals(720, SettingShared.getCallResolution(app))
        assertSame(widget, HiLeiaPSManager.WIDGET_CONFIG)
        assertEquals(Media::class.java, HiLeiaPS.recordConfig.mediaClass)
        assertTrue(source in MediaEngineHolder.getInstance().videoSources)
        // init's feature flags, then the SDK's info
        assertTrue(HiLeiaPS.instance.hasFlag(0b1010) && !HiLeiaPS.instance.hasFlag(0x100))
        assertEquals("2.1.19_240325", HiLeiPSKit.getVersion())
        assertTrue(HiLeiaPS.instance.getSDKFileDir()!!.endsWith("ChannelPhoto"))
        assertEquals(PSState.MainInit.value, HiLeiaPS.instance.getCurrentSDKState())
        // tearDownSdk does not reset MediaEngineHolder, so the source is removed here to keep it
        // out of later tests.
        MediaEngineHolder.getInstance().removeVideoSource(source)
    }

    @Test
    fun startBeforeInitFails() {
        // Undoing the install made in setUpSdk is what makes start refuse. The failure arrives
        // synchronously, so no until is needed.
        HiLeiaPSReal.uninit()
        var failure: Exception? = null
        HiLeiPSKit.start(screen, Caller("1001", "Alice"), {}, { failure = it })
        assertEquals(app.getString(R.string.need_init_before_start), failure?.message)
    }

    @Test
    fun settersStoreTheirValues() {
        HiLeiPSKit.setAecMode(true)
        HiLeiPSKit.openVibrateMode(true)
        HiLeiPSKit.openHighLowStream(true)
        HiLeiPSKit.openAutoTest(true)
        HiLeiPSKit.openLogUpload(true)
        HiLeiPSKit.setScreenShare(true)
        // 130 is read back unchanged; no volume range is applied.
        HiLeiPSKit.setLocalVolume(130)
        HiLeiPSKit.showImageSaveButton(false)
        HiLeiPSKit.openScheduleConfig(true)
        HiLeiPSKit.openFlashLightMode(true)
        val ps = HiLeiaPS.instance
        ps.setLongitudeAndLatitude("121.5", "31.2")
        ps.setAutoAnswerEnable(true)
        ps.setAutoAnswerWaitingMode(true)
        ps.setUSBAutoPreviewMode(true)
        ps.setAesMode(true)
        ps.setToken("token")
        ps.setCallResolution(480)
        ps.needRecord(false)
        val config = HiLeiPSKit.getSDKConfig()
        // Ten setters expect true, followed by the volume and the token. The flash light flag is
        // read back from shared settings rather than the config.
        assertEquals(List(10) { true } + listOf(130, "token"),
            listOf(config.aecOnOff, config.vibrateOnOff, config.remoteHighLowStream, config.autoTest, config.uploadLog,
                config.needScreenShare, config.autoAnswerEnabled, config.aesMode, HiLeiaPS.externalConfig.scheduleConfig,
                SettingShared.getEnableFlashLight(app), config.volume, config.token))
        val external = HiLeiaPS.externalConfig
        assertEquals(listOf("121.5", "31.2", false, true, true, false), listOf(external.longitude, external.latitude,
            external.showImageButton, external.autoAnswerWaitingMode, external.usbCameraAutoPreviewMode, external.needRecord))
        assertEquals(480, SettingShared.getCallResolution(app))

        // setCalleeTip clamps the time
        for ((time, stored) in listOf(-3 to -1, 3 to 5, 20 to 20, 80 to 50)) {
            ps.setCalleeTip("joined", time)
            assertEquals(stored, external.sniffCount)
        }
        // The tip text is kept from the last call.
        assertEquals("joined", external.sniffToast)

        // configRecord keeps the old title and lists on empty ones and replaces them otherwise
        HiLeiPSKit.configRecord("Title", arrayListOf("a", "b"), arrayListOf("t"))
        HiLeiPSKit.configRecord("", arrayListOf(), arrayListOf())
        assertEquals(listOf("Title", listOf("a", "b"), listOf("t")), HiLeiaPS.recordConfig.run { listOf(defaultTitle, categoryList, tagList) })
        // Each argument is judged on its own: the new title and category list replace the old
        // ones, while the empty tag list leaves "t" in place.
        HiLeiPSKit.configRecord("New", arrayListOf("c"), arrayListOf())
        assertEquals(listOf("New", listOf("c"), listOf("t")), HiLeiaPS.recordConfig.run { listOf(defaultTitle, categoryList, tagList) })
    }

    @Test
    fun setServerAddressMovesTheDomainEngineAndLogServer() {
        // The true flag selects HTTPS for the domain, the engine protocol and the log server host.
        // The last argument is the port for the engine and the log server, while the second builds
        // the domain.
        HiLeiPSKit.setServerAddress("10.1.2.3", "8443", true, "30200")
        assertEquals("https://10.1.2.3:8443", RetrofitUrlManager.getInstance().globalDomain)
        val settings = LeiaBoxEngine.getInstance().settingManager()
        assertEquals(listOf(Enums.ProtocolType.HTTPS, "10.1.2.3", "30200"), listOf(settings.protocol, settings.ip, settings.port))
        assertEquals(listOf("https://10.1.2.3", "30200"), listOf(HiARLog.getInstance().host, HiARLog.getInstance().port))
        // An empty host, an empty port and a host with a space are each ignored, leaving the
        // domain and engine port from the first call.
        for ((ip, serverPort) in listOf("" to "80", "10.9.9.9" to "", "bad host" to "80")) {
            HiLeiPSKit.setServerAddress(ip, serverPort, false, "1")
            assertEquals("https://10.1.2.3:8443", RetrofitUrlManager.getInstance().globalDomain)
            assertEquals("30200", settings.port)
        }
    }

    @Test
    fun videoSourcesAndCameraEnginesReachTheMediaEngine() {
        val ps = HiLeiaPS.instance
        val source = CameraSource()
        val media = MediaEngineHolder.getInstance()
        // Sources can be added through HiLeiPSKit or HiLeiaPS. Each add and register is undone
        // straight after, so the singletons end as they started.
        HiLeiPSKit.addVideoSource(source)
        assertTrue(source in media.videoSources)
        ps.removeVideoSource(source)
        assertFalse(source in media.videoSources)
        ps.registerCameraEngine(source)
        assertSame(source, media.cameraEngine)
        ps.unRegisterCameraEngine(source)
        assertNull(media.cameraEngine)
        ps.addHiLeiaPSVideoSource(source)
        // HiLeiaPS video sources go to CameraPlugin's list, not to MediaEngineHolder's.
        assertTrue(source in CameraPlugin.getInstance().cameras)
        ps.removeHiLeiaPSVideoSource(source)
        assertFalse(source in CameraPlugin.getInstance().cameras)
    }

    @Test
    fun addExtImageChecksPositionSizeAndResource() {
        val errors = ArrayList<Int>()
        val ps = HiLeiaPS.instance
        val media = MediaEngineHolder.getInstance()
        // Invalid images are reported through the callback with the error code and never added. A
        // second value of 5000 gives the position error, a fourth value of 0 the size error, and
        // an empty path with -1 the resource error.
        ps.addExtImage(ExtImageInfo(10, 5000, 10, 10, "a.png", -1)) { errors.add(it) }
        ps.addExtImage(ExtImageInfo(10, 10, 10, 0, "a.png", -1)) { errors.add(it) }
        ps.addExtImage(ExtImageInfo(10, 10, 10, 10, "", -1)) { errors.add(it) }
        assertEquals(listOf(ExtImageError.ExtImagePositionError, ExtImageError.ExtImageSizeError, ExtImageError.ExtImageResourceError)
            .map { it.errorCode }, errors)
        assertTrue(media.extImages.isEmpty())
        // An empty path is accepted when the last value is 7 instead of -1.
        val good = ExtImageInfo(10, 10, 100, 50, "", 7)
        ps.addExtImage(good) { errors.add(it) }
        assertEquals(listOf(good), media.extImages)
        ps.clearExtImage()
        assertTrue(media.extImages.isEmpty())
    }

    @Test
    fun navigationHooksReachTheHostNavigator() {
        // Before a navigator is installed, these calls must not throw; the recording navigator
        // made afterwards sees none of them.
        HiLeiaPS.instance.showContactList(screen)
        HiLeiPSKit.openRecordActivity(screen)
        val navigator = RecordingNavigator()
        // customNavigatorEngine applies without build, so only the two calls after it are
        // recorded.
        HiLeiPSKit.Builder(app).customNavigatorEngine(navigator)
        HiLeiaPS.instance.showContactList(screen)
        HiLeiPSKit.openRecordActivity(screen)
        assertEquals(listOf("contact", "recording"), navigator.opened)
    }
}
