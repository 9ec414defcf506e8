/*
 * Drives the call flows through PSState, kept in HiLeiaPSManager.STATE rather than in the object.
 * initKeepLive starts a main-thread Handler chain that runs keepLive every second: the KeepRequest
 * polls go out, a pending caller or callee cancel is applied, and stateMachine moves the states
 * that move by themselves. Server calls go through requestObservable, whose lambdas change state,
 * post EventManager events or set a cancel for the next tick. The engine reports connects and
 * hangups through MessageCallback, matched against conferenceConfig.mSessionId. Each flow ends in
 * recoverCall, which returns to MainRunning, or to MainInit through initSDKParams once a stop is
 * pending.
 */
package com.cysavan.hileiaps.manager.base

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.HiLeiaPS.Companion.conferenceConfig
import com.cysavan.hileiaps.manager.HiLeiaPS.Companion.conferenceId
import com.cysavan.hileiaps.manager.HiLeiaPS.Companion.currentName
import com.cysavan.hileiaps.manager.HiLeiaPS.Companion.currentNo
import com.cysavan.hileiaps.manager.HiLeiaPSManager
import com.cysavan.hileiaps.manager.core.CallerRequestAddMember2
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.manager.core.KeepRequest
import com.cysavan.hileiaps.manager.core.callerOf
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.manager.data.PSConferenceModel
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.getApiKeepService
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.net.model.UserResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.StringUtils
import com.cysavan.hileiaps.utils.requestDefaultObservable
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.hileia.common.enginer.LeiaBoxEngine
import com.hileia.common.enginer.MessageCallback
import io.reactivex.Observable

/**
 * The SDK's state machine: the one-second tick, the server requests of each flow and the engine's
 * session reports.
 */
abstract class BaseSDK : MessageCallback {
    /**
     * Other code that uses STATE sees the same value; assigning here skips the log that
     * changeState writes.
     */
    var state: PSState
        get() = HiLeiaPSManager.STATE
        set(value) {
            HiLeiaPSManager.STATE = value
        }

    /** A cancel asked for by the caller flow; the tick carries it out. Create means none. */
    var callerCancelState: ConferenceUserState = ConferenceUserState.ConferenceUserStateCreate

    /** A decline asked for by the callee flow; the tick carries it out. Create means none. */
    var calleeCancelState: ConferenceUserState = ConferenceUserState.ConferenceUserStateCreate

    /**
     * Set through setStopping; while it is true, recoverCall ends a call with a full reset to
     * MainInit instead of MainRunning.
     */
    private var stopping = false

    /** The user bindStart bound; recoverConfig clears the config's copy, so each call gets it back. */
    protected var leiaUser = UserResponse()
    /**
     * Bound to the main looper, so tick and keepLive run on the main thread; the chain stops only
     * when removeCallbacks(tick) runs.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            keepLive()
            handler.postDelayed(this, 1000)
        }
    }

    fun changeState(newState: PSState) {
        DebugUtils.logI("state:$state -> $newState", 1)
        state = newState
    }

    fun isRunning(): Boolean = state != PSState.MainInit && state != PSState.MainStopped

    fun isStopping(): Boolean = stopping

    fun setStopping(stopping: Boolean) {
        this.stopping = stopping
    }

    fun isStoppingState(): Boolean = stopping || state == PSState.MainStopped

    /**
     * ORs the bits in: mFlags 0b0101 with flags 0b0010 gives 0b0111, and a flag already set stays
     * set.
     */
    fun addConferenceFeature(flags: Int) {
        HiLeiaPSManager.SDK_CONFIG.mFlags = HiLeiaPSManager.SDK_CONFIG.mFlags or flags
    }

    /**
     * Back to MainInit: the tick stopped, the engine callback removed, requests cancelled and the
     * user, conference and pending cancels cleared.
     */
    fun initSDKParams() {
        handler.removeCallbacks(tick)
        LeiaBoxEngine.getInstance().removeMessageCallback(this)
        KeepRequest.clear()
        HiLeiaPSManager.SDK_CONFIG.currentInfo = Caller()
        callerCancelState = ConferenceUserState.ConferenceUserStateCreate
        calleeCancelState = ConferenceUserState.ConferenceUserStateCreate
        // stateMachineCaller returns at once while CHECK_ON_GOING is true, so clearing it lets the
        // next call send createConference again.
        HiLeiaPSManager.CHECK_ON_GOING = false
        HiLeiaPSManager.PAUSE_MARK = false
        // Cleared before recoverCall runs: recoverCall calls back into initSDKParams while
        // stopping is true, so leaving it set would recurse without end.
        stopping = false
        leiaUser = UserResponse()
        // Passing MainInit overrides recoverCall's default of MainRunning; the just-emptied
        // leiaUser is what goes back into the config.
        recoverCall(PSState.MainInit)
    }

