package com.cysavan.hileiaps.ui.base

/**
 * A host screen that the SDK can close.
 */
interface IPSActivity {
    fun finishCallActivity()
}
