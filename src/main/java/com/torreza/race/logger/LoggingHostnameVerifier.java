/*
 * Hostname verifier that prints a line to standard output and then returns the platform default
 * verifier's decision.
 */
package com.torreza.race.logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class LoggingHostnameVerifier implements HostnameVerifier {
  @Override
  public final boolean verify(final String hostname, final SSLSession session) {
    System.out.println("Called?");
    return HttpsURLConnection.getDefaultHostnameVerifier()
        .verify(hostname, session);
  }
}
