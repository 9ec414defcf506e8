/*
 * MemberRes holds one conference member's record, with each property mapped to its JSON key
 * through SerializedName for Gson and made Parcelable so it can travel between Android components.
 * Built with no arguments, numeric fields start at -1 and strings start empty. The hashCode
 * override folds every constructor property, so it stays in step with the data class's generated
 * equals.
 */
package com.cysavan.hileiaps.net.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class MemberRes(
    @SerializedName("id")
    var id: Int = -1,
    @SerializedName("conferenceID")
    var conferenceID: Int = -1,
    @SerializedName("addTime")
    val addTime: String = "",
    @SerializedName("enterTime")
    val enterTime: String = "",
    @SerializedName("exitTime")
    val exitTime: String = "",
    @SerializedName("startTime")
    val startTime: String? = "",
    @SerializedName("endTime")
    val endTime: String? = "",
    @SerializedName("sniffTime")
    val sniffTime: String? = "",
    @SerializedName("memberID")
    val memberID: String = "",
    @SerializedName("memberName")
    val memberName: String = "",
    @SerializedName("callerID")
    val callerID: String = "",
    @SerializedName("leiaID")
    val leiaID: String = "",
    @SerializedName("state")
    val state: Int = -1,
    @SerializedName("videoTransportMark")
    val videoTransportMark: Int = -1,
    @SerializedName("videoUrl")
    var videoUrl: String? = "",
    @SerializedName("createTime")
    var createTime: String? = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("avatar")
    var avatar: String = "",
    @SerializedName("uuid")
    var uuid: String? = ""
) : Parcelable {
    /**
     * Folds all nineteen properties in declaration order as result = 31 * result + fieldHash. For
     * example, id 1 and conferenceID 2 give 31 * 1 + 2 = 33 before addTime is added. Int overflow
     * wraps silently, which is harmless for a hash.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + (conferenceID)
        result = 31 * result + addTime.hashCode()
        result = 31 * result + enterTime.hashCode()
        result = 31 * result + exitTime.hashCode()
        // A null nullable string adds 0 instead of throwing.
        result = 31 * result + (startTime?.hashCode() ?: 0)
        result = 31 * result + (endTime?.hashCode() ?: 0)
        result = 31 * result + (sniffTime?.hashCode() ?: 0)
        result = 31 * result + memberID.hashCode()
        result = 31 * result + memberName.hashCode()
        result = 31 * result + callerID.hashCode()
        result = 31 * result + leiaID.hashCode()
        // Int fields such as state and videoTransportMark are added directly as their own hash.
        result = 31 * result + state
        result = 31 * result + videoTransportMark
        result = 31 * result + (videoUrl?.hashCode() ?: 0)
        result = 31 * result + (createTime?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + (uuid?.hashCode() ?: 0)
        return result
    }
}
