/*
 * Single-method callback invoked to signal that an action has finished.
 */
package com.torreza.race.logger;

public interface ActionCallback {
    void onDone();
}
