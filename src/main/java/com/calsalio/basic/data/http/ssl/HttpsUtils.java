/*
 * Builds the socket factory and trust manager pair that OkHttp needs. It trusts either the given
 * X.509 certificates or the platform defaults, and adds a client key store when a BKS stream is
 * given. Any failure surfaces as IllegalStateException, so bad input fails when a client is built,
 * not per request.
 */
package com.calsalio.basic.data.http.ssl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup of the HTTP clients: trusts the given certificates (none: the platform's), and
 * presents the client key of a BKS file when one is given.
 */
public class HttpsUtils {

    /**
     * A socket factory with the trust manager it checks servers with (OkHttp needs both).
     */
    public static class SSLParams {
        public final SSLSocketFactory sslSocketFactory;
        public final X509TrustManager trustManager;

        SSLParams(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            this.sslSocketFactory = sslSocketFactory;
            this.trustManager = trustManager;
        }
    }

    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            KeyStore trusted = null;
            // With null or empty certificates, trusted stays null and tmf.init(null) falls back to
            // the platform trust store.
            if (certificates != null && certificates.length > 0) {
                trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                trusted.load(null, null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    // Each certificate is stored as cert0, cert1 and so on, and its stream is
                    // closed here, so every call needs fresh streams.
                    trusted.setCertificateEntry("cert" + i, factory.generateCertificate(certificates[i]));
                    certificates[i].close();
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            X509TrustManager trustManager = null;
            // Keeps the last X509 trust manager the factory returns; the SSL context and OkHttp
            // both check servers with this one.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                }
            }

            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                // One password unlocks both the store and its keys; loading needs a security
                // provider that offers the BKS type.
                char[] pwd = password == null ? null : password.toCharArray();
                KeyStore client = KeyStore.getInstance("BKS");
                client.load(bksFile, pwd);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(client, pwd);
                keyManagers = kmf.getKeyManagers();
            }

            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; a null SecureRandom takes
            // the default source.
            context.init(keyManagers, new TrustManager[]{trustManager}, null);
            return new SSLParams(context.getSocketFactory(), trustManager);
        } catch (Exception e) {
            throw new IllegalStateException("TLS setup failed", e);
        }
    }
}
