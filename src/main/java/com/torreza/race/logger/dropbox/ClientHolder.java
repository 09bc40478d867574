package com.torreza.race.logger.dropbox;

import com.dropbox.core.a.e;
import com.dropbox.core.x;
import com.torreza.race.logger.AppConfig;

/**
 * Maintain a static Dropbox client object.
 * 
 */
public final class ClientHolder {

    private static com.dropbox.core.e.a_2 client;
    private static String accessToken = "";

    public static void init(final String theAccessToken) {

        // A different token drops the cached client so the next step rebuilds it. The comparison
        // ignores case, so tokens differing only in case keep the old client.
        if (!accessToken.equalsIgnoreCase(theAccessToken)) {
            client = null;
        }

        if (client == null) {
            x requestConfig = x.a(AppConfig.appTitle).a(new e(e.a())).a();
            accessToken = theAccessToken;
            client = new com.dropbox.core.e.a_2(requestConfig, accessToken);
        }
    }

    public static com.dropbox.core.e.a_2 getClient() {

        if (client == null) {

            // getClient before init always throws.
            throw new IllegalStateException("Client not initialized.");
        }

        return client;
    }
}
