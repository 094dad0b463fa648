/*
 * Receives the result code and message of a showcase dismissal request.
 */
package com.syvitia.sdk.promotion.listener;

public interface IGGShowcaseOperationListener {
	void onFinished(String error_code, String message);
}
