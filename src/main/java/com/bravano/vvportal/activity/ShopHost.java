package com.bravano.vvportal.activity;

/**
 * A host that can open the pay page. Billing is an outside service: the app's implementations are
 * a billing stand-in that answers "not paid" and never reports a payment.
 */
public interface ShopHost {
    void openPayPage(int bookId, int payType);
}
