package pay;

public class PayResult {
    /** The product paid for; "20" is a VIP membership. */
    public String productId;
}
