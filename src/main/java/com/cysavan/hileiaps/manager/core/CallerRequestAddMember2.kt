/*
 * Handles the server reply to a request that adds members to the caller's conference, and moves
 * the caller's state machine on from that reply. It acts only while HiLeiaPS is in
 * CallerConferenceAddMember, and a pending hangup takes priority over the reply. A failed reply,
 * an empty result list or a list where no member is usable sends tips or error events, reports the
 * call as cancelled and sends a failure message. If any member returns code 0, it resets the
 * keep-alive counters and moves to waiting for members.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileia.R
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.HiLeiaPSManager
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.model.AddMemberResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.StringUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils

/**
 * 添加会议成员请求的结果回调
 */
internal object CallerRequestAddMember2 : (ApiResponse<AddMemberResponse>) -> Unit {
    override fun invoke(response: ApiResponse<AddMemberResponse>) {
        // 如果状态不是CallerConferenceAddMember，则无论结果是什么，都直接丢弃掉
        if (HiLeiaPS.state != PSState.CallerConferenceAddMember) {
            return
        }
        // The hangup flag is cleared here, so it takes effect once. The reply is then ignored: no
        // events are sent, and only callerCancelState is set to terminate.
        if (HiLeiaPS.conferenceConfig.hangup) {
            HiLeiaPS.conferenceConfig.hangup = false
            DebugUtils.logI("CallerConferenceAddMember hangup", 1)
            HiLeiaPS.instance.callerCancelState = ConferenceUserState.ConferenceUserStateTerminate
            return
        }
        // A non-zero retCode or missing data counts as failure. The server's comment is formatted
        // into the message, and the state is assigned straight to CallerConferenceCancel with a
        // system-error cancel code.
        if (response.retCode != 0 || response.data == null) {
            val exceptionMessage = String.format(LeiaBoxUtils.context.getString(R.string.exception_message_add_members), response.comment)
            ErrorEventManager.sendNetworkTips(12014)
            EventManager.callStateCancelled(HiLeiaPS.conferenceId, 4)
            DebugUtils.logI("CallerConferenceAddMember", 3)
            HiLeiaPS.cancelCode = ConferenceUserState.ConferenceUserStateSystemError
            HiLeiaPS.instance.state = PSState.CallerConferenceCancel
            CallEventCore.sendFailMessage(exceptionMessage)
        } else {
            response.data?.run {
                if (result.isNotEmpty()) {
                    val connectUsers = ArrayList<String>()
                    val inMeetingUsers = ArrayList<String>()
                    // Each result is sorted by its code: 5001 goes to inMeetingUsers, 0 goes to
                    // connectUsers, and any other code is dropped. For example, codes 0, 5001 and
                    // 7 give one user in each list, and the third user is ignored.
                    result.forEach {
                        if (it.code == 5001) {
                            inMeetingUsers.add(it.no)
                        } else if (it.code == 0) {
                            connectUsers.add(it.no)
                        }
                    }
                    // This is the case where every member had some other code. Like the branch
                    // below, it sets only callerCancelState and leaves state unchanged.
                    if (connectUsers.isEmpty() && inMeetingUsers.isEmpty()) {
                        val exceptionMessage = String.format(LeiaBoxUtils.context.getString(R.string.exception_message_add_members),
                                LeiaBoxUtils.context.getString(R.string.exception_members_error_state))
                        ErrorEventManager.sendNetworkTips(12011)
                        EventManager.callStateCancelled(HiLeiaPS.conferenceId, 4)
                        DebugUtils.logI("CallerConferenceAddMember connectUsers and inMeetingUsers is Null", 2)
                        HiLeiaPS.instance.callerCancelState = ConferenceUserState.ConferenceUserStateTerminate
                        CallEventCore.sendFailMessage(exceptionMessage)
                    } else if (connectUsers.isEmpty() && inMeetingUsers.isNotEmpty()) {
                        val exceptionMessage = String.format(LeiaBoxUtils.context.getString(R.string.exception_message_add_members),
                                LeiaBoxUtils.context.getString(R.string.exception_members_all_other_conference))
                        val toastMessage = String.format(LeiaBoxUtils.context.getString(R.string.exception_message_add_member_talking),
                                12012)
                        ErrorEventManager.sendErrorMessage(12012, toastMessage)
                        EventManager.callStateCancelled(HiLeiaPS.conferenceId, 5,
                                StringUtils.connectString(inMeetingUsers))
                        DebugUtils.logI("CallerConferenceAddMember", 2)
                        HiLeiaPS.instance.callerCancelState = ConferenceUserState.ConferenceUserStateTerminate
                        CallEventCore.sendFailMessage(exceptionMessage)
                    } else if (connectUsers.isNotEmpty()) {
                        DebugUtils.logI("CallerConferenceAddMember", 1)
                        // These lines re-arm the waiting check and zero sniffCount and
                        // waitingCounter, so the waiting phase starts its counts fresh.
                        KeepRequest.checkWaitingValid = true
                        // 保活请求次数重新变为0
                        HiLeiaPSManager.CONFERENCE_CONFIG.sniffCount = 0
                        HiLeiaPS.instance.changeState(PSState.CallerConferenceWaitingMember)
                        HiLeiaPS.conferenceConfig.waitingCounter = 0
                    }
                } else {
                    // An empty result list ends the call. It sets the terminate cancel code and
                    // assigns the cancel state directly.
                    val exceptionMessage = String.format(LeiaBoxUtils.context.getString(R.string.exception_message_add_members),
                            LeiaBoxUtils.context.getString(R.string.exception_members_is_empty))
                    ErrorEventManager.sendNetworkTips(12013)
                    EventManager.callStateCancelled(HiLeiaPS.conferenceId, 4)
                    DebugUtils.logI("CallerConferenceAddMember", 2)
                    HiLeiaPS.cancelCode = ConferenceUserState.ConferenceUserStateTerminate
                    HiLeiaPS.instance.state = PSState.CallerConferenceCancel
                    CallEventCore.sendFailMessage(exceptionMessage)
                }
            }
        }
    }
}
