/*
 * X509 trust manager that hands client and server checks to the platform default trust manager,
 * which is looked up again on each check.
 */
package com.torreza.race.logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SystemTrustManager implements X509TrustManager {
  @Override
  public final void checkClientTrusted(final X509Certificate[] chain,
      final String authType) throws CertificateException {
    defaultTrustManager().checkClientTrusted(chain, authType);
  }

  @Override
  public final void checkServerTrusted(final X509Certificate[] chain,
      final String authType) throws CertificateException {
    defaultTrustManager().checkServerTrusted(chain, authType);
  }

  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    // An empty issuer list is returned whatever issuers the default manager holds.
    return new X509Certificate[0];
  }

  // The platform's trust manager, backed by the system key store
  private static X509TrustManager defaultTrustManager()
      throws CertificateException {
    try {
      final TrustManagerFactory factory = TrustManagerFactory.getInstance(
          TrustManagerFactory.getDefaultAlgorithm());
      factory.init((KeyStore) null);
      // The first X509TrustManager among the factory's managers is used.
      for (final TrustManager manager : factory.getTrustManagers()) {
        if (manager instanceof X509TrustManager) {
          return (X509TrustManager) manager;
        }
      }
    } catch (GeneralSecurityException e) {
      // Lookup failures surface as CertificateException, the same type a rejected chain raises,
      // and finding no X509 manager throws one too.
      throw new CertificateException(e);
    }
    throw new CertificateException("No default X509TrustManager");
  }
}