    fun initKeepLive(activity: Activity) {
        DebugUtils.logI("keep live from ${activity.localClassName}")
        handler.removeCallbacks(tick)
        // Removing any posted tick first keeps a second initKeepLive from starting a second chain
        // that would poll twice a second.
        handler.postDelayed(tick, 1000)
    }

    private fun keepLive() {
        // The polls go first, then the pending cancels, then stateMachine, all in one tick.
        KeepRequest.keepAccountAlive()
        KeepRequest.keepConferenceAlive()
        KeepRequest.checkComingCall()
        KeepRequest.uploadDeviceInfo()
        KeepRequest.updateLargestTick()
        KeepRequest.checkCallerAnswer()
        KeepRequest.checkCalleeAndInviteWaiting()
        KeepRequest.checkTalkingState()
        KeepRequest.checkInviteAndCalleeConference()
        KeepRequest.checkAutoAnswerWaitingMode()
        // A caller cancel takes two steps in the same tick: the code is saved in CANCEL_CODE and
        // the state set to CallerConferenceCancel, then stateMachine below reaches
        // stateMachineCaller, which tells the server and recovers.
        if (callerCancelState != ConferenceUserState.ConferenceUserStateCreate) {
            HiLeiaPSManager.CANCEL_CODE = callerCancelState
            callerCancelState = ConferenceUserState.ConferenceUserStateCreate
            changeState(PSState.CallerConferenceCancel)
        }
        if (calleeCancelState != ConferenceUserState.ConferenceUserStateCreate) {
            // The code is copied because the field is reset before the server is told.
            val code = calleeCancelState
            calleeCancelState = ConferenceUserState.ConferenceUserStateCreate
            hangupSession()
            tellServer(code)
            recoverCall()
        }
        // Waiting for the user's choice does not move by itself: stateMachine() there answers the call.
        if (state != PSState.CalleeConferenceWaitingUserChoose) {
            stateMachine()
        }
    }

    /**
     * Moves the states that move by themselves; called in CalleeConferenceWaitingUserChoose, it
     * answers the call.
     */
    fun stateMachine() {
        when (state) {
            // The accepted state goes to the server first, and only its success posts the accept
            // event and moves on; a failure sets a SystemError decline that the next tick carries
            // out.
            PSState.CalleeConferenceWaitingUserChoose -> {
                val conference = conferenceConfig.currentConference
                requestObservable({
                    getApiService().memberState(conference.id, currentNo, ConferenceUserState.ConferenceUserStateAccepted.value)
                }, {
                    EventManager.callStateAccept(conference.id, conference.callerOf(currentNo))
                    changeState(PSState.CalleeConferenceWaitJoinConference)
                }, {
                    calleeCancelState = ConferenceUserState.ConferenceUserStateSystemError
                })
            }
            // Both join states call joinChannel with the room saved earlier; they differ only in
            // the waiting state they move to.
            PSState.CalleeConferenceWaitingJoinChannel -> joinChannel(PSState.CalleeConferenceJoinConferenceWaitingForIM)
            PSState.JoinMeetingWaitingJoinChannel -> joinChannel(PSState.JoinMeetingJoinConferenceWaitingForIM)
            in PSState.CallerConferenceCheckOnGoing..PSState.CallerConferenceCancel -> stateMachineCaller()
            else -> Unit
        }
    }

    private fun joinChannel(waitingForIM: PSState) {
        // onCallConnected moves to talking only from this WaitingForIM state and only for the
        // session id stored below.
        changeState(waitingForIM)
        conferenceConfig.waitingCounter = 0
        conferenceConfig.mSessionId =
            LeiaBoxUtils.getCallManager().joinChannel(conferenceConfig.roomId, conferenceConfig.roomKey)
    }

