// Stand-in for the maker's log uploader (com.cysavan.hiarlog.HiARLog): keeps the log server address.
package com.cysavan.hiarlog;

public final class HiARLog {
    private static final HiARLog INSTANCE = new HiARLog();
    private String host;
    private String port;

    public static HiARLog getInstance() {
        return INSTANCE;
    }

    public void updateIpConfig(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }
}
