/*
 * Tests outgoing calls from the signed-in user against a local conference server, driving each
 * case through HiLeiPSKit and checking three things: the SDK's state, the MessageEntity events
 * SdkTestBase records and what the server holds. The helpers build on each other. call issues
 * callCreate. dial starts Alice if needed, binds Bob and waits until the SDK is waiting for
 * members. placeCall then plays Bob accepting through a device request and waits for the talking
 * state. Most checks wait with until rather than asserting at once, since state changes arrive
 * asynchronously on the main looper.
 */
package com.cysavan.hileiaps

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import com.cysavan.hileia.R
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.enums.PSConferenceState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.mediaengine.FrameDataCallback
import com.cysavan.mediaengine.MediaEngineHolder
import com.hileia.common.enginer.LeiaBoxEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CallerTest : SdkTestBase() {

    /**
     * Each callee number becomes a Caller named after it. The default failure handler rethrows, so
     * an unexpected refusal fails the test, while tests that expect refusals pass a collector
     * instead. The d1 and d3 values come back in the dialing message checked in
     * aPlacedCallIsAnsweredAndTalks.
     */
    private fun call(vararg callees: String, failure: (Exception) -> Unit = { throw it }) =
        HiLeiPSKit.callCreate(callees.map { Caller(it, "Callee $it") }.toMutableList(), "d1", "d2", "d3", null, false, 100, {}, failure)

    /** Alice (1001) calls Bob (1002) and waits for him; answers the conference id. */
    private fun dial(): Int {
        // Starting only from MainInit lets placeCall run a second time in one test, after endCall
        // has returned the SDK to MainRunning, without starting the user again.
        if (HiLeiPSKit.getState() == PSState.MainInit) startUser()
        bind("1002", "Bob")
        call("1002")
        until { HiLeiPSKit.getState() == PSState.CallerConferenceWaitingMember }
        return HiLeiaPS.conferenceId
    }

    /** Bob accepts Alice's call through the server; answers the conference id. */
    private fun placeCall(): Int {
        val id = dial()
        // Member state 1 for 1002 is what this helper sends as Bob accepting; other tests send 2
        // for refusing and 5 for ending.
        device("/api/conference/member", "id", "$id", "no", "1002", "state", "1")
        until { HiLeiPSKit.getState() == PSState.CallerConferenceTalking }
        return id
    }

    /**
     * Pairs each cancel event's reason with its callee ids, so a whole sequence of cancels can be
     * compared in one assertion.
     */
    private fun cancelled() = messages(PSConferenceState.PSCallStateCancelled.value).map { it.reason to it.calleeIDs }

    @Test
    fun aPlacedCallIsAnsweredAndTalks() {
        val id = placeCall()
        val dialing = messages(PSConferenceState.PSCallStateDialing.value).single()
        assertEquals(listOf(id, "1002", "d1", "d3"), listOf(dialing.conferenceId, dialing.calleeID, dialing.data1, dialing.data3))
        assertEquals("1002", messages(PSConferenceState.PSCallMemberReady.value).single().calleeIDs)
        assertEquals(id, messages(PSConferenceState.PSCallStateTalking.value).single().conferenceId)
        assertTrue(HiLeiPSKit.isInCalling())
        // The session's channel id is built from the conference id, so conference 7 would give
        // "channel-7".
        assertEquals("channel-$id", LeiaBoxEngine.getInstance().callManager().curCallSession.channelId)

        // A second call after the same start keeps the account alive too.
        HiLeiPSKit.endCall {}
        until { HiLeiPSKit.getState() == PSState.MainRunning }
        // Only requests after this index count, so the keep-alive must come from the second call
        // and not from one logged earlier.
        val requests = server.log.size
        placeCall()
        until { server.log.drop(requests).any { it.startsWith("/api/keep/account") } }
    }

    @Test
    fun aCallPlacedAgainWhileDialingKeepsTheAccountAlive() {
        val first = dial()
        bind("1003", "Carol")
        call("1003")
        // Checking the id as well as the state waits for the new conference, because the state
        // alone is still CallerConferenceWaitingMember from the first call.
        until { HiLeiaPS.conferenceId != first && HiLeiPSKit.getState() == PSState.CallerConferenceWaitingMember }
        device("/api/conference/member", "id", "${HiLeiaPS.conferenceId}", "no", "1003", "state", "1")
        until { HiLeiPSKit.getState() == PSState.CallerConferenceTalking }
        val requests = server.log.size
        until { server.log.drop(requests).any { it.startsWith("/api/keep/account") } }
    }

    @Test
    fun callCreateRefusesWithoutCalleesRunningStateOrNetwork() {
        val failures = ArrayList<String?>()
        call("1002") { failures.add(it.message) }
        startUser()
        // start succeeded just before, so the empty callee list is the only reason for this second
        // refusal.
        call() { failures.add(it.message) }
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the third call fails with the offline string and also shows it
        // as a toast, while the state stays MainRunning.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        call("1002") { failures.add(it.message) }
        val offline = app.getString(R.string.network_is_not_available)
        assertEquals(listOf("sdk is not running state:MainInit", "callee list is empty", offline), failures)
        assertEquals(offline, ShadowToast.getTextOfLatestToast())
        assertEquals(PSState.MainRunning, HiLeiPSKit.getState())
    }

    @Test
    fun unknownAndBusyCalleesCancelTheCall() {
        startUser()
        // 9999 is never bound, so the call cancels with reason 4 and no callee ids.
        call("9999")
        until { cancelled().isNotEmpty() && HiLeiPSKit.getState() == PSState.MainRunning }
        bind("1002", "Bob")
        bind("1003", "Carol")
        // Carol's own conference with Bob as a member makes Bob busy, so the next call to him
        // cancels with reason 5 naming 1002.
        val other = device("/api/conference/create", "no", "1003", "name", "Carol").getAsJsonObject("data")["id"].asInt
        device("/api/conference/addMember", "id", "$other", "no", "1003", "members", "1002")
        call("1002")
        until { cancelled().size == 2 && HiLeiPSKit.getState() == PSState.MainRunning }
        assertEquals(listOf(4 to "", 5 to "1002"), cancelled())
    }

    @Test
    fun aRefusingCalleeCancelsTheCall() {
        val id = dial()
        device("/api/conference/member", "id", "$id", "no", "1002", "state", "2")
        until { cancelled().isNotEmpty() && HiLeiPSKit.getState() == PSState.MainRunning }
        assertEquals(listOf(3 to "1002"), cancelled())
    }

    @Test
    fun nobodyAnsweringTimesOutAndTellsTheServer() {
        // The timeout is set before dialing so that nobody answering ends the call within the
        // wait.
        HiLeiaPS.instance.setTimeout(2)
        val id = dial()
        until { cancelled().isNotEmpty() && HiLeiPSKit.getState() == PSState.MainRunning }
        assertEquals(listOf(6 to ""), cancelled())
        // Once the timeout has been reported, the server holds member state 3 for Alice and state
        // 3 for the conference.
        until { memberState(id, "1001") == 3 }
        assertEquals(3, detail(id)["state"].asInt)
    }

    @Test
    fun endCallHangsUpAndFinishes() {
        val errors = ArrayList<String>()
        // Without a call, endCall answers the not_in_calling error at once rather than failing.
        HiLeiPSKit.endCall { errors.add(it) }
        assertEquals(listOf(app.getString(R.string.not_in_calling)), errors)
        val id = placeCall()
        HiLeiPSKit.endCall { errors.add(it) }
        until { messages(PSConferenceState.PSCallStateFinished.value).isNotEmpty() && memberState(id, "1001") == 5 }
        assertEquals(listOf(PSState.MainRunning, -1), listOf(HiLeiPSKit.getState(), HiLeiaPS.conferenceId))
        assertNull(LeiaBoxEngine.getInstance().callManager().curCallSession)
        // Only the first error was recorded, so ending the real call reported none.
        assertEquals(1, errors.size)
    }

    @Test
    fun theFarSideEndingFinishesTheCall() {
        val id = placeCall()
        // Bob's member state 5 plays the far side hanging up.
        device("/api/conference/member", "id", "$id", "no", "1002", "state", "5")
        until { messages(PSConferenceState.PSCallStateFinished.value).isNotEmpty() && HiLeiPSKit.getState() == PSState.MainRunning }
        assertNull(LeiaBoxEngine.getInstance().callManager().curCallSession)
    }

    @Test
    fun stopDuringACallLogsOut() {
        val id = placeCall()
        // stop clears the state and the call session before it returns; only the server's view of
        // Alice catches up later.
        HiLeiPSKit.stop()
        assertEquals(PSState.MainInit, HiLeiPSKit.getState())
        assertNull(LeiaBoxEngine.getInstance().callManager().curCallSession)
        until { memberState(id, "1001") == 5 }

        // With the calling screen shown, stop closes it, and the stop completes as the call ends.
        HiLeiPSKit.Builder(app).customNavigatorEngine(RecordingNavigator().apply { callingScreen = screen })
        screen.calling = true
        placeCall()
        HiLeiPSKit.stop()
        // Here stop reaches MainInit only once the call has ended, so the test waits instead of
        // asserting at once.
        until { HiLeiPSKit.getState() == PSState.MainInit }
        // Starting again shows the SDK can be reused after such a stop.
        startUser()
    }

    @Test
    fun inCallControlsReachTheSession() {
        placeCall()
        val ps = HiLeiaPS.instance
        ps.openWhiteBoard(true, "leia-1002")
        ps.openARPoints(true, "leia-1002")
        ps.openSnapDraw(true, "/shot.png")
        ps.openSnapDraw(false, "/shot.png")
        ps.openARMarks(false, "leia-1002")
        ps.openCameraVideo("leia-1002", false)
        ps.openMuteAll()
        // Each control adds one entry to the session's switch list, in call order. Closing the
        // snapshot drawing records an empty path, and openMuteAll records a microphone switch for
        // the callee's leia id.
        assertEquals(listOf("board true", "mark true leia-1002", "freeze true /shot.png", "freeze false ", "slamMark false leia-1002",
            "camera leia-1002 false", "mic leia-1002 false"), LeiaBoxEngine.getInstance().callManager().curCallSession.switches)
    }

    @Test
    fun cameraShotAndFrameListenerNeedTheCallingScreenInACall() {
        val camera = CameraSource()
        HiLeiaPS.instance.registerCameraEngine(camera)
        val listener = FrameDataCallback { _, _, _ -> }
        val errors = ArrayList<String>()
        val shots = ArrayList<Bitmap>()
        // Outside a call, the shot is refused through the error callback, and setting a frame
        // listener throws IllegalStateException.
        HiLeiaPS.instance.cameraShot({ shots.add(it) }, { errors.add(it) })
        assertEquals(listOf(app.getString(R.string.is_not_calling)), errors)
        assertThrows(IllegalStateException::class.java) { HiLeiaPS.instance.setCameraFrameListener(listener) }

        placeCall()
        // Both need the calling screen to be shown as well as the call to be talking.
        screen.calling = true
        HiLeiaPS.instance.cameraShot({ shots.add(it) }, { errors.add(it) })
        until { shots.isNotEmpty() }
        HiLeiaPS.instance.setCameraFrameListener(listener)
        assertTrue(MediaEngineHolder.getInstance().frameCallback === listener)
        // Once the registered camera reports it is not in use, installing a listener throws again,
        // but clearing it with null still works.
        camera.used = false
        assertThrows(IllegalStateException::class.java) { HiLeiaPS.instance.setCameraFrameListener(listener) }
        HiLeiaPS.instance.setCameraFrameListener(null)
        assertNull(MediaEngineHolder.getInstance().frameCallback)
        HiLeiaPS.instance.unRegisterCameraEngine(camera)
    }
}
