/*
 * The base of the book types: id, type, name, download and paid fields with their JSON read and
 * write. read is package-private; BookItem overrides it and calls this version before reading its
 * own keys.
 */
package model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An item's id, name and download state. Download status: 0 none, 1 downloading, 2 paused,
 * 3 downloaded, 4 waiting.
 */
public class BookState implements Serializable {
    public int id;
    public int type;
    public String name;
    public int downloadStatus;
    public int downloadProgress;
    public boolean paid;
    public boolean series;

    public boolean isPaid() {
        return paid;
    }

    public boolean isSeries() {
        return series;
    }

    void read(JSONObject o) {
        id = o.optInt("id");
        // type defaults to 1 when the key is absent; the other numbers default to 0.
        type = o.optInt("type", 1);
        name = o.optString("name", null);
        downloadStatus = o.optInt("downloadStatus");
        downloadProgress = o.optInt("downloadProgress");
        paid = o.optBoolean("paid");
        series = o.optBoolean("series");
    }

    public JSONObject toJson() {
        // A null name leaves the key out, because org.json drops a key put with null.
        JSONObject o = new JSONObject();
        try {
            o.put("id", id).put("type", type).put("name", name).put("downloadStatus", downloadStatus)
                    .put("downloadProgress", downloadProgress).put("paid", paid).put("series", series);
        } catch (Exception e) {
            // keys are plain strings
        }
        return o;
    }
}
