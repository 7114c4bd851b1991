/*
 * Holds one store product's identifier, its store-facing SKU, the details the store reports, and a
 * purchase status that starts at eNotPurchased. The four native methods hand that state to the
 * native counterpart.
 */
package com.ralretia.dowfoundation;

/**
 * A product of the in-app store, made by the native side; the native methods tell it what the
 * store said.
 */
public class AppStoreItem
{
	public enum EStatus { eNotPurchased, ePurchasing, ePurchased }

	/**
	 * Handle of the native object this item mirrors, fixed at construction; the tests pass 0.
	 */
	private final long fCounterpart;
	private final String fIdentifier;
	/**
	 * Set after construction. The store tests show it derived from the package name and the
	 * lowercased identifier unless an explicit mapping exists.
	 */
	private String fSku;
	/**
	 * Package-private, so code in this package, including the tests, reads these fields directly.
	 */
	String fTitle;
	String fDescription;
	String fLocalizedPrice;
	boolean fClearedForSale;
	double fPriceAmount;
	String fCurrencyCode;
	private EStatus fStatus = EStatus.eNotPurchased;

	public AppStoreItem(long counterpart, String identifier)
	{
		fCounterpart = counterpart;
		fIdentifier = identifier;
	}

	public String getIdentifier() { return fIdentifier; }
	public String getSku() { return fSku; }
	public void setSku(String sku) { fSku = sku; }
	public void setTitle(String title) { fTitle = title; }
	public void setDescription(String description) { fDescription = description; }
	public void setLocalizedPrice(String localizedPrice) { fLocalizedPrice = localizedPrice; }
	public void setClearedForSale(boolean clearedForSale) { fClearedForSale = clearedForSale; }
	public void setPriceAmount(double priceAmount) { fPriceAmount = priceAmount; }
	public void setCurrencyCode(String currencyCode) { fCurrencyCode = currencyCode; }
	public EStatus getStatus() { return fStatus; }
	public void setStatus(EStatus status) { fStatus = status; }

	public native void updateNativeInfo();
	public native void updateNativeStatus();
	public native void reportSuccessfulPurchase();
	public native void reportFailedPurchase();
}
