/*
 * Runs the periodic keep-alive and polling requests of the calling SDK. It also holds the state
 * those polls share between calls. Several public methods act only on every Nth call, using their
 * own counters, and a matching valid flag stops a second request from starting while one is still
 * pending. Each request hands its response to a method on the response object (for example
 * checkComingCallResult or checkConferenceDetailResult), and the internal helpers here decide the
 * follow-up state changes, events and failure messages. Every subscription is collected in one
 * CompositeDisposable, and clear() resets the counters, flags and timing samples and disposes any
 * pending requests.
 */
package com.cysavan.hileiaps.manager.core

import android.annotation.SuppressLint
import com.cysavan.hileia.R
import com.cysavan.hileiaps.manager.HiLeiaPS
import com.cysavan.hileiaps.manager.HiLeiaPSManager
import com.cysavan.hileiaps.manager.data.TicketArray
import com.cysavan.hileiaps.manager.enums.ConferenceState
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState
import com.cysavan.hileiaps.manager.event.CallEventCore
import com.cysavan.hileiaps.net.api.apiKeepService
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.net.model.StateResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.DeviceUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.hileiaps.utils.ExtUtils.addTo
import com.cysavan.hileiaps.utils.StringUtils
import com.cysavan.hileiaps.utils.requestDefaultObservable
import com.cysavan.hileiaps.utils.requestObservable
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import com.cysavan.publiclib.utils.SpKeyUtil
import io.reactivex.disposables.CompositeDisposable

object KeepRequest {

    /**
     * Collects the subscription of every request sent from this object, so clear() can dispose all
     * pending calls at once and still accept new ones afterwards.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /** 上传deviceInfo相关 */
    private var uploadDeviceCount = 0


    /** sniff相关 */
    private var sniffConferenceCount = 0

    /** largestTick更新相关 */
    private var updateTickCount = 0

    /** keep变量相关 */
    internal var sniffConferenceServerValid = true
    /**
     * Set to false when checkComingCall sends a request. In this object it goes back to true only
     * when readyState() fails or clear() runs; it is internal so other code can reset it.
     */
    internal var sniffConferenceValid = true
    /**
     * Guard for uploadDeviceInfo. Both the success and the error callback set it back to true, so
     * a failed upload is retried at the next throttle interval.
     */
    internal var postDeviceValid = true
    /**
     * Set to false before updateLargestTick sends a request. In this object it goes back to true
     * only on the early exits and in clear().
     */
    internal var updateTickValid = true


    /** 延时设置相关 */
    private var tickCapacity = 50
    /**
     * Average of the last tickCapacity diffTick samples, in milliseconds, with integer division.
     * It stays at its previous value, initially 0, until the queue holds a full window, and
     * clear() does not reset it. It is sent with the device info upload.
     */
    internal var netDelay = 0
    /**
     * Sliding window of timing samples that calculateTick fills; once it holds tickCapacity
     * entries, the oldest is dropped before each new one is added.
     */
    private var tickQueue = ArrayDeque<TicketArray>(tickCapacity)

    /**
     * Extra gate for checkCallerAnswer. This object only sets it to true, in clear().
     */
    var checkWaitingValid = true


    /*********************************主动外呼相关*********************************/

