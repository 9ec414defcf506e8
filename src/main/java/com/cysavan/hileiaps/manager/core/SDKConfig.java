/*
 * Keeps the SDK's settings as plain fields with defaults, each with a getter and setter that only
 * read or write it. Other code reaches it through HiLeiaPSManager.SDK_CONFIG: bindStart sets
 * currentInfo and token, initSDKParams swaps in an empty Caller, addConferenceFeature ORs bits
 * into mFlags, install reads sentryDSN, checkComingCallResult reads autoAnswerEnabled and
 * getConfigurationCall overwrites the four server-driven values.
 */
package com.cysavan.hileiaps.manager.core;

import com.cysavan.hileiaps.manager.data.Caller;
import com.cysavan.hileiaps.manager.interfaces.IFloatPermission;
import com.cysavan.hileiaps.navigation.NavigatorEngine;

/**
 * SDK-wide settings. Written in Java: its callers use both the accessors and Kotlin property syntax.
 * needUploadDeviceInfo, uploadDeviceTime, updateTickTime and calleeTimeoutCount come from the server's
 * configuration list at start.
 */
public class SDKConfig {
    /**
     * Replaced, not edited, by bindStart with the bound caller (its leiaID filled in) and by
     * initSDKParams with a new empty Caller; onCallConnected reads its leiaID as the call's own
     * user id.
     */
    private Caller currentInfo = new Caller();
    private boolean debugModel = false;
    private boolean aecOnOff = false;
    private boolean vibrateOnOff = false;
    private boolean remoteHighLowStream = false;
    private boolean autoTest = false;
    private boolean uploadLog = false;
    private boolean needScreenShare = false;
    private NavigatorEngine navigatorEngine;
    /**
     * Starts at 100; the setter takes any int without bounds.
     */
    private int volume = 100;
    private boolean sdkRequestFloat = false;
    private IFloatPermission floatPermission;
    /**
     * Off by default; an incoming call is answered at once only while this is on, the conference's
     * autoAnswer is "1" and the external waiting mode is off.
     */
    private boolean autoAnswerEnabled = false;
    private int timeoutCount = 60;
    private int sniffConferenceTime = 3;
    private boolean aesMode = false;
    private String packageName = "";
    /**
     * Written by bindStart from the server's bound user.
     */
    private String token = "";
    private boolean sendErrorEvent = false;
    /**
     * Read once by HiLeiaPSReal.install, so it has to be set before install for Sentry to start.
     */
    private String sentryDSN = "";
    /**
     * A bit set: addConferenceFeature ORs flags in and never clears any, while setMFlags replaces
     * the whole value.
     */
    private int mFlags = 0;
    /**
     * Defaults used until the configuration list overwrites them; a name the list does not carry
     * keeps its default.
     */
    private boolean needUploadDeviceInfo = false;
    private int uploadDeviceTime = 60;
    private int updateTickTime = 60;
    private int calleeTimeoutCount = 30;

    public Caller getCurrentInfo() {
        return currentInfo;
    }

    public void setCurrentInfo(Caller currentInfo) {
        this.currentInfo = currentInfo;
    }

    /**
     * Boolean getters use the get prefix, so Kotlin sees them as debugModel, aecOnOff,
     * autoAnswerEnabled and so on, the names the Kotlin code uses.
     */
    public boolean getDebugModel() {
        return debugModel;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }

    public boolean getAecOnOff() {
        return aecOnOff;
    }

    public void setAecOnOff(boolean aecOnOff) {
        this.aecOnOff = aecOnOff;
    }

    public boolean getVibrateOnOff() {
        return vibrateOnOff;
    }

    public void setVibrateOnOff(boolean vibrateOnOff) {
        this.vibrateOnOff = vibrateOnOff;
    }

    public boolean getRemoteHighLowStream() {
        return remoteHighLowStream;
    }

    public void setRemoteHighLowStream(boolean remoteHighLowStream) {
        this.remoteHighLowStream = remoteHighLowStream;
    }

    public boolean getAutoTest() {
        return autoTest;
    }

    public void setAutoTest(boolean autoTest) {
        this.autoTest = autoTest;
    }

    public boolean getUploadLog() {
        return uploadLog;
    }

    public void setUploadLog(boolean uploadLog) {
        this.uploadLog = uploadLog;
    }

    public boolean getNeedScreenShare() {
        return needScreenShare;
    }

    public void setNeedScreenShare(boolean needScreenShare) {
        this.needScreenShare = needScreenShare;
    }

    /**
     * Null until a host sets it.
     */
    public NavigatorEngine getNavigatorEngine() {
        return navigatorEngine;
    }

    public void setNavigatorEngine(NavigatorEngine navigatorEngine) {
        this.navigatorEngine = navigatorEngine;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean getSdkRequestFloat() {
        return sdkRequestFloat;
    }

    public void setSdkRequestFloat(boolean sdkRequestFloat) {
        this.sdkRequestFloat = sdkRequestFloat;
    }

    /**
     * No default; null until setFloatPermission is called.
     */
    public IFloatPermission getFloatPermission() {
        return floatPermission;
    }

    public void setFloatPermission(IFloatPermission floatPermission) {
        this.floatPermission = floatPermission;
    }

    public boolean getAutoAnswerEnabled() {
        return autoAnswerEnabled;
    }

    public void setAutoAnswerEnabled(boolean autoAnswerEnabled) {
        this.autoAnswerEnabled = autoAnswerEnabled;
    }

    public int getTimeoutCount() {
        return timeoutCount;
    }

    public void setTimeoutCount(int timeoutCount) {
        this.timeoutCount = timeoutCount;
    }

    public int getSniffConferenceTime() {
        return sniffConferenceTime;
    }

    public void setSniffConferenceTime(int sniffConferenceTime) {
        this.sniffConferenceTime = sniffConferenceTime;
    }

    public boolean getAesMode() {
        return aesMode;
    }

    public void setAesMode(boolean aesMode) {
        this.aesMode = aesMode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean getSendErrorEvent() {
        return sendErrorEvent;
    }

    public void setSendErrorEvent(boolean sendErrorEvent) {
        this.sendErrorEvent = sendErrorEvent;
    }

    public String getSentryDSN() {
        return sentryDSN;
    }

    public void setSentryDSN(String sentryDSN) {
        this.sentryDSN = sentryDSN;
    }

    /**
     * Named getMFlags so that Kotlin code reads and writes it as mFlags.
     */
    public int getMFlags() {
        return mFlags;
    }

    public void setMFlags(int mFlags) {
        this.mFlags = mFlags;
    }

    public boolean getNeedUploadDeviceInfo() {
        return needUploadDeviceInfo;
    }

    public void setNeedUploadDeviceInfo(boolean needUploadDeviceInfo) {
        this.needUploadDeviceInfo = needUploadDeviceInfo;
    }

    public int getUploadDeviceTime() {
        return uploadDeviceTime;
    }

    public void setUploadDeviceTime(int uploadDeviceTime) {
        this.uploadDeviceTime = uploadDeviceTime;
    }

    public int getUpdateTickTime() {
        return updateTickTime;
    }

    public void setUpdateTickTime(int updateTickTime) {
        this.updateTickTime = updateTickTime;
    }

    public int getCalleeTimeoutCount() {
        return calleeTimeoutCount;
    }

    public void setCalleeTimeoutCount(int calleeTimeoutCount) {
        this.calleeTimeoutCount = calleeTimeoutCount;
    }
}
