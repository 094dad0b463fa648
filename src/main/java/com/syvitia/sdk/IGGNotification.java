package com.syvitia.sdk;

/**
 * A named notification posted through IGGNotificationCenter by its sender.
 */
public class IGGNotification {
	private String name;
	private Object sender;

	/**
	 * Either argument may be null; neither is checked here.
	 */
	public IGGNotification(String name, Object sender) {
		this.name = name;
		this.sender = sender;
	}

	public String getName() {
		return name;
	}
}
