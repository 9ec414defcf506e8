package com.cysavan.hileiaps.ui.base

import android.app.Activity

/**
 * Base of the host's SDK screens: tells the SDK which one is the coming-call and the calling screen.
 */
abstract class BasePSActivity : Activity(), IPSActivity {
    abstract fun isComingCallActivity(): Boolean
    abstract fun isCallingActivity(): Boolean
}
