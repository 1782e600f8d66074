/*
 * A message row read from JSON and written back with the same keys. MessageService stores each
 * message as the text of toJson and builds events with fromJson. A nested item goes through
 * BookItem's own JSON methods.
 */
package model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A message row. kind says what a click does: 1 question, 2 link, 3 VIP, 4 detail, 5 book,
 * 6 book item, 7 item. unreadState 1 = unread; status 2 = read on screen.
 */
public class BookEvent implements Serializable {
    public int id;
    public int kind;
    public int unreadState;
    public int status;
    public String title;
    public String content;
    public String targetId;
    public long time;
    public BookItem item;

    public static BookEvent fromJson(JSONObject o) {
        BookEvent e = new BookEvent();
        e.id = o.optInt("id");
        e.kind = o.optInt("kind");
        // The field unreadState is stored under the key unread, and toJson writes it back under
        // that key.
        e.unreadState = o.optInt("unread");
        e.status = o.optInt("status");
        e.title = o.optString("title", null);
        e.content = o.optString("content", null);
        e.targetId = o.optString("targetId", null);
        e.time = o.optLong("time");
        // Without an item object the event keeps a null item.
        JSONObject item = o.optJSONObject("item");
        if (item != null) e.item = BookItem.fromJson(item);
        return e;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            // A null title, content, targetId or item makes org.json drop that key, and fromJson
            // then reads it back as null.
            o.put("id", id).put("kind", kind).put("unread", unreadState).put("status", status).put("title", title)
                    .put("content", content).put("targetId", targetId).put("time", time)
                    .put("item", item == null ? null : item.toJson());
        } catch (Exception e) {
            // keys are plain strings
        }
        return o;
    }
}
