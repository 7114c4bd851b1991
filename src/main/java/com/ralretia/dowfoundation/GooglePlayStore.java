/*
 * Connects in-app billing through IabHelper to a native store layer. createGooglePlayStore builds
 * a single shared instance, and linkJNI later binds it to a native counterpart. Each registered
 * item gets a SKU, either from setStoreData's mapping or derived from the package name.
 * retrieveInfo runs billing setup and, on success, queries inventory for all registered SKUs. The
 * inventory listener fills in each item's details and owned status, marks the store ready and
 * notifies native code. buyProduct starts a purchase flow that finishes only when the activity
 * forwards its result through handleActivityResult, after which the purchase listener updates the
 * item status.
 */
package com.ralretia.dowfoundation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.ralretia.dowfoundation.AppStoreItem.EStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePlayStore implements AppStoreInterface 
{
	/**
	 * Request code for the purchase flow; IabHelper.handleActivityResult uses it to recognise
	 * results that belong to that flow.
	 */
	final static int RC_REQUEST = 10002;
	
	private boolean isReady = false;
	private boolean fLogDebug = false;
	private long fCounterpart = 0;
	private static GooglePlayStore s_GooglePlayStore = null;
    private Activity activity;
	/**
	 * Keyed by the SKU computed at registration; both the inventory and purchase listeners look
	 * items up here.
	 */
	private Map<String, AppStoreItem> skuToStoreItemDictionary;
	/**
	 * Filled by setStoreData; it overrides the derived SKU only for items registered after the
	 * mapping was added.
	 */
	private Map<String, String> inAppIdentifierToSKU;
	private String appPackageName;
	private IabHelper mHelper;
	private boolean mIsSubscriberMode = false;

	public GooglePlayStore(Activity activity, Context context, boolean isLogDebug, String base64EncodedPublicKey) 
	{
		fLogDebug = isLogDebug;
		this.activity = activity;
		skuToStoreItemDictionary = new HashMap<String, AppStoreItem>();
		inAppIdentifierToSKU = new HashMap<String, String>();
		appPackageName = context.getPackageName();
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		mHelper.enableDebugLogging(fLogDebug);
	}
	
	/**
	 * Must follow createGooglePlayStore; if no instance exists, the setCounterpart call
	 * dereferences null.
	 */
	public static GooglePlayStore linkJNI(long counterpart)
	{
		assert s_GooglePlayStore != null;
		s_GooglePlayStore.setCounterpart(counterpart);
		return s_GooglePlayStore;
	}
	
	public static GooglePlayStore getGooglePlayStore()
	{
	    return s_GooglePlayStore;
	}
	
	private void setCounterpart(long counterpart)
	{
	    fCounterpart = counterpart;
	}
	
	public static GooglePlayStore createGooglePlayStore(Activity activity, Context context, boolean isLogDebug, String base64EncodedPublicKey)
	{
		// Later calls return the existing instance and ignore their arguments.
		if (s_GooglePlayStore == null)
			s_GooglePlayStore = new GooglePlayStore(activity, context, isLogDebug, base64EncodedPublicKey);
		return s_GooglePlayStore;
	}
	
	public void registerAppStoreItem(AppStoreItem inAppStoreItem)
	{
		// The SKU is fixed here, so any setStoreData mapping for this identifier must already
		// exist.
		computeSkuOfItem(inAppStoreItem);
		// Registering a second item with the same SKU replaces the first one in the dictionary.
		skuToStoreItemDictionary.put(inAppStoreItem.getSku(), inAppStoreItem);
	}
	
	private void computeSkuOfItem(AppStoreItem inAppStoreItem)
	{
		String inAppIdentifier = inAppStoreItem.getIdentifier();
		
		String sku = inAppIdentifierToSKU.get(inAppIdentifier);
		if (sku == null)
		{
			// Example: package "com.example.game" and identifier "Coins100" give the SKU
			// "com.example.game.coins100".
			sku = appPackageName + "." + inAppIdentifier.toLowerCase();
		}
		inAppStoreItem.setSku(sku);
	}
	
	public boolean isSubscriberMode()
	{
		return mIsSubscriberMode;
	}
	
	public void retrieveInfo()
	{
		// Setup is asynchronous; the product query runs only after it succeeds, and on failure
		// isReady stays false.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
		   public void onIabSetupFinished(IabResult result) 
		   {
		      if (result.isSuccess()) 
		      {
					Log.i("GooglePlayStore", "onIabSetupFinished.");
					retrieveAppStoreProducts();
		      }
		      else 
		      {
					Log.e("GooglePlayStore", "onIabSetupFinished, problem setting up in-app billing: " + result);
		      }
		   }
		});
	}
	
	public void setStoreData(String inIdentifier, String inSku)
	{
		Log.d("GooglePlayStore", "map " + inIdentifier + " with sku " + inSku);
		inAppIdentifierToSKU.put(inIdentifier, inSku);
	}
	
	private void retrieveAppStoreProducts()
	{
		// A copy, so adding the subscriber SKU below does not change the dictionary.
		List<String> skus = new ArrayList<String>(skuToStoreItemDictionary.keySet());
		
		// The casts need the build config values to exist with these types, or they throw.
		boolean nboEnable = (boolean)SystemUtils.getBuildConfigValue("NBOEnable");
		String nboSubscriberModeName = (String)SystemUtils.getBuildConfigValue("NBOSubscriberModeName");

		if(nboEnable)
		{
			skus.add(nboSubscriberModeName);
		}

		// The true flag requests SKU details as well as purchases, which the listener needs for
		// titles and prices.
		mHelper.queryInventoryAsync( true, skus, mRetrieveAppStoreDigitalProductsListener );
	}
	
	boolean verifyDeveloperPayload(Purchase p) 
	{
	    // TODO : check payload
	    return true;
	}
	
	
	IabHelper.QueryInventoryFinishedListener mRetrieveAppStoreDigitalProductsListener = new IabHelper.QueryInventoryFinishedListener()
	{
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory)  
	   {
	      if (result.isSuccess()) 
	      {
	    	  // Set as soon as the query succeeds, before the items are filled in below.
	    	  isReady = true;
	    	  
	    	  boolean nboEnable = (boolean)SystemUtils.getBuildConfigValue("NBOEnable");
	    	  String nboSubscriberModeName = (String)SystemUtils.getBuildConfigValue("NBOSubscriberModeName");
	    	  
		      if(nboEnable == true)
		      {
		          // Subscriber mode is turned on only when the subscription SKU has details and a
		          // purchase is present.
		          if (inventory.hasDetails(nboSubscriberModeName)) 		
		          {
		        	  Purchase p = inventory.getPurchase(nboSubscriberModeName);
		        	  if(p != null && verifyDeveloperPayload(p))
		        	  {
		        		  Log.i("GooglePlayStore", "NBO Subscribers Enable ");
		        		  
		        		  mIsSubscriberMode = true; 
		        	  } 
		        	  else
		        	  {
		        		  Log.i("GooglePlayStore", "NBO Subscribers Disable - regular Mode ");
		        	  } 
		          }
		      }
	    	  
	    	  for (String sku : skuToStoreItemDictionary.keySet()) 
	          {
	    		  if (sku != nboSubscriberModeName)
	    		  {
			          if (inventory.hasDetails(sku)) {
			        	  SkuDetails item = inventory.getSkuDetails(sku);
			        	  Log.i("GooglePlayStore", "Retrieved Item: " + sku + " - " + item.getPrice());
			        	  
			        	  AppStoreItem appStoreItem = skuToStoreItemDictionary.get(sku); 
			        	  
			        	  appStoreItem.setTitle(item.getTitle());
			        	  appStoreItem.setDescription(item.getDescription());
			        	  appStoreItem.setLocalizedPrice(item.getPrice());
			        	  appStoreItem.setClearedForSale(true);
			        	  appStoreItem.setPriceAmount(item.getPriceAmount());
			        	  appStoreItem.setCurrencyCode(item.getCurrencyCode());
			        	  
			        	  // The status is reset first, so ownership is always recomputed from this
			        	  // inventory rather than kept from earlier state.
			        	  appStoreItem.setStatus(EStatus.eNotPurchased);
			        	  
			                // Check if the user already possess the item
			        	  Purchase p = inventory.getPurchase(sku);
			        	  if(p != null && verifyDeveloperPayload(p))
			        	  {
			        		  Log.i("GooglePlayStore", "already own " + sku);
			        		  appStoreItem.setStatus(EStatus.ePurchased);
			        	  } 
			        	  
			        	  // Info is pushed to native code before status, so native code sees the
			        	  // item details before it sees the purchase state.
			        	  appStoreItem.updateNativeInfo();
			        	  appStoreItem.updateNativeStatus();
			          }
			          else
			          {
			        	  Log.e("GooglePlayStore", "retrieveAppStoreDigitalProducts - Unkown sku: " + sku);
			          }
	    		  }
	          }
	        
	    	  // Sent once after the whole loop, even if some SKUs were unknown to the store.
	    	  nativeInAppPurchasesUpdatedFromStore();
	      }
	      else 
	      {
	    	  Log.e("GooglePlayStore", "retrieveAppStoreDigitalProducts Failed" );
	      }
	   }
	};
	
	@Override
	public void buyProduct(AppStoreItem inAppStoreItem) 
	{
		if (inAppStoreItem != null ) {
			
    		Log.i("GooglePlayStore", "Buy " + inAppStoreItem.getSku() );
			
    		// An empty developer payload is passed with every purchase.
    		mHelper.launchPurchaseFlow(activity, inAppStoreItem.getSku(), RC_REQUEST, mPurchaseFinishedListener, "");
		}
	}
	

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
	   public void onIabPurchaseFinished(IabResult result, Purchase info) 
	  	{
		      if (result.isSuccess()) 
		      {
		    	  String sku = info.getSku();
		    	  
				  AppStoreItem appStoreItem = skuToStoreItemDictionary.get(sku); 
				  
				  if (verifyDeveloperPayload(info)) 
				  {
					appStoreItem.setStatus(EStatus.ePurchased);
					
				    Log.i("GooglePlayStore", "Purchased Item " + sku);
				    
			        appStoreItem.reportSuccessfulPurchase();
		            appStoreItem.updateNativeStatus();
		            	
		            nativeInAppPurchasesUpdatedFromStore();        
				}
				else
				{
					// Bad developer payload
					appStoreItem.setStatus(EStatus.eNotPurchased);
					
					Log.e("GooglePlayStore", "onIabPurchaseFinished Failed Bad Payload " + result.getMessage() );
					appStoreItem.reportFailedPurchase();
		            appStoreItem.updateNativeStatus();
				}
		      }
		      else 
		      {
		    	  Log.e("GooglePlayStore", "onIabPurchaseFinished Failed " + result.getMessage() );
		    	  
					// A failed result does not tell which item was being bought, so every item
					// still in ePurchasing reports a failure, and every item not owned is reset
					// and pushed to native code.
					for (AppStoreItem item : skuToStoreItemDictionary.values()) 
			        { 
			        	if(item.getStatus() == EStatus.ePurchasing)
			        	{
			        		item.reportFailedPurchase();
			        	}
		           
			        	if(item.getStatus() != EStatus.ePurchased)
			        	{
		            		item.setStatus(EStatus.eNotPurchased);
		            		item.updateNativeStatus();
			        	}
			        }

		      }
		   }
		};
		
	public void dispose() 
	{
		// The shared instance is cleared too, so a later createGooglePlayStore call builds a new
		// store.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		s_GooglePlayStore = null;
	}

	public boolean isReady()
	{
		return isReady;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Returns whether IabHelper handled this result as part of its purchase flow.
		return mHelper.handleActivityResult(requestCode, resultCode, intent); 
	}
	
	public native void nativeInAppPurchasesUpdatedFromStore();

}
