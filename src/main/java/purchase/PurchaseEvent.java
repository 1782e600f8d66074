package purchase;

/**
 * Posted when a purchased item that is already on the shelf is clicked.
 */
public class PurchaseEvent {
}
