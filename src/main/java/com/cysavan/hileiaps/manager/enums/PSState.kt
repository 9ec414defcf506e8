package com.cysavan.hileiaps.manager.enums

/**
 * SDK main states. The order is relied on: the caller states from CallerConferenceCheckOnGoing to
 * CallerConferenceWaitingJoinChannel are adjacent, and every state after MainStopped is a call state.
 */
enum class PSState(val value: Int) {
    MainInit(0),
    MainRunning(1),
    MainPaused(2),
    MainStopped(3),
    CallerConferenceCheckOnGoing(4),
    CallerConferenceAddMember(5),
    CallerConferenceWaitingMember(6),
    CallerConferenceWaitingJoinChannel(7),
    CallerConferenceTalking(8),
    CallerConferenceCancel(9),
    CalleeConferenceWaitingUserChoose(10),
    CalleeConferenceWaitJoinConference(11),
    CalleeConferenceWaitingJoinChannel(12),
    CalleeConferenceJoinConferenceWaitingForIM(13),
    CalleeConferenceTalking(14),
    JoinMeetingWaitingJoinConference(15),
    JoinMeetingWaitingJoinChannel(16),
    JoinMeetingJoinConferenceWaitingForIM(17),
    JoinMeetingTalking(18);
}
