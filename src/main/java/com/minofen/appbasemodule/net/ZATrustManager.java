/*
 * Lazily finds and caches the first X509TrustManager made by the platform's default
 * TrustManagerFactory. getInstance is synchronized, so the lookup runs once unless it fails.
 */
package com.minofen.appbasemodule.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's default X509 trust manager, which trusts the system's CA certificates.
 */
public class ZATrustManager {
    private static X509TrustManager instance;

    public static synchronized X509TrustManager getInstance() {
        if (instance == null) {
            try {
                TrustManagerFactory factory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trust store.
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        instance = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            // Thrown when the factory offered no X509 manager. instance stays null, so each later
            // call repeats the lookup.
            if (instance == null) throw new IllegalStateException("no default X509TrustManager");
        }
        return instance;
    }
}
