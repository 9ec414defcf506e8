/*
 * setUpSdk runs before each test and tearDownSdk after it. In between, a test reaches the SDK
 * through HiLeiPSKit or, as another device would, through device requests to the server. It
 * observes progress through the recorded events, the server's log and conference detail. Waiting
 * is done by driving the main looper with until or ticks, so SDK callbacks and timers posted there
 * actually run.
 */
package com.cysavan.hileiaps

import android.app.Activity
import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.HiLeiaPSManager
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.MessageEntity
import com.cysavan.hileiaps.ui.base.BasePSActivity
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.server.ConferenceServer
import com.google.gson.JsonParser
import com.hileia.common.manager.CallManager
import io.reactivex.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections

/** A host screen; the calling one when calling is true, which ends the call as it closes. */
open class HostScreen : BasePSActivity() {
    /**
     * Set by tests that need the SDK to see this screen as the calling screen; CallerTest's camera
     * and stop cases rely on it.
     */
    var calling = false
    override fun isComingCallActivity() = false
    override fun isCallingActivity() = calling
    /**
     * Closing the calling screen ends the call, which is how stop completes when a calling screen
     * is shown.
     */
    override fun finishCallActivity() {
        HiLeiPSKit.endCall {}
    }
}

/**
 * Starts the server replacement, installs the SDK against it and puts everything back afterwards:
 * the SDK's objects outlive a test in Robolectric's sandbox.
 */
abstract class SdkTestBase {
    val app: Application = RuntimeEnvironment.getApplication()
    lateinit var server: ConferenceServer
    var port = 0
    /**
     * A synchronized list, so additions by the subscription and reads by messages do not race if
     * events arrive off the test thread.
     */
    val events: MutableList<Any> = Collections.synchronizedList(ArrayList())
    private lateinit var subscription: Disposable
    lateinit var screen: HostScreen

    /**
     * Server configuration handed to ConferenceServer. StartTest overrides it and compares the
     * names the SDK fetches with these keys.
     */
    open fun configuration(): Map<String, String> = mapOf("calleeTimeoutCount" to "5")

    @Before
    fun setUpSdk() {
        server = ConferenceServer(mapOf("2001" to "secret"), configuration())
        // The port that start answers is used by serverUrl and by every device request.
        port = server.start(0)
        // Subscribing before the build records every event the SDK posts from then on.
        subscription = CysavanEvent.get().toObservable().subscribe { events.add(it) }
        HiLeiPSKit.Builder(app).serverUrl("127.0.0.1", port.toString()).timeOut(10).sniffTime(1).build()
        screen = Robolectric.buildActivity(HostScreen::class.java).setup().get()
    }

    @After
    fun tearDownSdk() {
        // Order matters. SDK params and the call manager flag are reset before the server stops,
        // then each config object is set back to a fresh instance's values.
        HiLeiaPS.instance.initSDKParams()
        CallManager.holdConnectReport = false
        subscription.dispose()
        server.stop()
        for (config in listOf(HiLeiaPSManager.SDK_CONFIG, HiLeiaPSManager.EXTERNAL_CONFIG, HiLeiaPSManager.RECORD_CONFIG)) {
            val fresh = config.javaClass.getDeclaredConstructor().newInstance()
            // ArrayList fields are cleared in place, so the same list object stays referenced.
            // Every other instance field is copied from a newly built object, which needs each
            // config class to have a no-argument constructor.
            config.javaClass.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.forEach {
                it.isAccessible = true
                if (it.type == java.util.ArrayList::class.java) (it.get(config) as ArrayList<*>).clear() else it.set(config, it.get(fresh))
            }
        }
    }

    /** Runs the main looper, a tick each 100 ms, until the condition holds (at most 60 ticks). */
    fun until(condition: () -> Boolean) {
        // Each pass idles, checks and sleeps 10 ms. Every tenth pass also advances the looper
        // clock by one second, so 600 passes give about 6 seconds of real time.
        for (i in 1..600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
            if (i % 10 == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        // A last check after the loop, so a condition met during the final sleep still passes.
        assertTrue("condition not reached", condition())
    }

    /** Lets that many ticks pass, with time for their answers. */
    fun ticks(count: Int) = repeat(count) {
        // Unlike until, this never returns early; tests use it to show that nothing new happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun startUser(no: String = "1001", name: String = "Alice", activity: Activity = screen) {
        var started = false
        // The failure handler rethrows, so a refused start fails the test. start returns before
        // success is posted, so until waits for it.
        HiLeiPSKit.start(activity, Caller(no, name), { started = true }, { throw it })
        until { started }
    }

    /** A plain HTTP call to the server, as another device makes it; answers the data. */
    fun device(path: String, vararg keyValues: String) =
        JsonParser.parseString(ConferenceServer.request(port, path, *keyValues)).asJsonObject

    fun bind(no: String, name: String) = device("/api/user/bind", "no", no, "name", name)

    /**
     * Events that are not MessageEntity are skipped.
     */
    fun messages(type: Int) = events.filterIsInstance<MessageEntity>().filter { it.eventType == type }

    fun detail(id: Int) = device("/api/conference/detail", "id", id.toString()).getAsJsonObject("data")

    fun memberState(id: Int, no: String) =
        detail(id).getAsJsonArray("members").map { it.asJsonObject }.first { it["memberID"].asString == no }["state"].asInt
}
