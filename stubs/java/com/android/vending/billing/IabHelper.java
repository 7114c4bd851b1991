package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper: Google Play billing is not here. Setup succeeds, the
 * inventory lists the catalogue's products (none until a test adds some) and no purchase, and a
 * purchase flow ends unpaid.
 */
public class IabHelper
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The store's products by SKU, and whether a purchase is paid: only tests change them.
    static final Map<String, SkuDetails> sCatalogue = new HashMap<String, SkuDetails>();
    static boolean sPaid = false;

    private boolean mDebugLog = false;
    private int mRequestCode = -1;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey)
    {
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener)
    {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
    {
        Inventory inventory = new Inventory();
        if (querySkuDetails)
        {
            for (String sku : moreSkus)
            {
                if (sCatalogue.containsKey(sku))
                {
                    inventory.addSkuDetails(sCatalogue.get(sku));
                }
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
    {
        mRequestCode = requestCode;
        if (mDebugLog)
        {
            Log.d("IabHelper", "Purchase of " + sku + (sPaid ? ": paid" : ": unpaid"));
        }
        if (sPaid)
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        }
        else
        {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not available: not paid"), null);
        }
    }

    // The result of a purchase flow that this helper launched is its own.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return requestCode == mRequestCode;
    }

    public void dispose()
    {
        mRequestCode = -1;
    }
}
