package com.cysavan.hileiaps.manager.enums

/**
 * A conference's state, as the server keeps it (0 is a conference still waiting for its members).
 */
enum class ConferenceState(val value: Int) {
    ConferenceStateMembersReady(1),
    ConferenceStateTalking(2),
    ConferenceStateCancelled(3);
}
