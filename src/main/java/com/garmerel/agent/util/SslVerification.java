/*
 * Installs, as the JVM-wide default for HttpsURLConnection, a socket factory whose trust managers
 * come from the platform's default trust store; setup failures are printed and otherwise ignored.
 */
package com.garmerel.agent.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslVerification {

	private static void useDefaultTrustManagers() {
        try
        {
            // Use the platform's default trust managers for certificate chain validation
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the runtime's default trust store.
            tmf.init((KeyStore) null);

            // Install the trust managers
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered.
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            // The default factory is replaced only after every step succeeds, so on failure the
            // previous one stays.
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }
}
