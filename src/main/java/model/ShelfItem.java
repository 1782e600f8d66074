package model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A row of the bookshelf: its type (1 a book, other values a set) and its book.
 */
public class ShelfItem implements Serializable {
    public int type;
    public BookState book;
    public boolean pending;
    public boolean top;

    public static ShelfItem fromJson(JSONObject o) {
        ShelfItem s = new ShelfItem();
        s.type = o.optInt("type", 1);
        s.top = o.optBoolean("top");
        JSONObject b = o.optJSONObject("book");
        s.book = BookDetail.fromJson(b != null ? b : new JSONObject());
        return s;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("type", type).put("top", top).put("book", book.toJson());
        } catch (Exception e) {
            // keys are plain strings
        }
        return o;
    }
}
