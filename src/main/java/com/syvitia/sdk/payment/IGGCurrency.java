/*
 * Maps the device's country to a supported currency and gives a short display label for a
 * currency. Both lookup tables are built on the first call, kept in static fields and reused
 * afterwards, so later calls only do map lookups.
 */
package com.syvitia.sdk.payment;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.util.DeviceUtil;

import java.util.HashMap;
import java.util.Locale;

public class IGGCurrency {
	public enum Currency { USD, CNY, EUR, TWD, BRL, MXN, THB, RUB, JPY, KRW }
	
	private static HashMap<String, String> countryCurrencyMap;
	private static HashMap<String, String> displayNameMap;
	
	/**
	 * Country codes are upper-cased with Locale.US before lookup. For example "tw" becomes "TW"
	 * and yields TWD, while a code absent from the table, such as "FR", returns defaultValue
	 * unchanged.
	 */
	public static Currency detectByCountry(Currency defaultValue) {
		if(countryCurrencyMap == null) {
			countryCurrencyMap = new HashMap<String, String> ();
			countryCurrencyMap.put("AS", IGGCurrency.Currency.USD.name()); /** American Samoa / USD */
			countryCurrencyMap.put("ES", IGGCurrency.Currency.EUR.name()); /** Spain / EUR */
			
	    	countryCurrencyMap.put("TW", IGGCurrency.Currency.TWD.name()); /** Taiwan / TWD */
	    	
	    	countryCurrencyMap.put("BR", IGGCurrency.Currency.BRL.name()); /** Brazil / BRL */
	    	
	    	countryCurrencyMap.put("MX", IGGCurrency.Currency.MXN.name()); /** Mexico / MXN */
	    	
	    	countryCurrencyMap.put("TH", IGGCurrency.Currency.THB.name()); /** Thailand / THB */
	    	
	    	countryCurrencyMap.put("RU", IGGCurrency.Currency.RUB.name()); /** Russia / RUB */
	    	
	    	countryCurrencyMap.put("JP", IGGCurrency.Currency.JPY.name()); /** Japan / JPY */
	    	
	    	countryCurrencyMap.put("KR", IGGCurrency.Currency.KRW.name()); /** Republic of Korea / KRW */
		}
		
		String countryCode = DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication()).toUpperCase(Locale.US);
		String currencyName = countryCurrencyMap.get(countryCode);
		
		return currencyName != null ? Currency.valueOf(currencyName) : defaultValue;
	}
	
	
	/**
	 * Only TWD has a custom label, "NT$"; every other currency falls back to its enum name, so JPY
	 * displays as "JPY".
	 */
	public static String getDisplayName(Currency currency) {
		if(displayNameMap == null) {
			displayNameMap = new HashMap<String, String> ();
			
			displayNameMap.put(IGGCurrency.Currency.TWD.name(), "NT$");
		}
		
		String displayName = displayNameMap.get(currency.name());
		if(displayName == null) {
			displayName = currency.name();
		}
		return displayName;
	}
	

}
