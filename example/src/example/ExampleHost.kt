package example

import android.app.Activity
import android.os.Looper
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.MessageEntity
import com.cysavan.hileiaps.manager.enums.PSConferenceState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.publiclib.event.CysavanEvent
import com.cysavan.server.ConferenceServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A short host app (Robolectric is the Android host here): Alice places a call that Bob's device
 * accepts through the server replacement, talks, ends it and stops. It prints what the SDK posts and
 * its states, and asserts nothing. Run it with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    private var shown: PSState? = null

    /** Runs the main looper and the SDK's one-second tick until the state is reached. */
    private fun runUntil(state: PSState) {
        for (i in 1..300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (HiLeiPSKit.getState() != shown) {
                shown = HiLeiPSKit.getState()
                println("state: $shown")
            }
            if (shown == state) return
            Thread.sleep(20)
            if (i % 5 == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        println("gave up waiting for $state")
    }

    @Test
    fun run() {
        val server = ConferenceServer(emptyMap(), mapOf("calleeTimeoutCount" to "10"))
        val port = server.start(0)
        println("server replacement on 127.0.0.1:$port")
        val events = CysavanEvent.get().toObservable().subscribe { event ->
            val type = (event as? MessageEntity)?.let { m -> PSConferenceState.values().first { it.value == m.eventType } }
            println("event: ${type ?: ""} $event")
        }

        HiLeiPSKit.Builder(RuntimeEnvironment.getApplication()).serverUrl("127.0.0.1", "$port").timeOut(30).build()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        HiLeiPSKit.start(activity, Caller("1001", "Alice"), { println("started as 1001") }, { println("start failed: $it") })
        runUntil(PSState.MainRunning)

        // Bob's device signs in; Alice calls him
        ConferenceServer.request(port, "/api/user/bind", "no", "1002", "name", "Bob")
        HiLeiPSKit.callCreate(mutableListOf(Caller("1002", "Bob")), "order-42", "", "", null, false, 100,
            { println("calling 1002") }, { println("call failed: $it") })
        runUntil(PSState.CallerConferenceWaitingMember)

        // Bob's device accepts the invitation
        ConferenceServer.request(port, "/api/conference/member", "id", "${HiLeiaPS.conferenceId}", "no", "1002", "state", "1")
        runUntil(PSState.CallerConferenceTalking)

        HiLeiPSKit.endCall { println("end failed: $it") }
        runUntil(PSState.MainRunning)
        HiLeiPSKit.stop()
        println("stopped: ${HiLeiPSKit.getState()}")
        events.dispose()
        server.stop()
    }
}
