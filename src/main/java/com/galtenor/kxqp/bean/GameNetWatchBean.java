package com.galtenor.kxqp.bean;

/**
 * The game whose network the report services watch: its package and the proxy node (host, port and
 * node id) it is accelerated through.
 */
public class GameNetWatchBean {
    private String pkg;
    private String host;
    private String port;
    private String nodeId;

    public GameNetWatchBean() {
    }

    public GameNetWatchBean(String pkg, String host, String port, String nodeId) {
        this.pkg = pkg;
        this.host = host;
        this.port = port;
        this.nodeId = nodeId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getNodeId() {
        return nodeId;
    }

    /** The node id handed to the watch; the netwatch service passes the download node's id there. */
    public String getDownNodeId() {
        return nodeId;
    }
}
