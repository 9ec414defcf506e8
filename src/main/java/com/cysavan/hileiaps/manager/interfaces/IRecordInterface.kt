/*
 * Two recording settings: a title with category and tag lists, and an optional BaseMedia subclass
 * for video.
 */
package com.cysavan.hileiaps.manager.interfaces

import com.cysavan.publiclib.video.media.BaseMedia

/**
 * Settings of a call's recording.
 */
interface IRecordInterface {
    fun configRecord(title: String, categoryList: ArrayList<String>, tagList: ArrayList<String>)
    fun configVideoMedia(mediaClass: Class<out BaseMedia>?)
}
