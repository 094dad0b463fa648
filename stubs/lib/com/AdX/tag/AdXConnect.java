// Stand-in for the AdX SDK (install and event tracking): keeps the events it is told of and hands
// back the install referrer it was given.
package com.AdX.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdXConnect {
    // One reported event: its name and data, as given.
    public static class Event {
        private final String m_Name;
        private final String m_Data;

        Event(String name, String data) {
            m_Name = name;
            m_Data = data;
        }

        public String getName() {
            return m_Name;
        }

        public String getData() {
            return m_Data;
        }
    }

    private static final AdXConnect s_Instance = new AdXConnect();

    // The install referrer, handed over once the install-referrer broadcast arrives; null until then.
    private static String s_Referral = null;
    private static final Object s_ReferralLock = new Object();

    private final List<Event> m_Events = new ArrayList<Event>();

    // Reports a launch of the app (update: as an update of an earlier install); nothing of it is kept.
    public static AdXConnect getAdXConnectInstance(Context context, boolean update, int level) {
        return s_Instance;
    }

    // Reports an event with its data; the currency is not kept.
    public static AdXConnect getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        synchronized (s_Instance) {
            s_Instance.m_Events.add(new Event(event, data));
        }
        return s_Instance;
    }

    // The install referrer; waits up to timeoutSeconds for it to arrive, "" when none did.
    public static String getAdXReferral(Context context, int timeoutSeconds) {
        long end = System.nanoTime() + timeoutSeconds * 1000000000L;
        synchronized (s_ReferralLock) {
            while (s_Referral == null) {
                long left = (end - System.nanoTime()) / 1000000L;
                if (left <= 0) {
                    return "";
                }
                try {
                    s_ReferralLock.wait(left);
                } catch (InterruptedException e) {
                    return "";
                }
            }
            return s_Referral;
        }
    }

    // Hands over the install referrer, as the install-referrer broadcast does.
    public static void setReferral(String referral) {
        synchronized (s_ReferralLock) {
            s_Referral = referral;
            s_ReferralLock.notifyAll();
        }
    }

    public static AdXConnect getInstance() {
        return s_Instance;
    }

    // The events reported, in order.
    public synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<Event>(m_Events));
    }
}
