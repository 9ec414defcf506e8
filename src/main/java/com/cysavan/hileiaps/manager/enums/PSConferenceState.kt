package com.cysavan.hileiaps.manager.enums

/**
 * Each state has a distinct integer code from 1 to 13, one more than its ordinal.
 */
enum class PSConferenceState(val value:Int) {
    PSCallStateDialing(1),//发起呼叫
    PSCallStateCancelled(2),//取消呼叫
    PSCallStateDeclined(3),//拒绝通话
    PSCallStateTalking(4),//通话中
    PSCallStateFinished(5),//结束通话
    PSCallStateStopped(6),//通话连接失败
    PSCallStateIncoming(7),//呼入请求
    PSCallStateAccept(8),//接受呼入
    PSCallAddMember(9),//添加与会设备
    PSCallJoinByCode(10),//加入会议
    PSCallAddMemberFail(11),//添加与会设备失败
    PSCallMemberReady(12),//加入会议
    PSCallMemberOffline(13);//离开会议
}
