package com.cysavan.hileiaps.manager.core

/**
 * Every field has a default, so a no-argument call yields a complete config; latitude and
 * longitude stay null until set.
 */
data class ExternalConfig(
    var latitude: String? = null,
    var longitude: String? = null,
    var autoAnswerWaitingMode: Boolean = false,
    var autoAnswerMode: Boolean = false,
    var autoPreviewMode: Boolean = false,
    var usbCameraAutoPreviewMode: Boolean = false,
    var showAvatarAndInvitation: Boolean = true,
    var hideWorkbench: Boolean = false,
    var showImageButton: Boolean = true,
    var scheduleConfig: Boolean = false,
    var needRecord : Boolean = true,
    var sniffToast: String = "",
    var sniffCount: Int = 10,
    var loginHiLeiaTime: Long = 0L
)
