package com.cysavan.hileiaps.net.model

data class ConfigurationResponse(val name: String = "", val value: String = "")

data class ContactResponse(
    val no: String = "",
    val name: String = "",
    val leiaID: String = "",
    val token: String = ""
)

data class UserResponse(
    val mobile: String = "",
    val name: String = "",
    val leiaID: String = "",
    val token: String = ""
)

data class ConferenceRes(
    val id: Int = -1,
    val code: String = "",
    val channelID: String? = "",
    val channelKey: String? = "",
    val state: Int = 0,
    val userData1: String? = "",
    val userData2: String? = "",
    val userData3: String? = "",
    val autoAnswer: String = "0",
    val scheduleCode: String? = null,
    val members: ArrayList<MemberRes> = arrayListOf()
)

/**
 * A conference's state; tick is the server's own handling time in seconds.
 */
data class StateResponse(val conference: ConferenceRes = ConferenceRes(), val tick: Float = 0f)

/**
 * code per number: 0 invited, 5001 already in another live conference, another code unknown.
 */
data class AddMemberResponse(val result: ArrayList<AddMemberResult> = arrayListOf())

data class AddMemberResult(val no: String = "", val code: Int = 0)

data class AvatarEntity(val leiaID: String = "", val avatar: String = "")
