/*
 * Supplies a trust manager for server certificates and an SSLSocketFactory that uses it.
 * checkServerTrusted first has the platform's default X509 trust manager verify a non-empty chain
 * against the system roots. It then checks each certificate's validity period against the current
 * time and rewraps any such error under a fixed prefix.
 */
package com.android.app.network.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 校验返回证书
 */

public class ValidatingTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) throws CertificateException {
        if (chain != null) {
            //先按系统信任的根证书校验证书链
            if (chain.length > 0) {
                // A default trust manager is looked up afresh on every check, and its
                // CertificateException propagates unchanged.
                systemTrustManager().checkServerTrusted(chain, authType);
            }
            for (X509Certificate cert : chain) {
                try {
                    // checkValidity fails for a certificate that has expired or is not yet valid.
                    cert.checkValidity();
                } catch (CertificateException ex) {
                    throw new CertificateException("CustomX509TrustManager" + ":" + ex.getMessage());
                }
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    /**
     * 获取系统默认的X509TrustManager
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted roots. The
            // first X509 manager found is returned, and any setup error becomes a
            // CertificateException.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("no system X509TrustManager");
    }

    public static SSLSocketFactory createSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // Builds a TLS context with no key managers, so no client certificate is offered, using
        // this trust manager and a fresh SecureRandom.
        final TrustManager[] trustManager = new TrustManager[]{new ValidatingTrustManager()};
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManager, new SecureRandom());
        return sslContext.getSocketFactory();
    }
}
