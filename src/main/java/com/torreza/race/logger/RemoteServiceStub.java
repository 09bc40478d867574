package com.torreza.race.logger;

import android.os.Binder;

/**
 * Binder that RemoteService hands to its clients.
 */
abstract class RemoteServiceStub extends Binder {
}
