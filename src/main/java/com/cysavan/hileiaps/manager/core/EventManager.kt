/*
 * Turns conference and call state changes into event objects and publishes them on the
 * CysavanEvent bus, so listeners get them without holding a reference to the code that reported
 * the change. Most conference methods follow one path: log the call, build a MessageEntity whose
 * eventType is a PSConferenceState value, then post it. Those entities also copy the three
 * user-data strings from HiLeiaPS.conferenceConfig.currentConference at the moment of posting, so
 * that conference must already hold the right data when a method is called. Network errors and QR
 * scan results go out as their own payload types instead.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.data.MessageEntity
import com.cysavan.hileiaps.manager.data.NetworkErrorMessage
import com.cysavan.hileiaps.manager.data.QRCodeResult
import com.cysavan.hileiaps.manager.enums.PSConferenceState
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.publiclib.event.CysavanEvent

object EventManager {

    /**
     * 会议创建成功后，本地拨号开始，回调本地event消息
     */
    @JvmStatic
    fun callStateDialing(
        conferenceID: Int?,
        calleeID: String,
    ) {
        // The log line is written before the entity is built and posted, so it appears even if
        // reading the conference config or posting throws.
        DebugUtils.logI("EventManager.PSCallStateDialing:$conferenceID")
        // A null conferenceID is sent as -1 and each null user-data value as an empty string, so
        // subscribers never see null in these fields. For example, conferenceID null with
        // userData2 "x" posts conferenceId -1, data2 "x", and data1 and data3 "". The callee goes
        // in the single calleeID field here, unlike the calleeIDs field used by the cancel and
        // add-member events.
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallStateDialing.value,
                conferenceId = conferenceID?:-1,
                calleeID = calleeID,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    /**
     * 会议创建成功后，本地拨号开始，对端取消通话，回调本地event消息
     */
    @JvmStatic
    fun callStateCancelled(
        conferenceID: Int? = null,
        reason: Int,
        calleeIDs: String = "",
    ) {
        // The defaults let Kotlin callers pass only reason, but without @JvmOverloads Java callers
        // must still pass all three arguments.
        DebugUtils.logI("EventManager.callStateCancelled:$conferenceID，reason:$reason")
        // The reason is forwarded unchanged, and an omitted calleeIDs is posted as an empty
        // string.
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallStateCancelled.value,
                conferenceId = conferenceID?:-1,
                calleeIDs = calleeIDs,
                reason = reason,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    /**
     * 会议创建成功后，本地拨号取消，回调本地event消息
     */
    @JvmStatic
    @JvmOverloads
    fun callStateDeclined(
        conferenceID: Int? = null,
        calleeID: String,
        reason:Int
    ) {
        DebugUtils.logI("EventManager.callStateDeclined:$conferenceID")
        // @JvmOverloads generates a Java overload that takes just calleeID and reason; that form
        // posts conferenceId -1.
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallStateDeclined.value,
                conferenceId = conferenceID?:-1,
                calleeID = calleeID,
                reason = reason,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    /**
     * 会议状态为talking， 回调本地event消息
     */
    fun callStateTalking(
        conferenceID: Int?
    ) {
        DebugUtils.logI("EventManager.callStateTalking:$conferenceID")
        // The talking event carries no caller or callee, only the conference ID plus the user data
        // read from the current conference.
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallStateTalking.value,
                conferenceId = conferenceID?:-1,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    /**
     * 会议结束， 回调本地event消息
     */
    fun callStateFinished(
        conferenceID: Int?
    ) {
        DebugUtils.logI("EventManager.callStateFinished:$conferenceID")
        // Finished and stopped differ only in that stopped also carries a reason code, so
        // subscribers must tell them apart by eventType.
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallStateFinished.value,
                conferenceId = conferenceID ?: -1,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    /**
     * 会议结束， 回调本地event消息， 返回错误码
     */
    fun callStateStopped(
        conferenceID: Int?, reason: Int
    ) {
        DebugUtils.logI("EventManager.callStateStopped:$conferenceID reason:$reason")
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallStateStopped.value,
                conferenceId = conferenceID?:-1,
                reason = reason,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    /**
     * 来电呼入
     */
    fun callStateIncoming(
        conferenceID: Int?,
        callerID:String
    ) {
        DebugUtils.logI("EventManager.callStateIncoming:$conferenceID")
        // The single callerID string is placed in the callerIDs field, the same field
        // callStateAccept fills, so listeners read the caller from one place for both events.
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallStateIncoming.value,
                conferenceId = conferenceID?:-1,
                callerIDs = callerID,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    /**
     * 接听来电
     */
    fun callStateAccept(
        conferenceID: Int?,
        callerID:String
    ) {
        DebugUtils.logI("EventManager.callStateAccept:$conferenceID")
        // Built the same way as the incoming event; only the eventType differs.
        CysavanEvent.get().post(
            MessageEntity(
            eventType = PSConferenceState.PSCallStateAccept.value,
                conferenceId = conferenceID?:-1,
                callerIDs = callerID,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
        )
        )
    }

    /**
     * 添加与会者
     */
    fun callAddMember(
        conferenceID: Int?,
        calleeIDs:String
    ) {
        DebugUtils.logI("EventManager.callAddMember:$conferenceID")
        // calleeIDs is passed through as one string; nothing here splits or checks it, so an empty
        // string is posted as it is.
        CysavanEvent.get().post(
        MessageEntity(
            eventType = PSConferenceState.PSCallAddMember.value,
            conferenceId = conferenceID?:-1,
            calleeIDs = calleeIDs,
            data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
            data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
            data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
        )
    )
    }

    /**
     * 加入入会码会议
     */
    fun callJoinByCode(
        conferenceID: Int?,
    ) {
        DebugUtils.logI("EventManager.callJoinByCode:$conferenceID")
        // No caller or callee is attached; the event identifies the conference only by its ID.
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallJoinByCode.value,
                conferenceId = conferenceID?:-1,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    /**
     * Reports a failed member add with the same ID and user-data handling as callAddMember, plus
     * the reason code.
     */
    fun callAddMemberFail(
        conferenceID: Int?,
        calleeIDs: String,
        reason:Int
    ) {
        DebugUtils.logI("EventManager.callAddMemberFail:$conferenceID")
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallAddMemberFail.value,
                conferenceId = conferenceID?:-1,
                calleeIDs = calleeIDs,
                reason = reason,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
        )
        )
    }

    /**
     * Posts PSCallMemberReady rather than an accept state when callees accept; their IDs go in
     * calleeIDs.
     */
    fun calleeAcceptConference(
        conferenceID: Int?,
        calleeIDs:String
    ) {
        DebugUtils.logI("EventManager.calleeAcceptConference:$conferenceID")
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallMemberReady.value,
                conferenceId = conferenceID?:-1,
                calleeIDs = calleeIDs,
                data1 = HiLeiaPS.conferenceConfig.currentConference.userData1 ?: "",
                data2 = HiLeiaPS.conferenceConfig.currentConference.userData2 ?: "",
                data3 = HiLeiaPS.conferenceConfig.currentConference.userData3 ?: ""
            )
        )
    }

    fun callMemberOffline(
        conferenceID: Int?
    ) {
        DebugUtils.logI("EventManager.callMemberOffline:$conferenceID")
        // This is the only conference event here that sets no user data, so data1 to data3 keep
        // whatever defaults MessageEntity declares.
        CysavanEvent.get().post(
            MessageEntity(
                eventType = PSConferenceState.PSCallMemberOffline.value,
                conferenceId = conferenceID?:-1
            )
        )
    }

    fun netWorkException(
        apiName: String,
        errorCode: Int,
        errorMessage: String
    ) {
        DebugUtils.logI("EventManager.netWorkException: $apiName ${errorMessage}")
        // Posts a NetworkErrorMessage instead of a MessageEntity, so it reaches only subscribers
        // of that type. The error code is in the payload but not in the log line above.
        CysavanEvent.get().post(NetworkErrorMessage(apiName, errorCode, errorMessage))
    }

    fun qrCodeResult(result: String) {
        DebugUtils.logI("EventManager.qrCodeResult: "+result)
        // Wraps the raw scan text in a QRCodeResult and posts it; the full text is also written to
        // the log first.
        CysavanEvent.get().post(
            QRCodeResult(result)
        )
    }
}
