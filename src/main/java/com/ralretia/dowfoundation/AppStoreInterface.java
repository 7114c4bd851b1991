/*
 * A store that can start the purchase of one in-app item.
 */
package com.ralretia.dowfoundation;

public interface AppStoreInterface
{
	void buyProduct(AppStoreItem inAppStoreItem);
}
