/*
 * Dispatches named notifications to observers that registered under the same name, in a lazily
 * created shared instance. addObserver creates the list for a name on first use and skips an
 * observer already present. postNotification calls each observer registered for the notification's
 * name, in order of registration. Names with no list are ignored.
 */
package com.syvitia.sdk;

import java.util.ArrayList;
import java.util.HashMap;

public class IGGNotificationCenter {
	public interface Observer {
		void onNotification(IGGNotification notification);
	}
	
	private static IGGNotificationCenter instance;
	public static IGGNotificationCenter sharedInstance() {
		if(instance == null) {
			instance = new IGGNotificationCenter();
		}
		return instance;
	}
	
	private HashMap<String, ArrayList<Observer>>	observers;
	
	public IGGNotificationCenter() {
		observers = new HashMap<String, ArrayList<Observer>>();
	}
	
	public void addObserver(String notificationName, Observer observer) {
		if(!this.observers.containsKey(notificationName)) {
			this.observers.put(notificationName, new ArrayList<Observer>());
		}
		// contains uses equals, so an observer added twice under one name is called once per post.
		if(!this.observers.get(notificationName).contains(observer)) {
			this.observers.get(notificationName).add(observer);
		}
	}
	
	public void removeObserver(String notificationName, Observer observer) {
		if(this.observers.containsKey(notificationName)) {
			if(this.observers.get(notificationName).contains(observer)) {
				this.observers.get(notificationName).remove(observer);
			}
		}
	}
	
	public void clearObservers(String notificationName) {
		if(this.observers.containsKey(notificationName)) {
			// Drops the whole list; a later addObserver starts a new empty list.
			this.observers.remove(notificationName);
		}
	}
	
	public void postNotification(IGGNotification notification) {
		if(this.observers.containsKey(notification.getName())) {
			// Iterates over a copy, so observers may add or remove observers during dispatch;
			// those changes apply from the next post.
			for(Observer observer : new ArrayList<Observer>(this.observers.get(notification.getName()))) {
				observer.onNotification(notification);
			}
		}
	}
}
