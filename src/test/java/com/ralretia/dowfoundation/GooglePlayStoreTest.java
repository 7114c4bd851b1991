/*
 * Robolectric tests of GooglePlayStore. Each test sets up a TicketToRide activity, which leaves a
 * store instance for getGooglePlayStore to return. The Item subclass counts the purchase outcomes
 * that would otherwise go to the native side. The product catalogue and the paid flag come from
 * TestBilling. After each test, the catalogue and flag are reset and the store is disposed, unless
 * the test already disposed it.
 */
package com.ralretia.dowfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.TestBilling;
import com.ralretia.dowfoundation.AppStoreItem.EStatus;
import com.ralretia.tt.android.TicketToRide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest
{
    /** An item as the native side makes it; counts what is reported to the native side. */
    static class Item extends AppStoreItem
    {
        /**
         * Number of reportSuccessfulPurchase and reportFailedPurchase calls, in place of the
         * native reports.
         */
        int succeeded;
        int failed;

        Item(String identifier)
        {
            // Counterpart 0: no native object exists under test.
            super(0, identifier);
        }

        @Override
        public void reportSuccessfulPurchase()
        {
            succeeded++;
        }

        @Override
        public void reportFailedPurchase()
        {
            failed++;
        }
    }

    private GooglePlayStore store;

    @Before
    public void startGame()
    {
        Robolectric.buildActivity(TicketToRide.class).setup();
        store = GooglePlayStore.getGooglePlayStore();
    }

    @After
    public void dispose()
    {
        TestBilling.reset();
        // The purchase test disposes the store itself, after which getGooglePlayStore returns
        // null.
        if (GooglePlayStore.getGooglePlayStore() != null) store.dispose();
    }

    @Test
    public void skuIsPackageAndLowerCaseIdentifierUnlessMapped()
    {
        // "Europe_Map" becomes the package name, a dot, and the lowercased identifier:
        // "com.ralretia.tt.android.europe_map".
        Item europe = new Item("Europe_Map");
        store.registerAppStoreItem(europe);
        assertEquals("com.ralretia.tt.android.europe_map", europe.getSku());
        // setStoreData maps an identifier to an explicit SKU, which registerAppStoreItem uses as
        // given.
        store.setStoreData("Asia", "asia.special");
        Item asia = new Item("Asia");
        store.registerAppStoreItem(asia);
        assertEquals("asia.special", asia.getSku());
    }

    @Test
    public void retrieveInfoFillsTheListedItemsAndLogsUnknownOnes() throws Exception
    {
        // price_amount_micros 2990000 divided by 1,000,000 gives the 2.99 checked below; the
        // localized price string is kept as sent.
        TestBilling.addProduct("{\"productId\":\"com.ralretia.tt.android.europe\",\"title\":\"Europe\","
                + "\"description\":\"The map of Europe\",\"price\":\"2,99 €\",\"price_amount_micros\":2990000,"
                + "\"price_currency_code\":\"EUR\"}");
        Item europe = new Item("Europe");
        Item mars = new Item("Mars");
        store.registerAppStoreItem(europe);
        store.registerAppStoreItem(mars);
        // Completes before returning here, so the items can be checked right after.
        store.retrieveInfo();
        assertTrue(store.isReady());
        assertEquals("Europe", europe.fTitle);
        assertEquals("The map of Europe", europe.fDescription);
        assertEquals("2,99 €", europe.fLocalizedPrice);
        assertEquals(2.99, europe.fPriceAmount, 1e-9);
        assertEquals("EUR", europe.fCurrencyCode);
        assertTrue(europe.fClearedForSale);
        assertEquals(EStatus.eNotPurchased, europe.getStatus());
        // "Mars" has no catalogue entry, so it is not cleared for sale and its SKU is logged; the
        // match text follows the logged message exactly.
        assertFalse(mars.fClearedForSale);
        assertTrue(ShadowLog.getLogsForTag("GooglePlayStore").stream()
                .anyMatch(l -> l.msg.endsWith("Unkown sku: com.ralretia.tt.android.mars")));
    }

    @Test
    public void purchaseEndsUnpaidUnlessATestPays()
    {
        Item europe = new Item("Europe");
        store.registerAppStoreItem(europe);
        // The native side marks an item as purchasing before buying it.
        europe.setStatus(EStatus.ePurchasing);
        // With the paid flag off, the purchase fails: one failure report and the status back to
        // eNotPurchased.
        store.buyProduct(europe);
        assertEquals(1, europe.failed);
        assertEquals(EStatus.eNotPurchased, europe.getStatus());
        // The store claims request code 10002 as its own; 12, the app-settings request code, is
        // left to other handlers.
        assertTrue(store.handleActivityResult(10002, Activity.RESULT_OK, null));
        assertFalse(store.handleActivityResult(12, Activity.RESULT_OK, null));

        // With the paid flag on, the same purchase reports success once and ends ePurchased.
        TestBilling.setPaid(true);
        europe.setStatus(EStatus.ePurchasing);
        store.buyProduct(europe);
        assertEquals(1, europe.succeeded);
        assertEquals(EStatus.ePurchased, europe.getStatus());

        // Disposing clears the static instance, which the After method then sees.
        store.dispose();
        assertNull(GooglePlayStore.getGooglePlayStore());
    }
}
