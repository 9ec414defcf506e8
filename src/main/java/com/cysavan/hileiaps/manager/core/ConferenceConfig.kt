/*
 * Holds the mutable state of one conference session in a single data class whose fields callers
 * read and assign directly. recoverConfig puts most of them back to their constructor defaults so
 * the same instance can be reused for the next session.
 */
package com.cysavan.hileiaps.manager.core

import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.net.model.AvatarEntity
import com.cysavan.hileiaps.net.model.ConferenceRes
import com.cysavan.hileiaps.net.model.MemberRes
import com.cysavan.hileiaps.net.model.UserResponse

/**
 * Being a data class, copy() is shallow, so a copy shares the same ArrayList instances as the
 * original and clearing one clears both.
 */
data class ConferenceConfig(
        var loginCount: Int = 0,
        var waitingForCall: Boolean = false,
        var callResolution: Int = 100,
        var currentConference: ConferenceRes = ConferenceRes(),
        var hangup: Boolean = false,
        var isCaller: Boolean = false,
        // 标识是否执行加入
        var needJoin: Boolean = false,
        // 当前会议的session id
        var mSessionId: String = "",
        // 当前的用户Id
        var selfUserId: String = "",
        var roomId: String = "",
        var roomKey: String = "",
        var leiaUser: UserResponse = UserResponse(),
        var autoAnswerString: String = "0",
        var waitingCounter: Int = 0,
        var waitingServerCounter: Int = 0,
        var startTime: Long = 0,
        var exceptionExit: Boolean = false,
        var userIds: ArrayList<String> = arrayListOf(),
        // 固定三项，recoverConfig 中逐项置空
        var mDataList: ArrayList<String> = arrayListOf("", "", ""),
        var mTotalCallList: ArrayList<MemberRes> = arrayListOf(),
        var mTotalAvatarList: ArrayList<AvatarEntity> = arrayListOf(),
        var beCaller: ArrayList<Caller> = arrayListOf(),
        var wantedConferences: ArrayList<ConferenceRes> = arrayListOf(),
        var mInviteList: ArrayList<String> = arrayListOf(),
        var scheduleCode: String? = null,
        // 是否需要显示会议中的悬浮小球
        var needShowFloat: Boolean = false,

        // 当前全屏显示的id
        var fullScreenId: String = "",
        var sniffCount: Int = 0
) {
    /**
     * Resets in place rather than building a new instance; callResolution and needShowFloat are
     * not touched and keep their current values.
     */
    fun recoverConfig() {
        sniffCount = 0
        loginCount = 0
        waitingForCall = false
        hangup = false
        isCaller = false
        needJoin = false
        mSessionId = ""
        selfUserId = ""
        roomId = ""
        roomKey = ""
        leiaUser = UserResponse()
        currentConference = ConferenceRes()
        waitingCounter = 0
        waitingServerCounter = 0
        autoAnswerString = "0"
        exceptionExit = false
        startTime = 0L
        // Assigns by index, so mDataList must still hold at least three elements; a shorter list
        // throws IndexOutOfBoundsException.
        mDataList[0] = ""
        mDataList[1] = ""
        mDataList[2] = ""
        // Lists are cleared rather than replaced, so any code holding a reference to them sees
        // them emptied too.
        userIds.clear()
        beCaller.clear()
        mTotalCallList.clear()
        mTotalAvatarList.clear()
        wantedConferences.clear()
        mInviteList.clear()
        scheduleCode = null
        fullScreenId = ""
    }
}
