/*
 * Lazily builds and caches one TLS socket factory. Its context uses ZATrustManager's trust
 * manager, and the null arguments select the default key managers and random source.
 */
package com.minofen.appbasemodule.net;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The socket factory of a default TLS context that trusts what ZATrustManager trusts.
 */
public class ZASSLSocketFactory {
    private static SSLSocketFactory instance;

    /**
     * synchronized so that concurrent first calls build a single context. A
     * GeneralSecurityException is rethrown unchecked and leaves instance null, so the next call
     * tries again.
     */
    public static synchronized SSLSocketFactory getInstance() {
        if (instance == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{ZATrustManager.getInstance()}, null);
                instance = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }
}