    /**
     * CallerConferenceCheckOnGoing creates the conference (dialing event) and adds the callees, whose
     * answer CallerRequestAddMember2 takes; CallerConferenceCancel tells the server and goes back to
     * MainRunning.
     */
    fun stateMachineCaller() {
        when (state) {
            PSState.CallerConferenceCheckOnGoing -> {
                // The tick calls this every second while createConference is pending; the flag
                // keeps it to one request at a time.
                if (HiLeiaPSManager.CHECK_ON_GOING) return
                HiLeiaPSManager.CHECK_ON_GOING = true
                val config = conferenceConfig
                requestObservable({
                    getApiService().createConference(
                        currentNo, currentName, config.mDataList[0], config.mDataList[1], config.mDataList[2],
                        config.scheduleCode, config.autoAnswerString
                    )
                }, { response ->
                    HiLeiaPSManager.CHECK_ON_GOING = false
                    val conference = response?.data
                    // The answer is dropped when the state has left CheckOnGoing meanwhile or when
                    // it carries no conference; the flag is cleared first in either case.
                    if (state != PSState.CallerConferenceCheckOnGoing || conference == null) return@requestObservable
                    config.currentConference = conference
                    // One joined string of the callees' numbers serves both the dialing event and
                    // addMember.
                    val callees = StringUtils.connectString(config.beCaller.map { it.no })
                    EventManager.callStateDialing(conference.id, callees)
                    changeState(PSState.CallerConferenceAddMember)
                    requestDefaultObservable({ getApiService().addMember(conference.id, currentNo, callees) }, {
                        it?.let(CallerRequestAddMember2)
                    }, {
                        // A failed addMember sets a SystemError cancel, which the next tick turns
                        // into CallerConferenceCancel and a recovery.
                        EventManager.callStateCancelled(conference.id, 4)
                        callerCancelState = ConferenceUserState.ConferenceUserStateSystemError
                    })
                }, {
                    // A failed createConference ends the same way, after clearing the guard so a
                    // later call can try again.
                    HiLeiaPSManager.CHECK_ON_GOING = false
                    EventManager.callStateCancelled(conferenceId, 4)
                    callerCancelState = ConferenceUserState.ConferenceUserStateSystemError
                })
            }
            PSState.CallerConferenceCancel -> {
                tellServer(HiLeiaPSManager.CANCEL_CODE)
                recoverCall()
            }
            else -> Unit
        }
    }

    /**
     * Starts the engine's session with the callees that accepted.
     */
    fun callHiLeia(leiaIds: List<String>) {
        val conference = conferenceConfig.currentConference
        changeState(PSState.CallerConferenceWaitingJoinChannel)
        // Null channel fields become empty strings; the returned session id is what the connect
        // and hangup reports must match.
        conferenceConfig.roomId = conference.channelID ?: ""
        conferenceConfig.roomKey = conference.channelKey ?: ""
        conferenceConfig.mSessionId =
            LeiaBoxUtils.getCallManager().call(conferenceConfig.roomId, conferenceConfig.roomKey, leiaIds)
    }

    override fun onCallConnected(sessionId: String) {
        // Reports for other sessions are ignored, and so are connects in any state but the three
        // waiting ones.
        if (sessionId != conferenceConfig.mSessionId) return
        val talking = when (state) {
            PSState.CallerConferenceWaitingJoinChannel -> PSState.CallerConferenceTalking
            PSState.CalleeConferenceJoinConferenceWaitingForIM -> PSState.CalleeConferenceTalking
            PSState.JoinMeetingJoinConferenceWaitingForIM -> PSState.JoinMeetingTalking
            else -> return
        }
        // The leiaID that bindStart copied into currentInfo, or empty when it is null.
        conferenceConfig.selfUserId = HiLeiaPSManager.SDK_CONFIG.currentInfo.leiaID ?: ""
        conferenceConfig.startTime = System.currentTimeMillis()
        changeState(talking)
        EventManager.callStateTalking(conferenceId)
    }

    /**
     * The end of a call: the server is told, the finished event posted, the configs recovered.
     */
    override fun onCallHangup(sessionId: String) {
        // Runs the finish path only for the current session and only while isInCalling reports a
        // call.
        if (sessionId != conferenceConfig.mSessionId || !HiLeiaPS.instance.isInCalling()) return
        tellServer(ConferenceUserState.ConferenceUserStateTerminate)
        EventManager.callStateFinished(conferenceId)
        recoverCall()
    }

    /**
     * In a call: hang up, tell the server, reset.
     */
    fun exceptionLogout() {
        // Hang up and tell the server first, while mSessionId and conferenceId still hold the
        // call, because initSDKParams then recovers the conference config.
        hangupSession()
        tellServer(ConferenceUserState.ConferenceUserStateTerminate)
        initSDKParams()
    }

    private fun hangupSession() {
        if (conferenceConfig.mSessionId.isNotEmpty()) {
            LeiaBoxUtils.getCallManager().hangup(conferenceConfig.mSessionId)
        }
    }

    /** Sets the user's member state in the current conference on the server. */
    private fun tellServer(memberState: ConferenceUserState) {
        val id = conferenceId
        // -1 stands for no conference, and then no request is sent; the answer is not looked at
        // either way.
        if (id != -1) {
            requestObservable({ getApiService().memberState(id, currentNo, memberState.value) })
        }
    }

