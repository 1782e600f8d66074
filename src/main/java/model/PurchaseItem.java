/*
 * A purchase row read from the server's purchase list and stored by ServerApi as JSON text. Each
 * state helper tests one state value, so a state other than 1, 2 or 3 makes all three false.
 * toJson writes every key fromJson reads. Neither method touches book.
 */
package model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A purchase row. state: 1 added (owned), 2 needs payment, 3 detail only; expireTime 0 = never.
 * book is the shelf's book when the item is on the shelf, else null.
 */
public class PurchaseItem implements Serializable {
    public int bookId;
    public int bookType;
    public int companyId;
    public int payType;
    public int state;
    public long expireTime;
    public String bookName;
    public String price;
    public String cover;
    public String companyIdentifier;
    public String bookIdentifier;
    public BookState book;

    /**
     * An expireTime of 0 never expires. Any other value is compared with the clock in
     * milliseconds: an expireTime of 1000 is long past, so the item is expired.
     */
    public boolean isExpired() {
        return expireTime > 0 && expireTime < System.currentTimeMillis();
    }

    public boolean isAdded() {
        return state == 1;
    }

    public boolean needsPayment() {
        return state == 2;
    }

    public boolean isDetail() {
        return state == 3;
    }

    public static PurchaseItem fromJson(JSONObject o) {
        PurchaseItem p = new PurchaseItem();
        p.bookId = o.optInt("bookId");
        // bookType defaults to 1 when absent; the other numbers default to 0.
        p.bookType = o.optInt("bookType", 1);
        p.companyId = o.optInt("companyId");
        p.payType = o.optInt("payType");
        p.state = o.optInt("state");
        p.expireTime = o.optLong("expireTime");
        p.bookName = o.optString("bookName", null);
        p.price = o.optString("price", null);
        p.cover = o.optString("cover", null);
        p.companyIdentifier = o.optString("companyIdentifier", null);
        p.bookIdentifier = o.optString("bookIdentifier", null);
        return p;
    }

    public JSONObject toJson() {
        // book is not written here, and fromJson leaves it null, so a stored row read back has no
        // book.
        JSONObject o = new JSONObject();
        try {
            o.put("bookId", bookId).put("bookType", bookType).put("companyId", companyId).put("payType", payType)
                    .put("state", state).put("expireTime", expireTime).put("bookName", bookName).put("price", price)
                    .put("cover", cover).put("companyIdentifier", companyIdentifier).put("bookIdentifier", bookIdentifier);
        } catch (Exception e) {
            // keys are plain strings
        }
        return o;
    }
}
