/*
 * Wraps the platform's default HTTPS socket factory so each socket it makes has its enabled
 * protocols set to TLSv1, TLSv1.1 and TLSv1.2. Every createSocket overload passes its arguments to
 * the delegate, then runs enableTls on the result. Cipher suite queries are answered by the
 * delegate unchanged.
 */
package com.android.app.network.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 对HTTPS请求SSLSocketFactory，手动设置TLS版本
 */
public class TlsSocketFactory extends SSLSocketFactory {
    private static final String[] protocols = new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"};
    /**
     * Captured once at construction, so a later change to the default factory does not reach this
     * instance.
     */
    final SSLSocketFactory delegate;

    public TlsSocketFactory() {
        this.delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return this.enableTls(this.delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return this.enableTls(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return this.enableTls(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return this.enableTls(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return this.enableTls(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTls(Socket s) {
        // Only SSL sockets get the protocol list; any other socket is returned as it came. If a
        // listed protocol is not supported, setEnabledProtocols throws IllegalArgumentException.
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(protocols);
        }
        return s;
    }
}
