package com.syvitia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItem {
	
	/**
	 * These constants are instance fields, not static, so reading them needs an instance. The item
	 * keeps type and flag as plain ints.
	 */
	public static class Type {
		public final int CASH 	= 1;
		public final int COIN 	= 2;
	}
	
	public static class Flag {
		public final int NORMAL 		= 1;
		public final int DISCOUNTED 	= 2;
		public final int HOT 			= 3;
		public final int NEW 			= 4;
	}
	
	/** The id. */
	private Integer id;
	
	/** The title. */
	private String title;
	
	/** The point. */
	private Integer point;
	
	/** The free point. */
	private Integer freePoint;
	
	/** The type:<br/>
	 * 1. Cash <br/>
	 * 2. Coin <br/>
	 *
	 */
	private int type;
	
	/** The flag:<br/>
	 * 1. normal <br/>
	 * 2. Discounted <br/>
	 * 3. hot<br/>
	 * 4. new<br/>
	 *
	 */
	private int flag;
	
	/** If is selected. A read flag. */
	private boolean selected;
	
	/** The credit rate. (IGG Point v.s currency) */
	private double creditRate;
	
	private IGGGameItemPurchase purchase;
	
	
	public IGGGameItem() {
		
	}
	
	/**
	 * Builds an item from one entry of the item list. Every key is required, and a missing key or
	 * a wrong type throws JSONException. The purchase part is read from the same object.
	 */
	public static IGGGameItem createFromJSON(JSONObject JSON) throws JSONException {
		IGGGameItem gameItem 	= new IGGGameItem();
		gameItem.id 			= JSON.getInt("pc_id");
		gameItem.title 			= JSON.getString("pc_name");
		gameItem.point 			= JSON.getInt("pc_point");
		gameItem.freePoint 		= JSON.getInt("pc_free_point");
		gameItem.type 			= JSON.getInt("pc_type");
		gameItem.flag 			= JSON.getInt("pc_flag");
		// Only the string "1" marks the item as selected; any other value gives false.
		gameItem.selected 		= JSON.getString("pc_selected").equals("1");
		gameItem.creditRate 	= JSON.getDouble("pc_credit_rate");
		
		// The purchase part detects its currency from the device country at this point.
		gameItem.purchase 		= IGGGameItemPurchase.createFromJSON(JSON);
		return gameItem;
	}
	
	/**
	 * Gets the id(unique identification).
	 * 
	 * @return the id
	 */
	public synchronized Integer getId() {
		return id;
	}
	
	/**
	 * Gets the item name.
	 * 
	 * @return the item name
	 */
	public synchronized String getTitle() {
		return title;
	}

	/**
	 * Gets the point. 
	 *
	 * @return the point
	 */
	public synchronized Integer getPoint() {
		return point;
	}
	
	/**
	 * Gets the free point.
	 *
	 * @return the free point
	 */
	public synchronized Integer getFreePoint() {
		return freePoint;
	}

	
	/**
	 * Gets the type:<br/>
	 * 1. Cash<br/>
	 * 2. Coin.
	 *
	 * @return the type
	 */
	public synchronized int getType() {
		return type;
	}
	
	
	/**
	 * Gets the flag:<br/>
	 * 1. Normal <br/>
	 * 2. Discounted <br/>
	 * 3. Hot<br/>
	 * 4. New<br/>
	 *
	 * @return the flag
	 */
	public synchronized int getFlag() {
		return flag;
	}
	
	
	/**
	 * If is selected.
	 * 
	 * @return whether the item is selected
	 */
	public synchronized boolean isSelected() {
		return selected;
	}
	
	
	/**
	 * Gets the credit rate. (IGG Point v.s currency)
	 *
	 * @return the credit rate
	 */
	public synchronized double getCreditRate() {
		return creditRate;
	}

	
	public synchronized IGGGameItemPurchase getPurchase() {
		return purchase;
	}
}
