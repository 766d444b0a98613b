/*
 * Billing stand-in: the app's client of the store's in-app billing service, which can't be had
 * here. The store's catalogue (SKU = price text as the store shows it) is read from the file named
 * by the system property "bombhead.store.catalogue", stubs/store-catalogue.properties by default;
 * setup fails when it can't be read. The store answers unpaid: nothing is owned, and the purchase
 * screen's answer is a failure. Listeners are answered on the main thread, as the store's are.
 */
package com.dralaria.android.bombhead.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IabHelper {
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    static final String CATALOGUE_PROPERTY = "bombhead.store.catalogue";
    static final String ACTION_PURCHASE = "com.dralaria.android.bombhead.util.PURCHASE";

    /** What the user has bought from the store; nothing outside the tests records a purchase. */
    static final Map<String, Purchase> sOwned = new HashMap<>();

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Properties mCatalogue = new Properties();
    private boolean mDebugLog = false;
    private boolean mDisposed = false;
    private String mAsyncOperation = null;
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * This stub ignores both arguments, while the public IabHelper keeps the context and the key
     * it later uses to verify purchase signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        String path = System.getProperty(CATALOGUE_PROPERTY, "stubs/store-catalogue.properties");
        IabResult result;
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            mCatalogue.load(reader);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        } catch (IOException e) {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        logDebug("Setup: " + result);
        final IabResult answer = result;
        mHandler.post(() -> {
            if (!mDisposed) listener.onIabSetupFinished(answer);
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        inventory.mPurchaseMap.putAll(sOwned);
        if (querySkuDetails && moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                String price = mCatalogue.getProperty(sku);
                if (price != null) inventory.mSkuMap.put(sku, new SkuDetails(price));
            }
        }
        mHandler.post(() -> {
            flagEndAsync();
            if (!mDisposed) listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    /** Starts the store's purchase screen; its answer comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // This stub checks neither that setup finished nor that the helper was disposed, while the
        // public IabHelper throws IllegalStateException in those cases.
        flagStartAsync("launchPurchaseFlow");
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchaseListener = listener;
        logDebug("Launching purchase flow for " + sku);
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        Purchase owned = sOwned.get(mPurchasingSku);
        if (resultCode == Activity.RESULT_OK && owned != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), owned);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid."), null);
        }
        return true;
    }

    /**
     * This stub never throws here, while the public IabHelper's dispose throws
     * IabAsyncInProgressException when an async operation is still in progress.
     */
    public void dispose() throws IabAsyncInProgressException {
        logDebug("Disposing.");
        mDisposed = true;
        mPurchaseListener = null;
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        mAsyncOperation = null;
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
