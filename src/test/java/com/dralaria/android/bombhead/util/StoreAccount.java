package com.dralaria.android.bombhead.util;

/** Test code only: the store's record of a purchase the user has paid for. */
public class StoreAccount {
    public static void paid(String sku) {
        IabHelper.sOwned.put(sku, new Purchase(sku));
    }

    public static void clear() {
        IabHelper.sOwned.clear();
    }
}
