/*
 * Receives a loaded showcase, or null, with an error code and message.
 */
package com.syvitia.sdk.promotion.listener;

import com.syvitia.sdk.promotion.model.IGGShowcase;

public interface IGGShowcaseLoadingListener {
	void onShowcaseLoaded(IGGShowcase showcase, String error_code, String message);
}
