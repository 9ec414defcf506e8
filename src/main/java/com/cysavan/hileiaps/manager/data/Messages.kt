package com.cysavan.hileiaps.manager.data

import com.cysavan.hileiaps.net.model.MemberRes

/**
 * A call event posted on CysavanEvent; eventType is a PSConferenceState value.
 */
data class MessageEntity(
    val eventType: Int,
    val conferenceId: Int = -1,
    val calleeID: String = "",
    val calleeIDs: String = "",
    val callerIDs: String = "",
    val reason: Int = 0,
    val data1: String = "",
    val data2: String = "",
    val data3: String = ""
)

/**
 * A failed request or an error report posted on CysavanEvent.
 */
data class NetworkErrorMessage(val apiName: String, val errorCode: Int, val errorMessage: String)

data class QRCodeResult(val result: String)

/**
 * Timings of one coming-call check, in milliseconds.
 */
data class TicketArray(
    var startTick: Long = System.currentTimeMillis(),
    var endTick: Long = 0,
    var serverTick: Long = 0,
    var diffTick: Long = 0
)

/**
 * A conference as the host sees it.
 */
data class PSConferenceModel(
    val id: Int,
    val code: String,
    val state: Int,
    val userData1: String,
    val userData2: String,
    val userData3: String,
    val members: List<MemberRes>
)
