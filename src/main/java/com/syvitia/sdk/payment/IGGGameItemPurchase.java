/*
 * Holds the purchase-side pricing of a game item, parsed from the same JSON object as IGGGameItem,
 * and resolves its price in a chosen currency by scanning a raw price config string. The currency
 * starts as the one detected from the device country, falling back to USD, and can be replaced
 * with setCurrency before prices are read.
 */
package com.syvitia.sdk.payment;

import android.util.Log;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGGameItemPurchase {
	public static final String TAG = "IGGGameItemPurchase";
	
	private String thirdPartyId;
	private double USDPrice;
	/**
	 * Entries are separated by "|", and each one is a currency name and a price joined by ":", as
	 * parsed in lookUpCurrencyPrice.
	 */
	private String priceRawConfig;
	private String memo;
	
	private IGGCurrency.Currency currency;
	
	public IGGGameItemPurchase() {
		
	}
	
	
	public synchronized static IGGGameItemPurchase createFromJSON(JSONObject JSON) throws JSONException {
		IGGGameItemPurchase gameItemPurchase 	= new IGGGameItemPurchase();
		gameItemPurchase.priceRawConfig 		= JSON.getString("pcc_price_cfg");
		gameItemPurchase.memo 					= JSON.getString("pcc_memo");
		// The USD price arrives as a string and is parsed here, so a non-numeric value throws
		// NumberFormatException rather than JSONException.
		gameItemPurchase.USDPrice 				= Double.parseDouble(JSON.getString("pcc_price_usd"));
		gameItemPurchase.currency 				= IGGCurrency.detectByCountry(IGGCurrency.Currency.USD);
		return gameItemPurchase;
	}


	public IGGCurrency.Currency getCurrency() {
		return currency;
	}


	public void setCurrency(IGGCurrency.Currency currency) {
		this.currency = currency;
	}


	public double getUSDPrice() {
		return USDPrice;
	}
	
	
	public double getPrice() throws Exception {
		return getPriceByCurrency(currency);
	}
	
	
	public String getFormattedPrice() throws Exception {
		double price = getPriceByCurrency(currency);
		return NumberFormat.getNumberInstance().format(price);
	}
	
	
	/**
	 * With the config "USD:0.99|TWD:30", asking for TWD returns 30.0. A currency missing from the
	 * config throws, and getPrice and getFormattedPrice pass that exception on.
	 */
	public double getPriceByCurrency(IGGCurrency.Currency currency) throws Exception {
		String[] usedPriceInfo = lookUpCurrencyPrice(currency.name());
		
		if(usedPriceInfo != null) {
			return Double.parseDouble(usedPriceInfo[1]);
		}
		else {
			throw new Exception(String.format("The price of %s is not found", currency.name()));
		}
	}
	
	
	public String getCurrencyDisplay() {
		return IGGCurrency.getDisplayName(currency);
	}


	public String getPriceRawConfig() {
		return priceRawConfig;
	}

	public synchronized String getMemo() {
		return memo;
	}

	public synchronized String getThirdPartyId() {
		return thirdPartyId;
	}
	
	/**
	 * The entries are scanned in order and the first one whose name matches wins; null means no
	 * entry matched.
	 */
	private String[] lookUpCurrencyPrice(String currencyName) {
		Log.i(TAG, "lookUpCurrencyPrice for " + currencyName);
		
		String[] priceConfigArray = priceRawConfig.split("\\|");

		for(int i=0; i<priceConfigArray.length; i++) {
			String[] priceInfoArray =  priceConfigArray[i].split(":");
			String configCurrencyName = priceInfoArray[0];
			
			if(configCurrencyName.equals(currencyName)) {
				return priceInfoArray;
			}
			
		}
		
		return null;
	}
}
