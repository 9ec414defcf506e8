// Stand-in for the vendor engine's call session (com.hileia.common.manager.CallSession): records what was switched.
package com.hileia.common.manager;

import java.util.ArrayList;
import java.util.List;

public final class CallSession {
    private final String sessionId;
    private final String channelId;
    public final List<String> switches = new ArrayList<>();

    public CallSession(String sessionId, String channelId) {
        this.sessionId = sessionId;
        this.channelId = channelId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void switchBoard(boolean open) {
        switches.add("board " + open);
    }

    public void switchMark(boolean open, String userId) {
        switches.add("mark " + open + " " + userId);
    }

    public void switchFreeze(boolean open, String path) {
        switches.add("freeze " + open + " " + path);
    }

    public void switchSlamMark(boolean open, String userId) {
        switches.add("slamMark " + open + " " + userId);
    }

    public void switchCamera(String ownerId, boolean open) {
        switches.add("camera " + ownerId + " " + open);
    }

    public void switchMic(String leiaId, boolean open) {
        switches.add("mic " + leiaId + " " + open);
    }
}
