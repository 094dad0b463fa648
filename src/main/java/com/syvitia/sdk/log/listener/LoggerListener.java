package com.syvitia.sdk.log.listener;

import com.syvitia.sdk.error.IGGError;

/**
 * Notified when a log request finishes.
 */
public interface LoggerListener {

	/**
	 * Receives the outcome of the finished log request as an IGGError.
	 */
	public void onFinished(IGGError error);
}
