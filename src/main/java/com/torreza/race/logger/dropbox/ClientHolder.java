/*
 * Keeps one process-wide Dropbox client built for the last access token passed to init. getClient
 * throws until init has run.
 */
package com.torreza.race.logger.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.torreza.race.logger.AppConfig;

/**
 * Maintain a static Dropbox client object.
 * 
 */
public final class ClientHolder {

    private static com.dropbox.core.v2.DbxClientV2 client;
    private static String accessToken = "";

    public static void init(final String theAccessToken) {

        // Tokens are compared ignoring case, so a token that differs only in letter case keeps the
        // existing client.
        if (!accessToken.equalsIgnoreCase(theAccessToken)) {
            client = null;
        }

        if (client == null) {
            // The client is built with the app title as its client name and an OkHttp3 requestor.
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder(AppConfig.appTitle).withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
            accessToken = theAccessToken;
            client = new com.dropbox.core.v2.DbxClientV2(requestConfig, accessToken);
        }
    }

    public static com.dropbox.core.v2.DbxClientV2 getClient() {

        if (client == null) {

            throw new IllegalStateException("Client not initialized.");
        }

        return client;
    }
}
