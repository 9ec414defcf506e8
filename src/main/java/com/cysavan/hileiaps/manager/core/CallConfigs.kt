package com.cysavan.hileiaps.manager.core

/**
 * What the calling screens need to know during a call. It holds nothing yet, so there is nothing
 * to recover.
 */
class CallingState {
    fun recoverConfig() = Unit
}

/**
 * Settings of the floating call widget; a host replaces the whole object through configFloatConfig.
 */
open class FloatWidgetConfig
