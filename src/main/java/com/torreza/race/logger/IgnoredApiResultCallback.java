/*
 * Play services result callback that accepts a result and does nothing with it, for calls whose
 * outcome needs no handling.
 */
package com.torreza.race.logger;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class IgnoredApiResultCallback implements ResultCallback {

    final GPSService service;

    IgnoredApiResultCallback(GPSService service) {
        this.service = service;
    }

    @Override
    public final void onResult(Result result) {
    }

}
