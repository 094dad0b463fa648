// Stand-in for the Google Play in-app billing helper: the owned, unconsumed purchases.
package com.google.payment;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	/** A new list the caller may change. */
	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases);
	}
}
