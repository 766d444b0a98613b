/*
 * Checks in-app billing between MainActivity, the native side and the IabHelper stub by reading
 * the "AppAndroidIAP" lines the native side logs. Each test sets the shared state before it builds
 * a Device: the catalogue file named by the "bombhead.store.catalogue" system property, and
 * purchases recorded through StoreAccount. A Device start runs setup and the inventory query. Taps
 * then open the purchase screen, and Device.store gives the screen's answer back to the activity.
 * Both kinds of shared state are static and outlive a test, so destroy resets them.
 */
package com.dralaria.android.bombhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dralaria.android.bombhead.util.StoreAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Billing setup and prices, and buying. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Text shared by every expected setState and cancel line up to the price, so only the price
     * and enabled tail differ between cases.
     */
    private static final String STATE = " | state=2 upgrade=0 pending=0 [bomb_head_upgrade price=";

    private Device device;

    @After
    public void destroy() {
        // A test may already have destroyed its device, which leaves mRenderer null. Destroying
        // that device again is skipped for this reason.
        if (GlSurfaceView.mRenderer != null) device.destroy();
        // The owned map is static in IabHelper, so a purchase recorded here would still be owned
        // in the next test.
        StoreAccount.clear();
        System.clearProperty("bombhead.store.catalogue");
    }

    private static List<String> iapLog() {
        return Device.nativeLog().stream().filter(line -> line.startsWith("AppAndroidIAP")).toList();
    }

    @Test
    public void setupSendsTheNormalisedPriceThenGrantsAnOwnedUpgrade() {
        // The purchase must be recorded before Device starts, because queryInventoryAsync copies
        // the owned map into the inventory at setup time.
        StoreAccount.paid("bomb_head_upgrade");
        device = new Device();

        // With no catalogue property set, the price 1.99 comes from the default catalogue file
        // that startSetup reads.
        assertEquals(List.of(
                "AppAndroidIAPGtKy no key",
                "AppAndroidIAPproductAdd | state=0 upgrade=0 pending=0 [bomb_head_upgrade price=0.00 enabled=0]",
                "AppAndroidIAPproductSetPrice | state=0 upgrade=0 pending=0 [bomb_head_upgrade price=1.99 enabled=0]",
                "AppAndroidIAPproductEnable | state=0 upgrade=0 pending=0 [bomb_head_upgrade price=1.99 enabled=1]",
                "AppAndroidIAPsetState" + STATE + "1.99 enabled=1]",
                "AppAndroidIAPpurchaseUpgrade | state=2 upgrade=1 pending=0 [bomb_head_upgrade price=1.99 enabled=1]"),
                iapLog());
    }

    @Test
    public void priceTextIsStrippedToAFloatAndAnEmptyPriceLeavesTheProductDisabled() throws Exception {
        // Each row holds the price text written to the catalogue and the expected tail of the last
        // setState line.
        String[][] cases = {
                {"$0.99", "0.99 enabled=1]"},
                {"Free", "0.00 enabled=1]"},
                {"", "0.00 enabled=0]"}};
        for (String[] price : cases) {
            File catalogue = File.createTempFile("catalogue", ".properties");
            Files.writeString(catalogue.toPath(), "bomb_head_upgrade=" + price[0] + "\n", StandardCharsets.UTF_8);
            System.setProperty("bombhead.store.catalogue", catalogue.getPath());
            device = new Device();
            List<String> log = iapLog();
            // The price text serves as the assertion message, so a failure names its case.
            assertEquals(price[0], "AppAndroidIAPsetState" + STATE + price[1], log.get(log.size() - 1));
            device.destroy();
            catalogue.delete();
        }
    }

    @Test
    public void aFailedSetupDisposesTheHelperAndEnablesNothing() {
        // This path does not exist, so startSetup catches an IOException and answers with
        // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
        System.setProperty("bombhead.store.catalogue", "no-such-catalogue");
        device = new Device();
        device.tap(20, 20);
        device.frames(2);

        assertEquals(List.of("AppAndroidIAPGtKy no key"), iapLog());
        // Null means the tap at 20,20, which is the buy request in the next test, started no
        // purchase screen.
        assertNull(device.store(Activity.RESULT_OK));
    }

    @Test
    public void aBuyRequestStartsThePurchaseFlowAndTheStoresAnswerReachesTheNativeSide() {
        device = new Device();
        device.tap(300, 20);
        device.frames(2);
        // A tap at 300,20 opens no purchase screen, as the null shows.
        assertNull(device.store(Activity.RESULT_OK));

        // "cancelled" answers RESULT_CANCELED (USER_CANCELED). "not paid" answers RESULT_OK with
        // nothing owned (ERROR). "paid" answers RESULT_OK with the SKU owned (success).
        String[] answers = {"cancelled", "not paid", "paid"};
        for (String answer : answers) {
            // Recorded just before the answer, because handleActivityResult looks up the owned map
            // only when the result arrives.
            if (answer.equals("paid")) StoreAccount.paid("bomb_head_upgrade");
            // A second and third buy can start only because handleActivityResult ends the async
            // flag. Otherwise launchPurchaseFlow would throw IabAsyncInProgressException.
            device.tap(20, 20);
            device.frames(1);
            ShadowActivity.IntentForResult purchase = device.store(
                    answer.equals("cancelled") ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
            assertEquals(3838, purchase.requestCode);
            String last = iapLog().get(iapLog().size() - 1);
            assertEquals(answer, answer.equals("paid"), last.startsWith("AppAndroidIAPpurchaseUpgrade | state=2 upgrade=1"));
            // Both failing answers end in a cancel line and keep the state prefix. Only the paid
            // answer ends in purchaseUpgrade.
            assertEquals(answer, !answer.equals("paid"), last.startsWith("AppAndroidIAPcancel" + STATE));
        }
        assertFalse(device.activity.isFinishing());
    }
}
