// Stand-in for the AdX SDK (install and event tracking): keeps what it is told (launch, whether as
// an update, the events reported) and hands back the install referrer it was given.
package com.AdX.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdXConnect {
    // One reported event: its name, data and currency, as given.
    public static class Event {
        private final String m_Name;
        private final String m_Data;
        private final String m_Currency;

        Event(String name, String data, String currency) {
            m_Name = name;
            m_Data = data;
            m_Currency = currency;
        }

        public String getName() {
            return m_Name;
        }

        public String getData() {
            return m_Data;
        }

        public String getCurrency() {
            return m_Currency;
        }
    }

    private static final AdXConnect s_Instance = new AdXConnect();

    // The install referrer, handed over once the install-referrer broadcast arrives; null until then.
    private static String s_Referral = null;
    private static final Object s_ReferralLock = new Object();

    private boolean m_Launched = false;
    private boolean m_Update = false;
    private final List<Event> m_Events = new ArrayList<Event>();

    // Reports a launch of the app; update says whether it runs as an update of an earlier install.
    public static AdXConnect getAdXConnectInstance(Context context, boolean update, int level) {
        synchronized (s_Instance) {
            s_Instance.m_Launched = true;
            s_Instance.m_Update = update;
        }
        return s_Instance;
    }

    // Reports an event with its data and currency.
    public static AdXConnect getAdXConnectEventInstance(Context context, String event, String data, String currency) {
        synchronized (s_Instance) {
            s_Instance.m_Events.add(new Event(event, data, currency));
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

    // Whether a launch was reported.
    public synchronized boolean isLaunched() {
        return m_Launched;
    }

    // Whether the last launch reported was an update.
    public synchronized boolean isUpdate() {
        return m_Update;
    }

    // The events reported, in order.
    public synchronized List<Event> getEvents() {
        return Collections.unmodifiableList(new ArrayList<Event>(m_Events));
    }
}
