// Stand-in for the Microsoft Live SDK for Android: the answer of a finished call.
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {

    private final JSONObject result;

    LiveOperation(JSONObject result) {
        this.result = result;
    }

    public JSONObject getResult() {
        return this.result;
    }
}
