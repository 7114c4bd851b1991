package com.android.vending.billing;

/**
 * Stand-in for the in-app billing helper's purchase.
 */
public class Purchase
{
    private final String mSku;

    public Purchase(String sku)
    {
        mSku = sku;
    }

    public String getSku()
    {
        return mSku;
    }
}
