// Stand-in for the Live SDK sample helper SkyDriveObject: the id and name of a listed OneDrive
// entry.
package com.microsoft.live.sample.skydrive;

import org.json.JSONObject;

public class SkyDriveObject {

    private final JSONObject object;

    private SkyDriveObject(JSONObject object) {
        this.object = object;
    }

    public static SkyDriveObject create(JSONObject object) {
        return new SkyDriveObject(object);
    }

    public String getId() {
        return this.object.optString("id");
    }

    public String getName() {
        return this.object.optString("name");
    }
}
