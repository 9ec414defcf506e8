package com.cysavan.hileiaps.navigation

import android.app.Activity
import android.content.Context

/**
 * The host's navigation between its screens, handed in through Builder.customNavigatorEngine.
 */
interface NavigatorEngine {
    fun navigateToContact(activity: Activity)
    fun navigationToRecording(activity: Activity)
    fun navigateServiceToInCall(context: Context)
    /** The calling screen when it is in the activity stack, else null. */
    fun isCallingActivityExistsInStack(): Activity?
}
