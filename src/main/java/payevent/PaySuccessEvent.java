/*
 * An event carrying the PayResult of a payment that succeeded.
 */
package payevent;

import pay.PayResult;

public class PaySuccessEvent {
    public PayResult payResult;

    public PaySuccessEvent(PayResult payResult) {
        this.payResult = payResult;
    }
}
