package model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A shelf row's book with its detail: the member book ids of a set, its status and its count of
 * new items. Every shelf row holds one, so it is both the BookItem and the BookDetail the shelf
 * casts it to.
 */
public class BookDetail extends BookItem {
    public ArrayList<String> ids = new ArrayList<>();
    public int status;
    public int newCount;

    public static BookDetail fromJson(JSONObject o) {
        BookDetail b = new BookDetail();
        b.read(o);
        JSONArray a = o.optJSONArray("ids");
        for (int i = 0; a != null && i < a.length(); i++) b.ids.add(a.optString(i));
        b.status = o.optInt("status");
        b.newCount = o.optInt("newCount");
        return b;
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = super.toJson();
        try {
            o.put("ids", new JSONArray(ids)).put("status", status).put("newCount", newCount);
        } catch (Exception e) {
            // keys are plain strings
        }
        return o;
    }
}
