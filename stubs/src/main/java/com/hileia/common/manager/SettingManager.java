// Stand-in for the vendor engine's settings (com.hileia.common.manager.SettingManager): keeps the server address.
package com.hileia.common.manager;

import com.hileia.common.entity.proto.Enums;

public final class SettingManager {
    private Enums.ProtocolType protocol;
    private String ip;
    private String port;

    public void setServerConfigInfo(Enums.ProtocolType protocol, String ip, String port) {
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
    }

    public Enums.ProtocolType getProtocol() {
        return protocol;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }
}
