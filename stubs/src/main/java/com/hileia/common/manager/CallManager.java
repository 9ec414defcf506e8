// Stand-in for the vendor engine's call manager (com.hileia.common.manager.CallManager): a call or a
// channel join starts a session and reports it connected; hangup ends it and reports that.
package com.hileia.common.manager;

import com.hileia.common.enginer.LeiaBoxEngine;

public final class CallManager {
    /** Set by a test to hold back the connect report, so that a wait for it can run out. */
    public static boolean holdConnectReport;
    private CallSession current;
    private int sessionCount;

    public CallSession getCurCallSession() {
        return current;
    }

    public String call(String channelId, String channelKey, java.util.List<String> leiaIds) {
        return joinChannel(channelId, channelKey);
    }

    public String joinChannel(String channelId, String channelKey) {
        current = new CallSession(channelId + "-" + (++sessionCount), channelId);
        if (!holdConnectReport) LeiaBoxEngine.getInstance().report(current.getSessionId(), true);
        return current.getSessionId();
    }

    public void hangup(String sessionId) {
        if (current == null || !current.getSessionId().equals(sessionId)) return;
        current = null;
        LeiaBoxEngine.getInstance().report(sessionId, false);
    }
}