    @SuppressLint("CheckResult")
    fun keepAccountAlive() {
        // All three checks return silently: with no foreground activity, no network connection, or
        // the SDK stopping, no heartbeat is sent and nothing is counted.
        if (AppManager.getAppManager().lastActivity == null) return
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) return
        if (HiLeiaPS.instance.isStoppingState()) return
        // The heartbeat needs a non-empty mobile number and current number, and a state whose
        // value is above MainRunning.
        if (HiLeiaPS.conferenceConfig.leiaUser.mobile.isNotEmpty() && HiLeiaPS.currentNo.isNotEmpty() && HiLeiaPS.state.value > PSState.MainRunning.value) {
            requestObservable(request = { apiKeepService.keepAccountAliveRequest() })?.addTo(compositeDisposable)
        }
    }


    /**
     * 更新largestTick
     */
    fun updateLargestTick() {
        if (!HiLeiaPS.externalConfig.scheduleConfig) return
        // Throttle: a request goes out only on every updateTickTime-th call, for example every 5th
        // call when updateTickTime is 5. The guard is taken after it, so no request overlaps another.
        if (++updateTickCount < HiLeiaPS.sdkConfig.updateTickTime) return
        updateTickCount = 0
        // Because updateTickValid is never restored by a successful send in this object, later
        // calls return here until another part of the code sets it back to true.
        if (!updateTickValid) return
        updateTickValid = false
        // With no current number there is nothing to report, so the guard is released and a later
        // throttled call can try again.
        if (ExtUtils.isNullString(HiLeiaPS.currentNo)) {
            updateTickCount = 0
            updateTickValid = true
            return
        }
        val largestTick: Long = SpKeyUtil.getInstance().largestTick
        // A stored largestTick of 0 skips the request and releases the guard in the same way.
        if (largestTick == 0L) {
            updateTickCount = 0
            updateTickValid = true
            return
        }
        // The same largestTick value is captured for the request and the success callback, so the
        // result handler sees the exact value that was sent.
        requestObservable(
            request = {
                apiKeepService.updateLargestTickRequest(largestTick)
            }, success = {
                it?.updateLargestTickResult(largestTick)
            }, error = {
                it?.updateLargestTickError()
            })?.addTo(compositeDisposable)
    }


    /*********************************被叫相关*********************************/

    fun keepConferenceAlive() {
        if (AppManager.getAppManager().lastActivity == null) return
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) return
        // A conferenceId of -1 is treated as "no conference" throughout this object, so the
        // conference heartbeat is sent only with a current number, a real conference and a state
        // above MainRunning.
        if (!ExtUtils.isNullString(HiLeiaPS.currentNo) && HiLeiaPS.conferenceId != -1 && HiLeiaPS.state.value > PSState.MainRunning.value) {
            requestObservable(request = {
                apiKeepService.keepConferenceAliveRequest()
            })?.addTo(compositeDisposable)
        }
    }

    fun checkComingCall() {
        if (AppManager.getAppManager().lastActivity == null) return
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) return
        if (HiLeiaPS.instance.isStoppingState()) return
        // When the account is not in MainPaused or MainRunning with a number, the counter and both
        // sniff guards are reset. After the account becomes ready again, the first poll waits a
        // full sniffConferenceTime calls.
        if (!readyState()) {
            sniffConferenceCount = 0
            sniffConferenceValid = true
            sniffConferenceServerValid = true
            return
        }
        // With sniffConferenceTime 3, the request goes out on the 3rd ready call, and the counter
        // then starts again from 0.
        if (++sniffConferenceCount < HiLeiaPS.sdkConfig.sniffConferenceTime) return
        sniffConferenceCount = 0
        if (!sniffConferenceValid) return
        sniffConferenceValid = false
        // One TicketArray is shared by the request and both callbacks, so the response handlers
        // can pass it to calculateTick and time this round trip.
        val tick = TicketArray()
        requestDefaultObservable(
            request = {
                apiKeepService.checkComingCallRequest(tick)
            }, success = {
                it?.checkComingCallResult(tick)
            }, error = {
                it?.checkComingCallError(tick)
            })?.addTo(compositeDisposable)
    }

    /**
     * Computes the network share of one round trip: the elapsed time minus the server's own time,
     * which arrives in seconds. For example, startTick 1000, end 1300 and serverTick 0.12f give
     * serverTick 120 ms and diffTick 180 ms. The sample is then added to the window, and netDelay
     * is recomputed only when the window is full.
     */
    internal fun calculateTick(tick: TicketArray, serverTick: Float = 0f) {
        tick.endTick = System.currentTimeMillis()
        tick.serverTick = (serverTick * 1000).toLong()
        tick.diffTick = tick.endTick - tick.startTick - tick.serverTick
        // Evicting before adding keeps the queue at no more than tickCapacity entries, so after it
        // first fills, every sample recomputes the average over exactly the latest 50.
        if (tickQueue.size == tickCapacity) tickQueue.removeFirst()
        tickQueue.addLast(tick)
        if (tickQueue.size == tickCapacity) {
            var totalTick = 0
            tickQueue.forEach {
                totalTick += it.diffTick.toInt()
            }
            netDelay = totalTick / tickCapacity
        }
    }


    /*********************************通用相关*********************************/

    /**
     * 上传设备信息
     */

    @SuppressLint("CheckResult")
    internal fun uploadDeviceInfo() {
        // When uploading is disabled or the SDK is still in MainInit, the counter and guard are
        // reset instead of counted, so the throttle starts fresh once uploading becomes possible.
        if (!HiLeiaPS.sdkConfig.needUploadDeviceInfo || HiLeiaPS.state == PSState.MainInit) {
            postDeviceValid = true
            uploadDeviceCount = 0
            return
        }
        // An offline call returns before incrementing, so offline periods do not move the upload
        // closer.
        if (!NetworkUtils.isConnected(LeiaBoxUtils.getContext())) return
        if (++uploadDeviceCount < HiLeiaPS.sdkConfig.uploadDeviceTime) return
        uploadDeviceCount = 0
        if (!postDeviceValid) return
        postDeviceValid = false
        // The device snapshot is read inside the request lambda, so the values reflect the moment
        // the request is built. currentNo and currentName are sent as null rather than empty when
        // no account is set.
        requestObservable(
            request = {
                val deviceInfo = DeviceUtils.getDevice()
                apiKeepService.postDeviceInfo(
                    HiLeiaPSManager.VERSION,
                    "android",
                    DeviceUtil.getSystemVersion(),
                    deviceInfo.model,
                    HiLeiaPSManager.EXTERNAL_CONFIG.latitude,
                    HiLeiaPSManager.EXTERNAL_CONFIG.longitude,
                    if (!ExtUtils.isNullString(HiLeiaPS.currentNo)) HiLeiaPS.currentNo else null,
                    if (!ExtUtils.isNullString(HiLeiaPS.currentName)) HiLeiaPS.currentName else null,
                    netDelay,
                    deviceInfo.connectionType,
                    deviceInfo.batteryLevel,
                    deviceInfo.memorySize,
                    deviceInfo.freeMemory,
                    deviceInfo.storageSize,
                    deviceInfo.freeStorage,
                    deviceInfo.batteryTemperature.toString(),
                    deviceInfo.timezone,
                    deviceInfo.packageName,
                    deviceInfo.applicationName,
                    deviceInfo.appVersion,
                )
            }, success = {
                postDeviceValid = true
            }, error = {
                postDeviceValid = true
            })?.addTo(compositeDisposable)
    }

    /**
     * True only in MainPaused or MainRunning with a non-empty current number; checkComingCall uses
     * this to decide whether to poll or to reset its throttle.
     */
    internal fun readyState(): Boolean {
        return (HiLeiaPS.state == PSState.MainPaused || HiLeiaPS.state == PSState.MainRunning) && HiLeiaPS.currentNo.isNotEmpty()
    }

    internal fun isWaitingJoinConference() =
        HiLeiaPS.state == PSState.CalleeConferenceWaitJoinConference || HiLeiaPS.state == PSState.JoinMeetingWaitingJoinConference

    /**
     * Caller side: it must be waiting for members and have both an account number and a real
     * conference id.
     */
    internal fun isWaitingMemberAdd(): Boolean {
        return HiLeiaPS.state == PSState.CallerConferenceWaitingMember && HiLeiaPS.currentNo.isNotEmpty() && HiLeiaPS.conferenceId != -1
    }


    /**
     * 主叫检查自己waitingMember状态
     */
    fun checkCallerAnswer() {
        if (!isWaitingMemberAdd()) return
        if (!checkWaitingValid) return
        // waitingCounter lives in conferenceConfig and is also incremented by
        // checkInviteAndCalleeConference. With timeoutCount 30, the 31st waiting call takes the
        // timeout path instead of polling.
        if (++HiLeiaPS.conferenceConfig.waitingCounter > HiLeiaPS.sdkConfig.timeoutCount) {
            val errorMsg = String.format(
                LeiaBoxUtils.getContext()
                    .getString(R.string.exception_message_waiting_members),
                LeiaBoxUtils.getContext()
                    .getString(R.string.exception_message_member_timeout)
            )
            // The timeout path sends error 12018, reports the conference cancelled with reason
            // code 6, sets the caller cancel state to Timeout and then sends the failure message.
            // It returns without another poll.
            ErrorEventManager.sendErrorMessage(
                12018,
                LeiaBoxUtils.getContext()
                    .getString(R.string.exception_message_member_timeout)
            )
            EventManager.callStateCancelled(
                HiLeiaPS.conferenceId,
                6
            )
            HiLeiaPS.instance.callerCancelState =
                ConferenceUserState.ConferenceUserStateTimeout
            CallEventCore.sendFailMessage(errorMsg)
            return
        }
        // The positional arguments are request, success and error, in that order; the result
        // handler decides what the poll means.
        requestObservable(
            { apiKeepService.checkCallerAnswerRequest() },
            { it?.checkCallerAnswerResult() },
            { it?.checkCallerAnswerError() },
        )?.addTo(compositeDisposable)
    }

    /**
     * Matches only other members, not the current account, whose state is Accepted.
     */
    private fun checkCalleeAccepted(item: MemberRes) = item.memberID != HiLeiaPS.currentNo &&
            item.state == ConferenceUserState.ConferenceUserStateAccepted.value

    /**
     * 检查被叫是否已接受会议，接受则发起呼叫并发送事件。
     */

    internal fun checkCallerConferenceState(stateResponse: StateResponse) {
        // 成员掉线检测
        if (isWaitingMemberAdd() && stateResponse.conference.members.isNotEmpty() &&
            HiLeiaPS.externalConfig.sniffCount > 0
        ) {
            // Counts state responses while waiting for members. The counter is not reset here, so
            // once it reaches the configured sniffCount, every later response repeats the check.
            ++HiLeiaPS.conferenceConfig.sniffCount
            if (HiLeiaPS.conferenceConfig.sniffCount >= HiLeiaPS.externalConfig.sniffCount) {
                var offLine = false
                for (item in stateResponse.conference.members) {
                    // offLine becomes true as soon as any other member has a non-empty sniffTime.
                    // The offline event and toast fire only when no other member has one.
                    if (item.memberID != HiLeiaPS.currentNo && !ExtUtils.isNullString(item.sniffTime)) {
                        offLine = true
                    }
                }
                if (!offLine) {
                    val toastContent: String =
                        if (!ExtUtils.isNullString(HiLeiaPS.externalConfig.sniffToast)) {
                            HiLeiaPS.externalConfig.sniffToast
                        } else {
                            LeiaBoxUtils.getContext()
                                .getString(R.string.offline_toast)
                        }
                    EventManager.callMemberOffline(stateResponse.conference.id)
                    ToastUtils.show(toastContent)
                }
            }
        }

        // With two or more members, the method returns here whatever the conference state is. It
        // acts only in MembersReady, where accepted callees' leiaIDs go to callHiLeia and their
        // memberIDs, joined into one string, go to the accept event.
        if (stateResponse.conference.members.size >= 2) {
            if (stateResponse.conference.state == ConferenceState.ConferenceStateMembersReady.value) {
                val list: ArrayList<String> = ArrayList()
                val idList: ArrayList<String> = ArrayList()
                stateResponse.conference.members.forEach { item ->
                    if (checkCalleeAccepted(item)) {
                        list.add(item.leiaID)
                        idList.add(item.memberID)
                    }
                }
                if (list.isNotEmpty()) {
                    HiLeiaPS.instance.callHiLeia(list)
                }
                if (idList.isNotEmpty()) {
                    EventManager.calleeAcceptConference(stateResponse.conference.id, StringUtils.connectString(idList))
                }
            }
            return
        }

        // Fewer than two members triggers a conference detail query instead of any state decision.
        DebugUtils.logI("state: 成员 小于2人", 1)
        checkConferenceDetail()
    }

    /**
     * 成员少于2人时查询会议详情
     */
    private fun checkConferenceDetail() {
        requestObservable(
            { apiKeepService.checkConferenceDetailRequest() },
            { it?.checkConferenceDetailResult() },
            { it?.checkConferenceDetailError() }
        )?.addTo(compositeDisposable)
    }

    /**
     * 检查自己是否需要加入会议, 如果在等待加入会议，状态中,并且帐号已经登录.
     */
    fun checkCalleeAndInviteWaiting() {
        // Polls only while in either join-waiting state, with an account number and a real
        // conference id; otherwise it returns without counting.
        if (!isWaitingJoinConference()) {
            return
        }
        if (ExtUtils.isNullString(HiLeiaPS.currentNo) || HiLeiaPS.conferenceId == -1) {
            return
        }
        requestObservable(
            { apiKeepService.checkCalleeAndInviteWaitingRequest() },
            { it?.checkCalleeAndInviteWaitingResult() },
            { it?.checkCalleeAndInviteWaitingError() }
        )?.addTo(compositeDisposable)
    }

    /**
     * @param stateResponse
     */
    internal fun checkConferenceState(stateResponse: StateResponse) {
        // Only MembersReady, Talking and Cancelled lead to any action; every other conference
        // state leaves the callee untouched until the next poll.
        val conferenceState = stateResponse.conference.state
        if (conferenceState == ConferenceState.ConferenceStateMembersReady.value
            || conferenceState == ConferenceState.ConferenceStateTalking.value
        ) {
            // Callee side: a ready or talking conference with fewer than two members fails with
            // tip 11007, a decline with reason code 3 and cancel state SystemError.
            if (stateResponse.conference.members.size >= 2) {
                DebugUtils.logI(
                    "被呼叫：" + stateResponse.conference.channelID + "," +
                            stateResponse.conference.channelKey,
                    2
                )
                for (memberRes in stateResponse.conference.members) {
                    // Only the current account's entry is examined, and the loop breaks after it.
                    // If the account is missing from the member list, nothing happens on this
                    // poll.
                    if (HiLeiaPS.currentNo != memberRes.memberID) continue
                    if (memberRes.state == ConferenceUserState.ConferenceUserStateAccepted.value) {
                        DebugUtils.logI("ConferenceUserStateAccepted state:${HiLeiaPS.state}", 1)
                        // A callee moves to WaitingJoinChannel at once if a session id is already
                        // held. Otherwise it needs both channelID and channelKey, which are stored
                        // as roomId and roomKey first. If both are missing, the state stays
                        // unchanged and a later poll tries again.
                        if (HiLeiaPS.state == PSState.CalleeConferenceWaitJoinConference) {
                            if (!ExtUtils.isNullString(HiLeiaPS.conferenceConfig.mSessionId)) {
                                DebugUtils.logI("CalleeConferenceLaunchLeiaTalking ", 1)
                                HiLeiaPS.instance.state = PSState.CalleeConferenceWaitingJoinChannel
                            } else {
                                if (!ExtUtils.isNullString(stateResponse.conference.channelID) &&
                                    !ExtUtils.isNullString(stateResponse.conference.channelKey)
                                ) {
                                    DebugUtils.logI("CalleeConferenceLaunchLeiaTalking ", 1)
                                    HiLeiaPS.conferenceConfig.roomId =
                                        stateResponse.conference.channelID ?: ""
                                    HiLeiaPS.conferenceConfig.roomKey =
                                        stateResponse.conference.channelKey ?: ""
                                    HiLeiaPS.instance.state = PSState.CalleeConferenceWaitingJoinChannel
                                }
                            }
                        } else if (HiLeiaPS.state == PSState.JoinMeetingWaitingJoinConference) {
                            DebugUtils.logI("JoinMeetingWaitingJoinChannel ", 1)
                            HiLeiaPS.instance.state = PSState.JoinMeetingWaitingJoinChannel
                        }
                    } else if (memberRes.state == ConferenceUserState.ConferenceUserStateRefused.value ||
                        memberRes.state == ConferenceUserState.ConferenceUserStateTimeout.value ||
                        memberRes.state == ConferenceUserState.ConferenceUserStateSystemError.value
                    ) {
                        // Refused, Timeout and SystemError all lead to the same failure, with tip
                        // 11008 and a decline with reason code 3, and each sets calleeCancelState
                        // to SystemError whatever the member's actual state.
                        val errorMsg = String.format(
                            LeiaBoxUtils.getContext()
                                .getString(R.string.exception_message_waiting_conference),
                            LeiaBoxUtils.getContext()
                                .getString(R.string.exception_message_conference_state_error)
                        )
                        ErrorEventManager.sendNetworkTips(11008)
                        EventManager.callStateDeclined(
                            HiLeiaPS.conferenceId,
                            HiLeiaPS.currentNo,
                            3
                        )
                        HiLeiaPS.instance.calleeCancelState =
                            ConferenceUserState.ConferenceUserStateSystemError
                        CallEventCore.sendFailMessage(errorMsg)
                    }
                    break
                }
            } else {
                val errorMsg = String.format(
                    LeiaBoxUtils.getContext()
                        .getString(R.string.exception_message_waiting_conference),
                    LeiaBoxUtils.getContext()
                        .getString(R.string.exception_message_conference_fewer_member)
                )
                ErrorEventManager.sendNetworkTips(11007)
                EventManager.callStateDeclined(
                    HiLeiaPS.conferenceId,
                    HiLeiaPS.currentNo,
                    3
                )
                HiLeiaPS.instance.calleeCancelState =
                    ConferenceUserState.ConferenceUserStateSystemError
                CallEventCore.sendFailMessage(errorMsg)
            }
        } else if (conferenceState == ConferenceState.ConferenceStateCancelled.value) {
            // A cancelled conference sends error 11016, declines with reason code 6, and sets
            // calleeCancelState to Refused after the failure message has been sent.
            val errorMsg = LeiaBoxUtils.getContext()
                .getString(R.string.exception_message_conference_finish)
            ErrorEventManager.sendErrorMessage(
                11016,
                errorMsg
            )
            EventManager.callStateDeclined(
                HiLeiaPS.conferenceId,
                HiLeiaPS.currentNo,
                6
            )
            CallEventCore.sendFailMessage(errorMsg)
            HiLeiaPS.instance.calleeCancelState =
                ConferenceUserState.ConferenceUserStateRefused
        }
    }


    fun checkTalkingState() {
        // Polls the talking state only while a call is in progress.
        if (!HiLeiaPS.instance.isInCalling()) return
        requestDefaultObservable(
            request = { apiKeepService.checkTalkingStateRequest() },
            success = { it?.checkTalkingStateResult() },
            error = { it?.checkTalkingStateError() },
        )?.addTo(compositeDisposable)
    }

    /**
     * Sends no request; it only counts calls while waiting for the IM connection. Once
     * waitingCounter exceeds calleeTimeoutCount, it declines with reason code 2, sets the callee
     * cancel state to Timeout and reports the failure.
     */
    fun checkInviteAndCalleeConference() {
        if (HiLeiaPS.currentNo.isEmpty() || HiLeiaPS.conferenceId == -1) return
        if (HiLeiaPS.state == PSState.JoinMeetingJoinConferenceWaitingForIM ||
            HiLeiaPS.state == PSState.CalleeConferenceJoinConferenceWaitingForIM
        ) {
            ++HiLeiaPS.conferenceConfig.waitingCounter
            if (HiLeiaPS.conferenceConfig.waitingCounter
                > HiLeiaPS.sdkConfig.calleeTimeoutCount
            ) {
                DebugUtils.logI(
                    "IM connect timeout:${HiLeiaPS.state}",
                    1
                )
                EventManager.callStateDeclined(
                    HiLeiaPS.conferenceId,
                    HiLeiaPS.currentNo,
                    2
                )
                HiLeiaPS.instance.calleeCancelState =
                    ConferenceUserState.ConferenceUserStateTimeout
                CallEventCore.sendFailMessage(
                    "checkInviteAndCalleeConference  waiting for im is timeout:" +
                            HiLeiaPS.sdkConfig.calleeTimeoutCount
                )
            }
        }
    }

    /**
     * 被叫在是否自动接听时在waiting状态下切换，调用该函数进行接听操作
     */
    fun checkAutoAnswerWaitingMode() {
        if (HiLeiaPS.externalConfig.autoAnswerWaitingMode &&
            HiLeiaPS.externalConfig.autoAnswerMode &&
            HiLeiaPS.state == PSState.CalleeConferenceWaitingUserChoose
        ) {
            // autoAnswerMode is switched off before stateMachine runs, so the state machine sees
            // manual-answer mode, and this branch cannot fire again until autoAnswerMode is set
            // back to true.
            HiLeiaPS.externalConfig.autoAnswerMode = false
            HiLeiaPS.instance.stateMachine()
        }
    }

    /**
     * 检查inviteList中是否有人未回应.
     * @param members 会议成员状态信息.
     */
    internal fun checkInviteList(members: ArrayList<MemberRes>) {
        if (HiLeiaPS.conferenceConfig.mInviteList.isEmpty()) {
            return
        }
        // Iterating a copy lets entries be removed from mInviteList inside the loop. The first
        // invited id found among the members ends the whole method. For example, with invites [A,
        // B] and members containing only B, A is queried and removed and then B stops the loop;
        // with [B, A], A is not checked on this call.
        for (item in HiLeiaPS.conferenceConfig.mInviteList.toList()) {
            val index = members.indexOfLast {
                it.memberID == item
            }
            if (index != -1) {
                return
            }
            DebugUtils.logI("checkInviteList")
            requestObservable(
                { apiKeepService.checkInviteListRequest() },
                { it?.checkInviteListResult(item) },
            )?.addTo(compositeDisposable)
            // Removing the id after the query ensures each unanswered invitee is reported only
            // once.
            HiLeiaPS.conferenceConfig.mInviteList.remove(item)
        }
    }

    /**
     * Resets every counter, guard and timing sample owned by this object and disposes pending
     * requests. netDelay and the counters held in conferenceConfig are left as they are.
     */
    fun clear() {
        uploadDeviceCount = 0
        sniffConferenceCount = 0
        updateTickCount = 0
        checkWaitingValid = true
        sniffConferenceValid = true
        sniffConferenceServerValid = true
        updateTickValid = true
        postDeviceValid = true
        tickQueue.clear()
        compositeDisposable.clear()
    }

}
