// Stand-in for the Microsoft Live SDK for Android: the answer of a finished call, which no call
// gives here (every one is refused as not signed in).
package com.microsoft.live;

import org.json.JSONObject;

public class LiveOperation {

    public JSONObject getResult() {
        return null;
    }
}
