/*
 * Callback invoked once the promotion service has finished initializing.
 */
package com.syvitia.sdk.promotion.listener;

import com.syvitia.sdk.promotion.IGGPromotionService;

public interface IGGInitializationListener {
	void onInitializeFinished(IGGPromotionService service);
}
