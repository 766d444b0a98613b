/*
 * Billing stand-in: a product as the store lists it, with the price text it shows. See IabHelper.
 */
package com.dralaria.android.bombhead.util;

public class SkuDetails {
    private final String mPrice;

    SkuDetails(String price) {
        mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }
}
