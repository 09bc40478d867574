package com.torreza.race.logger.account;

/**
 * Token source. requestToken is asynchronous, so getToken is only meaningful after onTokenReady
 * has run.
 */
public interface AuthManager {

    /** Start the process of requesting the token.
     *
     * The onTokenReady Runnable represents code to run when the token has been received. The second
     * argument is implementation dependent, but may represent the particular Google account that the
     * token is requested for.
     *
     * @param onTokenReady code to run when the token has been received.
     * @param accountLike a particular Google account expected to be used by the implementation.
     */
    void requestToken(Runnable onTokenReady, Object accountLike);

    String getToken();
}
