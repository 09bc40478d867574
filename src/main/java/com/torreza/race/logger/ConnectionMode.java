/*
 * Connection mode setting whose codes match the constants' ordinals.
 */
package com.torreza.race.logger;

import com.torreza.DebugLog;

public enum ConnectionMode {
    undefined(0), offline(1), online(2), auto(3);

    private final int code;

    ConnectionMode(int code) {
        this.code = code;
    }

    /**
     * Looks up a constant by ordinal. Code 4 is treated as offline, and any out-of-range index,
     * such as 7 or -1, is logged and also falls back to offline.
     */
    static ConnectionMode fromCode (int i) {
        if (i == 4) i = 1;
        ConnectionMode result;
        try {
            result = ConnectionMode.values()[i];
        } catch (Exception e) {
            DebugLog.logErrorWithTrace("LOOKUP_METHOD", "Error converting [+" + i + "]", e);
            result = ConnectionMode.values()[1];
        }
        return result;
    }
}
