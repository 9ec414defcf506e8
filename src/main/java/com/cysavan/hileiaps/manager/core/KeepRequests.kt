package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.data.TicketArray
import com.cysavan.hileiaps.manager.enums.ConferenceState
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.net.api.ApiKeepService
import com.cysavan.hileiaps.net.api.getApiService
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.net.model.StateResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import io.reactivex.Observable

/*
 * The requests that KeepRequest sends on the tick, and what their answers do.
 */

internal fun ApiKeepService.keepAccountAliveRequest() = keepAccountAlive(HiLeiaPS.currentNo)

internal fun ApiKeepService.keepConferenceAliveRequest() = keepConferenceAlive(HiLeiaPS.conferenceId, HiLeiaPS.currentNo)

internal fun ApiKeepService.updateLargestTickRequest(largestTick: Long) = updateLargestTick(HiLeiaPS.currentNo, largestTick)

internal fun ApiKeepService.checkComingCallRequest(tick: TicketArray): Observable<ApiResponse<StateResponse>> {
    tick.startTick = System.currentTimeMillis()
    return checkComingCall(HiLeiaPS.currentNo)
}

internal fun ApiKeepService.checkCallerAnswerRequest() = conferenceState(HiLeiaPS.conferenceId, HiLeiaPS.currentNo)

internal fun ApiKeepService.checkCalleeAndInviteWaitingRequest() = conferenceState(HiLeiaPS.conferenceId, HiLeiaPS.currentNo)

internal fun ApiKeepService.checkTalkingStateRequest() = conferenceState(HiLeiaPS.conferenceId, HiLeiaPS.currentNo)

internal fun ApiKeepService.checkInviteListRequest() = conferenceState(HiLeiaPS.conferenceId, HiLeiaPS.currentNo)

internal fun ApiKeepService.checkConferenceDetailRequest() =
    getApiService().conferenceDetail(HiLeiaPS.conferenceId.toString(), HiLeiaPS.currentNo)

/** The number of the user who invited this one. */
internal fun ConferenceRes.callerOf(no: String): String = members.firstOrNull { it.memberID == no }?.callerID ?: ""

internal fun ApiResponse<Any>.updateLargestTickResult(largestTick: Long) {
    DebugUtils.logI("largestTick reported:$largestTick")
    KeepRequest.updateTickValid = true
}

internal fun Throwable.updateLargestTickError() {
    KeepRequest.updateTickValid = true
}

/**
 * An invitation in a live conference while the SDK is ready: incoming event, then the user's
 * choice, or an answer at once when auto answer is on, the call asks for it and the waiting mode is off.
 */
internal fun ApiResponse<StateResponse>.checkComingCallResult(tick: TicketArray) {
    KeepRequest.sniffConferenceValid = true
    val response = data ?: return
    KeepRequest.calculateTick(tick, response.tick)
    val conference = response.conference
    if (retCode != 0 || conference.id == -1 || !KeepRequest.readyState()) return
    HiLeiaPS.conferenceConfig.currentConference = conference
    HiLeiaPS.conferenceConfig.isCaller = false
    HiLeiaPS.instance.changeState(PSState.CalleeConferenceWaitingUserChoose)
    EventManager.callStateIncoming(conference.id, conference.callerOf(HiLeiaPS.currentNo))
    if (HiLeiaPS.sdkConfig.autoAnswerEnabled && conference.autoAnswer == "1" && !HiLeiaPS.externalConfig.autoAnswerWaitingMode) {
        HiLeiaPS.instance.stateMachine()
    }
}

internal fun Throwable.checkComingCallError(tick: TicketArray) {
    DebugUtils.logI("checkComingCall started ${tick.startTick}: $message")
    KeepRequest.sniffConferenceValid = true
}

internal fun ApiResponse<StateResponse>.checkCallerAnswerResult() {
    val response = data ?: return
    if (!KeepRequest.isWaitingMemberAdd()) return
    HiLeiaPS.conferenceConfig.mTotalCallList.run { clear(); addAll(response.conference.members) }
    KeepRequest.checkCallerConferenceState(response)
}

internal fun Throwable.checkCallerAnswerError() = DebugUtils.logI("checkCallerAnswer:$message")

/**
 * The detail lists every member: when no callee is invited or accepted any more, they all refused
 * or left, and the call is cancelled.
 */
internal fun ApiResponse<ConferenceRes>.checkConferenceDetailResult() {
    val conference = data ?: return
    if (!KeepRequest.isWaitingMemberAdd()) return
    val callees = conference.members.filter { it.memberID != HiLeiaPS.currentNo }
    if (callees.none { it.state == ConferenceUserState.ConferenceUserStateCreate.value ||
                it.state == ConferenceUserState.ConferenceUserStateAccepted.value }) {
        EventManager.callStateCancelled(conference.id, 3, callees.joinToString(",") { it.memberID })
        HiLeiaPS.instance.callerCancelState = ConferenceUserState.ConferenceUserStateRefused
    }
}

internal fun Throwable.checkConferenceDetailError() = DebugUtils.logI("checkConferenceDetail:$message")

internal fun ApiResponse<StateResponse>.checkCalleeAndInviteWaitingResult() {
    val response = data ?: return
    if (!KeepRequest.isWaitingJoinConference()) return
    HiLeiaPS.conferenceConfig.mTotalCallList.run { clear(); addAll(response.conference.members) }
    KeepRequest.checkConferenceState(response)
}

internal fun Throwable.checkCalleeAndInviteWaitingError() = DebugUtils.logI("checkCalleeAndInviteWaiting:$message")

/**
 * The far side ended the conference: the engine hangs up, and its callback runs the finish path.
 */
internal fun ApiResponse<StateResponse>.checkTalkingStateResult() {
    val conference = data?.conference ?: return
    if (HiLeiaPS.instance.isInCalling() &&
        (conference.state == ConferenceState.ConferenceStateCancelled.value || conference.members.size < 2)
    ) {
        LeiaBoxUtils.getCallManager().hangup(HiLeiaPS.conferenceConfig.mSessionId)
    }
}

internal fun Throwable.checkTalkingStateError() = DebugUtils.logI("checkTalkingState:$message")

/** An invited number that is no longer among the members could not be added. */
internal fun ApiResponse<StateResponse>.checkInviteListResult(item: String) {
    if (data?.conference?.members?.none { it.memberID == item } == true) {
        EventManager.callAddMemberFail(HiLeiaPS.conferenceId, item, 0)
    }
}
