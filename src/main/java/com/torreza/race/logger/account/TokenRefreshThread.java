/*
 * Runs the owner's onTokenReady on a new thread, reading the field only when the thread starts
 * running.
 */
package com.torreza.race.logger.account;

final class TokenRefreshThread extends Thread {

    final FroyoAuthManager owner;
    
    TokenRefreshThread(final FroyoAuthManager theOwner) {
        super();
        owner = theOwner;
    }
    
    @Override
    public final void run() {

        owner.onTokenReady.run();
    }
}
