package com.android.vending.billing;

import org.json.JSONException;

/** Test-only: what the billing stand-in sells, and whether a purchase is paid. */
public class TestBilling
{
    public static void addProduct(String json) throws JSONException
    {
        SkuDetails d = new SkuDetails(json);
        IabHelper.sCatalogue.put(d.getSku(), d);
    }

    public static void setPaid(boolean paid)
    {
        IabHelper.sPaid = paid;
    }

    public static void reset()
    {
        IabHelper.sCatalogue.clear();
        IabHelper.sPaid = false;
    }
}
