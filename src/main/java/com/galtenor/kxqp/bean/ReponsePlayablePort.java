package com.galtenor.kxqp.bean;

/**
 * The cloud-play server given to a session: address, port, token and display size.
 */
public class ReponsePlayablePort {
    public String token;
    public String ip;
    public String port;
    public int width;
    public int height;
    public int dpi;
}
