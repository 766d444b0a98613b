/*
 * Billing stand-in: a product the user owns. See IabHelper.
 */
package com.dralaria.android.bombhead.util;

public class Purchase {
    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
