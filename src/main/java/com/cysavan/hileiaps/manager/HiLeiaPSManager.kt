/*
 * Holds SDK-wide state as static fields: config objects created once when the object loads, plus
 * mutable state values and flags that any code can read or overwrite directly. @JvmField makes
 * each one a plain static field from Java, with no getter or setter in between.
 */
package com.cysavan.hileiaps.manager

import com.cysavan.hileiaps.manager.core.CallingState
import com.cysavan.hileiaps.manager.core.ConferenceConfig
import com.cysavan.hileiaps.manager.core.ExternalConfig
import com.cysavan.hileiaps.manager.core.FloatWidgetConfig
import com.cysavan.hileiaps.manager.core.RecordConfig
import com.cysavan.hileiaps.manager.core.SDKConfig
import com.cysavan.hileiaps.manager.enums.ConferenceUserState
import com.cysavan.hileiaps.manager.enums.PSState

object HiLeiaPSManager {
    const val TAG = "HiLeiaPSManager"
    const val VERSION = "2.1.19_240325"

    /**
     * 全局静态变量
     * 全局变量
     */
    @JvmField
    val SDK_CONFIG = SDKConfig()


    /**
     * Unlike the other config holders, this is a var, so it can be replaced whole, as
     * HiLeiPSKit.configFloatConfig does.
     */
    @JvmField
    var WIDGET_CONFIG = FloatWidgetConfig()

    /**
     * 配置全局变量
     */
    @JvmField
    val CONFERENCE_CONFIG = ConferenceConfig()
    /**
     * SDK外部控制配置
     */
    @JvmField
    val EXTERNAL_CONFIG = ExternalConfig()

    /**
     * 录制配置
     */
    @JvmField
    val RECORD_CONFIG = RecordConfig()

    /**
     * 会审数据
     * 通话过程中所要了解的数据
     */
    @JvmField
    val CALLING_STATE = CallingState()

    @JvmField
    var CANCEL_CODE: ConferenceUserState = ConferenceUserState.ConferenceUserStateCreate

    /**
     * SDK 主状态
     */
    @JvmField
    var STATE: PSState = PSState.MainInit
    /**
     * This object only sets the starting values of these flags; it never changes them afterwards.
     */
    @JvmField
    var PAUSE_MARK: Boolean = false

    @JvmField
    var CHECK_ON_GOING = false

    @JvmField
    var IS_NORMAL_FLOAT_MODE = true

}
