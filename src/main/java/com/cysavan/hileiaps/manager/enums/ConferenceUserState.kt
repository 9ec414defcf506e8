package com.cysavan.hileiaps.manager.enums

/**
 * A member's state in a conference, as the server keeps it. Create is an invited member, and the
 * SDK also uses it for "no cancel pending".
 */
enum class ConferenceUserState(val value: Int) {
    ConferenceUserStateCreate(0),
    ConferenceUserStateAccepted(1),
    ConferenceUserStateRefused(2),
    ConferenceUserStateTimeout(3),
    ConferenceUserStateSystemError(4),
    ConferenceUserStateTerminate(5);
}
