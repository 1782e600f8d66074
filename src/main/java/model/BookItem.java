/*
 * A book as lists show it: BookState's id, name, download and paid fields, plus cover, shelf, open
 * and course flags and group keys. read and toJson each run the BookState version first and then
 * handle this class's keys. BookDetail extends the same chain, and fromJson builds a plain
 * BookItem.
 */
package model;

import org.json.JSONObject;

/**
 * A book as lists show it. openType: 2 open in the reader, 1 the store, else the detail page.
 */
public class BookItem extends BookState {
    public String coverUrl;
    public int shelfType;
    public int openType;
    public boolean addedToShelf;
    public boolean course;
    public boolean courseReady;
    public int groupId;
    public String groupKey;
    public String itemKey;

    /**
     * The item type is BookState's type, which is 1 when the JSON has no type key.
     */
    public int getItemType() {
        return type;
    }

    public boolean isAddedToShelf() {
        return addedToShelf;
    }

    public boolean isCourse() {
        return course;
    }

    public boolean isCourseReady() {
        return courseReady;
    }

    @Override
    void read(JSONObject o) {
        // Missing keys give 0, false or null. An item read from an empty object therefore has
        // openType 0 and takes the detail-page case.
        super.read(o);
        coverUrl = o.optString("coverUrl", null);
        shelfType = o.optInt("shelfType");
        openType = o.optInt("openType");
        addedToShelf = o.optBoolean("addedToShelf");
        course = o.optBoolean("course");
        courseReady = o.optBoolean("courseReady");
        groupId = o.optInt("groupId");
        groupKey = o.optString("groupKey", null);
        itemKey = o.optString("itemKey", null);
    }

    public static BookItem fromJson(JSONObject o) {
        BookItem b = new BookItem();
        b.read(o);
        return b;
    }

    @Override
    public JSONObject toJson() {
        // The object comes from BookState.toJson and this method adds to it, so one object holds
        // both classes' keys.
        JSONObject o = super.toJson();
        try {
            o.put("coverUrl", coverUrl).put("shelfType", shelfType).put("openType", openType)
                    .put("addedToShelf", addedToShelf).put("course", course).put("courseReady", courseReady)
                    .put("groupId", groupId).put("groupKey", groupKey).put("itemKey", itemKey);
        } catch (Exception e) {
            // keys are plain strings
        }
        return o;
    }
}
