// Stand-in for the Microsoft Live SDK for Android's LiveConnectClient. In place of OneDrive it
// works on the session's local folder: "me/skydrive" is that folder, the id of anything below it
// is its path relative to it. Supports the calls the app makes: list ("<id>/files"), shared link
// ("<id>/shared_read_link"), create folder (post) and upload.
package com.microsoft.live;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LiveConnectClient {

    private static final String ROOT = "me/skydrive";
    private final File root;

    public LiveConnectClient(LiveConnectSession session) {
        this.root = session.folder;
    }

    public LiveOperation get(String path) throws LiveOperationException {
        try {
            if (path.endsWith("/files")) {
                String id = path.substring(0, path.length() - "/files".length());
                JSONArray data = new JSONArray();
                File[] children = file(id).listFiles();
                if (children == null) {
                    throw new IOException("Not a folder: " + id);
                }
                for (File child : children) {
                    data.put(describe(child));
                }
                return new LiveOperation(new JSONObject().put("data", data));
            }
            if (path.endsWith("/shared_read_link")) {
                File target = file(path.substring(0, path.length() - "/shared_read_link".length()));
                if (!target.exists()) {
                    throw new IOException("No such file: " + target);
                }
                return new LiveOperation(new JSONObject().put("link", target.toURI().toString()));
            }
            throw new IOException("Unsupported path: " + path);
        } catch (IOException | JSONException e) {
            throw new LiveOperationException(e.getMessage(), e);
        }
    }

    public LiveOperation post(String path, JSONObject body) throws LiveOperationException {
        try {
            File folder = new File(file(path), body.getString("name"));
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create folder " + folder);
            }
            return new LiveOperation(describe(folder));
        } catch (IOException | JSONException e) {
            throw new LiveOperationException(e.getMessage(), e);
        }
    }

    public LiveOperation upload(String path, String filename, File file, OverwriteOption overwrite) throws LiveOperationException {
        try {
            File target = new File(file(path), filename);
            if (overwrite == OverwriteOption.Overwrite) {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
            return new LiveOperation(describe(target));
        } catch (IOException | JSONException e) {
            throw new LiveOperationException(e.getMessage(), e);
        }
    }

    private File file(String id) {
        return ROOT.equals(id) ? this.root : new File(this.root, id);
    }

    private JSONObject describe(File file) throws JSONException {
        String id = this.root.toURI().relativize(file.toURI()).getPath();
        if (id.endsWith("/")) {
            id = id.substring(0, id.length() - 1);
        }
        return new JSONObject().put("id", id).put("name", file.getName());
    }
}
