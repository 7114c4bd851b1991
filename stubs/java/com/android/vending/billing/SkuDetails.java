/*
 * Reads one product's JSON; only productId is required, and getPriceAmount divides micros by a
 * million, so 990000 gives 0.99.
 */
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing helper's product details, read from the billing JSON of one
 * product.
 */
public class SkuDetails
{
    private final String mSku;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mCurrencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException
    {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }
    public String getPrice() { return mPrice; }
    public double getPriceAmount() { return mPriceAmountMicros / 1000000.0; }
    public String getCurrencyCode() { return mCurrencyCode; }
}
