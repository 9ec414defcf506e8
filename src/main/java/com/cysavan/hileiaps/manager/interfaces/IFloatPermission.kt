package com.cysavan.hileiaps.manager.interfaces

import android.app.Activity

/**
 * Handed in by the host: asks for the floating window permission at start.
 */
interface IFloatPermission {
    fun checkPermission(activity: Activity)
}
