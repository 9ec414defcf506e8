// Stand-in for the vendor engine's message callback type (com.hileia.common.enginer).
package com.hileia.common.enginer;

public interface MessageCallback {
    void onCallConnected(String sessionId);

    void onCallHangup(String sessionId);
}
