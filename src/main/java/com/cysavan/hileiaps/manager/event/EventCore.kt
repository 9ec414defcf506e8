package com.cysavan.hileiaps.manager.event

import com.cysavan.hileiaps.utils.DebugUtils
import io.sentry.Breadcrumb
import io.sentry.Sentry

object SentryEventCore {
    /**
     * Keeps the message as a Sentry breadcrumb at error level.
     */
    @JvmStatic
    fun addBreadcrumbError(message: String) {
        Sentry.addBreadcrumb(Breadcrumb.error(message))
    }
}

object CallEventCore {
    /**
     * The call-flow trace: logged and kept as a Sentry breadcrumb.
     */
    @JvmStatic
    fun sendFailMessage(message: String) {
        DebugUtils.logI(message, 1)
        Sentry.addBreadcrumb(message, "call")
    }
}
