/*
 * Robolectric tests of the callee and join-by-code paths. Alice (1001) is started in the SDK, Bob
 * (1002) acts on the server through device requests, and each test waits with until for SDK
 * states, posted messages, server member states or the request log. Server member states are
 * ConferenceUserState values: 1 accepted, 2 refused, 3 timeout, 5 terminate.
 */
package com.cysavan.hileiaps

import android.content.Context
import android.net.ConnectivityManager
import com.cysavan.hileia.R
import com.cysavan.hileiaps.manager.HiLeiPSKit
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSConferenceState
import com.cysavan.hileiaps.manager.enums.PSState
import com.hileia.common.manager.CallManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalleeTest : SdkTestBase() {

    /** Bob (1002) calls the started Alice (1001) through the server; answers the conference id. */
    private fun invite(autoAnswer: String = "0"): Int {
        startUser()
        bind("1002", "Bob")
        // device takes the path and then name and value pairs; the created conference's id is read
        // from data.
        val id = device("/api/conference/create", "no", "1002", "name", "Bob", "autoAnswer", autoAnswer).getAsJsonObject("data")["id"].asInt
        // Adding 1001 as a member is what makes the started user an invitee.
        device("/api/conference/addMember", "id", "$id", "no", "1002", "members", "1001")
        return id
    }

    private fun declined() = messages(PSConferenceState.PSCallStateDeclined.value).map { it.reason }

    @Test
    fun anIncomingCallAnsweredByTheHostTalksAndEnds() {
        val id = invite()
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceWaitingUserChoose }
        assertEquals("1002", messages(PSConferenceState.PSCallStateIncoming.value).single().callerIDs)
        // Running one stateMachine step while the SDK waits for the user's choice answers the
        // call.
        HiLeiaPS.instance.stateMachine()
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceTalking }
        assertEquals(1, memberState(id, "1001"))
        // Accept and Talking are each posted exactly once, and both carry the conference id.
        assertEquals(listOf(id, id), listOf(PSConferenceState.PSCallStateAccept, PSConferenceState.PSCallStateTalking).map { messages(it.value).single().conferenceId })
        assertEquals("channel-$id", HiLeiaPS.conferenceConfig.roomId)

        // The error callback throws, so any endCall error fails the test.
        HiLeiPSKit.endCall { throw AssertionError(it) }
        until { messages(PSConferenceState.PSCallStateFinished.value).isNotEmpty() && HiLeiPSKit.getState() == PSState.MainRunning }
        until { memberState(id, "1001") == 5 }
    }

    @Test
    fun autoAnswerAnswersAtOnce() {
        HiLeiaPS.instance.setAutoAnswerEnable(true)
        // Both the SDK setting and the conference's autoAnswer of 1 are on, and no stateMachine
        // call is made before Talking.
        invite("1")
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceTalking }
    }

    @Test
    fun theWaitingModeAnswersAfterShowComingCall() {
        HiLeiaPS.instance.setAutoAnswerEnable(true)
        HiLeiaPS.instance.setAutoAnswerWaitingMode(true)
        invite("1")
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceWaitingUserChoose }
        // Three ticks pass without an answer, showing that the waiting mode holds the call until
        // showComingCall.
        ticks(3)
        assertEquals(PSState.CalleeConferenceWaitingUserChoose, HiLeiPSKit.getState())
        HiLeiPSKit.showComingCall()
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceTalking }
    }

    @Test
    fun declineTellsTheServer() {
        val id = invite()
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceWaitingUserChoose }
        // Setting calleeCancelState to Refused is enough for the SDK to send member state 2 and go
        // back to MainRunning.
        HiLeiaPS.instance.calleeCancelState = ConferenceUserState.ConferenceUserStateRefused
        until { HiLeiPSKit.getState() == PSState.MainRunning && memberState(id, "1001") == 2 }
    }

    @Test
    fun theCallerCancellingWhileTheCalleeWaitsToJoinDeclines() {
        val id = invite()
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceWaitingUserChoose }
        HiLeiaPS.instance.stateMachine()
        // Polls the request log every 10 ms until 1001's accepting member request has been sent,
        // so Bob's state 5 comes after the answer.
        while (server.log.none { it.startsWith("/api/conference/member id=$id&no=1001&state=1") }) Thread.sleep(10)
        device("/api/conference/member", "id", "$id", "no", "1002", "state", "5")
        until { declined().isNotEmpty() && HiLeiPSKit.getState() == PSState.MainRunning }
        // Exactly one decline, with reason 6.
        assertEquals(listOf(6), declined())
    }

    @Test
    fun noConnectReportWithinCalleeTimeoutCountDeclines() {
        // With the connect report held back, the callee stays in JoinConferenceWaitingForIM until
        // it declines with reason 2 and the server records 3.
        CallManager.holdConnectReport = true
        val id = invite()
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceWaitingUserChoose }
        HiLeiaPS.instance.stateMachine()
        until { HiLeiPSKit.getState() == PSState.CalleeConferenceJoinConferenceWaitingForIM }
        until { declined().isNotEmpty() && HiLeiPSKit.getState() == PSState.MainRunning }
        assertEquals(listOf(2), declined())
        until { memberState(id, "1001") == 3 }
    }

    @Test
    fun joinByCodeTalksAndEnds() {
        val failures = ArrayList<String?>()
        // Four failures are checked in order: not started, running with no user, an unknown code,
        // and no active network.
        HiLeiPSKit.joinConference("100001", {}, { failures.add(it.message) })
        // state is set directly so that MainRunning is reached without a started user.
        HiLeiaPS.instance.state = PSState.MainRunning
        HiLeiPSKit.joinConference("100001", {}, { failures.add(it.message) })
        HiLeiaPS.instance.state = PSState.MainInit
        startUser()
        HiLeiPSKit.joinConference("999999", {}, { failures.add(it.message) })
        // The third failure comes from the server's answer, so it is awaited; the fourth is then
        // asserted at once.
        until { failures.size == 3 }
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        HiLeiPSKit.joinConference("100001", {}, { failures.add(it.message) })
        val offline = app.getString(R.string.network_is_not_available)
        assertEquals(listOf("joinConference state exception:MainInit", "userId or userName is empty", "unknown conference code", offline), failures)
        assertEquals(offline, ShadowToast.getTextOfLatestToast())
        shadowOf(connectivity).setActiveNetworkInfo(network)

        bind("1002", "Bob")
        val conference = device("/api/conference/create", "no", "1002", "name", "Bob").getAsJsonObject("data")
        var joined = false
        HiLeiPSKit.joinConference(conference["code"].asString, { joined = true }, { throw it })
        until { joined }
        // The success callback has already run while the state is still
        // JoinMeetingWaitingJoinConference, before Talking.
        assertEquals(PSState.JoinMeetingWaitingJoinConference, HiLeiPSKit.getState())
        assertEquals(conference["id"].asInt, messages(PSConferenceState.PSCallJoinByCode.value).single().conferenceId)
        until { HiLeiPSKit.getState() == PSState.JoinMeetingTalking }
        HiLeiPSKit.endCall { throw AssertionError(it) }
        until { messages(PSConferenceState.PSCallStateFinished.value).isNotEmpty() && HiLeiPSKit.getState() == PSState.MainRunning }
    }
}