    /** The end of a call; a stop asked for during the call completes here. */
    private fun recoverCall(next: PSState = PSState.MainRunning) {
        // A pending stop turns the end of a call into initSDKParams, which ends at MainInit
        // whatever next was passed.
        if (stopping) return initSDKParams()
        HiLeiaPSManager.CONFERENCE_CONFIG.recoverConfig()
        conferenceConfig.leiaUser = leiaUser
        HiLeiaPSManager.CALLING_STATE.recoverConfig()
        // Auto answer mode and the saved cancel code are reset for every call, so the next call
        // starts without them.
        HiLeiaPSManager.EXTERNAL_CONFIG.autoAnswerMode = false
        HiLeiaPSManager.CANCEL_CODE = ConferenceUserState.ConferenceUserStateCreate
        changeState(next)
    }

    /**
     * The configuration list fills, by name, the SDKConfig fields that the tick reads.
     */
    fun getConfigurationCall() {
        requestObservable({ getApiKeepService().getConfiguration() }, { response ->
            val config = HiLeiaPSManager.SDK_CONFIG
            response?.data?.forEach {
                // Names not listed are skipped; toBoolean gives true only for "true" in any case,
                // and toInt throws for a value that is not a whole number. A calleeTimeoutCount
                // entry of "10" sets 10 in place of the default 30.
                when (it.name) {
                    "needUploadDeviceInfo" -> config.needUploadDeviceInfo = it.value.toBoolean()
                    "uploadDeviceTime" -> config.uploadDeviceTime = it.value.toInt()
                    "updateTickTime" -> config.updateTickTime = it.value.toInt()
                    "calleeTimeoutCount" -> config.calleeTimeoutCount = it.value.toInt()
                }
            }
        })
    }

    /**
     * Binds the caller on the server: it becomes the current user and the SDK runs. A refusal
     * resets the SDK and hands the server's comment to failure.
     */
    fun bindStart(caller: Caller, success: () -> Unit, failure: (Exception) -> Unit) {
        // With no data in the answer, neither success nor failure is called and the state stays as
        // it was.
        requestObservable({ getApiService().bindUser(caller.no, caller.name) }, { response ->
            val user = response?.data ?: return@requestObservable
            // The passed-in Caller itself gets the leiaID and then becomes currentInfo, so the
            // host's object is changed.
            caller.leiaID = user.leiaID
            HiLeiaPSManager.SDK_CONFIG.currentInfo = caller
            HiLeiaPSManager.SDK_CONFIG.token = user.token
            leiaUser = user
            conferenceConfig.leiaUser = user
            changeState(PSState.MainRunning)
            success()
        }, {
            // A refusal first resets the SDK to MainInit; the message is null when the error
            // carries none.
            initSDKParams()
            failure(Exception(it?.message))
        })
    }

    fun bindPassword(user: String, password: String, success: (ContactResponse) -> Unit, failure: (Exception) -> Unit) =
        login({ getApiService().login(user, password, null, null) }, success, failure)

    fun bindToken(token: String, success: (ContactResponse) -> Unit, failure: (Exception) -> Unit) =
        login({ getApiService().login(null, null, token, null) }, success, failure)

    fun bindUserId(userID: String, userName: String, success: (ContactResponse) -> Unit, failure: (Exception) -> Unit) =
        login({ getApiService().login(userID, null, null, userName) }, success, failure)

    private fun login(
        request: () -> Observable<ApiResponse<ContactResponse>>,
        success: (ContactResponse) -> Unit,
        failure: (Exception) -> Unit
    ) {
        // Unlike bindStart these logins change no state; null data calls neither callback.
        requestObservable(request, { response -> response?.data?.let(success) }, { failure(Exception(it?.message)) })
    }

    /**
     * With isSelf the server answers only a conference that the current user is in.
     */
    fun conferenceDetail(conferenceId: String, isSelf: Boolean, success: (PSConferenceModel) -> Unit) {
        requestObservable({ getApiService().conferenceDetail(conferenceId, if (isSelf) currentNo else null) }, { response ->
            response?.data?.run {
                success(PSConferenceModel(id, code, state, userData1 ?: "", userData2 ?: "", userData3 ?: "", members))
            }
        })
    }

    /**
     * Joins the conference with that code; the tick then takes it to JoinMeetingTalking.
     */
    fun joinBaseConference(conferenceCode: String, success: () -> Unit, failure: (Exception) -> Unit) {
        // Null data calls neither callback; the roomId and roomKey stored on success are what
        // joinChannel uses later.
        requestObservable({ getApiService().joinConference(conferenceCode, currentNo, currentName) }, { response ->
            val conference = response?.data ?: return@requestObservable
            conferenceConfig.currentConference = conference
            conferenceConfig.roomId = conference.channelID ?: ""
            conferenceConfig.roomKey = conference.channelKey ?: ""
            EventManager.callJoinByCode(conference.id)
            changeState(PSState.JoinMeetingWaitingJoinConference)
            success()
        }, { failure(Exception(it?.message)) })
    }
}
