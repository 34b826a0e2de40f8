package com.lanlerel.platformlib.interfaces;

public interface FabricInterface
{
	/* 
	 * customEvent 
	 * @param extras format: key; value; key; value;
	 */
	
	void customEvent(String eventName, Object[] extras);
	void purchaseEvent(float itemPrice, String currency, String itemName, String itemType, String itemId, boolean success, Object[] extras);
	void AddToCartEvent(float itemPrice, String currency, String itemName, String itemType, String itemId, Object[] extras);
	
	/* 
	 * StartCheckoutEvent
	 * @param extras format: key; value; key; value;
	 */
	void StartCheckoutEvent(float totalPrice, String currency, float itemCount, Object[] extras);
	
	void PurchaseProduct(String productId, float price, String currency, String orderId);
	
	/* 
	 * contentViewEvent
	 * @param extras format: key; value; key; value;
	 */
	void contentViewEvent(String contentName, String contentType, String contentId, Object[] extras);
	
	/* 
	 * levelStartEvent
	 * @param extras format: key; value; key; value;
	 */
	void levelStartEvent(String levelName, Object[] extras);
	
	/* 
	 * levelEndEvent
	 * @param extras format: key; value; key; value;
	 */
	void levelEndEvent(String levelName, float score, boolean success, Object[] extras);

	/* 
	 * SignUpEvent
	 * @param extras format: key; value; key; value;
	 */
	void SignUpEvent(String vendorName, Object[] extras);

	void setKeyValue(String name, String value);
}
