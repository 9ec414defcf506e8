// Stand-in for the vendor's call engine (com.hileia.common.enginer.LeiaBoxEngine). The engine is not
// rebuilt: it keeps its settings, starts and ends sessions for the SDK and reports them to the
// registered callbacks on the main looper, as the engine's own thread would.
package com.hileia.common.enginer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hileia.common.manager.CallManager;
import com.hileia.common.manager.SettingManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LeiaBoxEngine {
    private static final LeiaBoxEngine INSTANCE = new LeiaBoxEngine();
    private final List<MessageCallback> callbacks = new CopyOnWriteArrayList<>();
    private final SettingManager settingManager = new SettingManager();
    private final CallManager callManager = new CallManager();
    private boolean initialized;
    private String appKey;

    public static LeiaBoxEngine getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, String secret) {
        this.appKey = appKey;
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppKey() {
        return appKey;
    }

    public void addMessageCallback(MessageCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeMessageCallback(MessageCallback callback) {
        callbacks.remove(callback);
    }

    public SettingManager settingManager() {
        return settingManager;
    }

    public CallManager callManager() {
        return callManager;
    }

    /** Reports that a session connected (true) or ended (false). */
    public void report(String sessionId, boolean connected) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (MessageCallback callback : callbacks) {
                if (connected) callback.onCallConnected(sessionId);
                else callback.onCallHangup(sessionId);
            }
        });
    }
}
