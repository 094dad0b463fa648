// Stand-in for the Tapjoy SDK (ad service): keeps what it is told (user id, resumed state, offers
// shown) so it can be read back.
package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class TapjoyConnect {
    private static TapjoyConnect s_Instance = null;

    private volatile boolean m_Resumed = false;
    private volatile String m_UserId = null;
    private final List<String> m_OffersCurrencyIds = new ArrayList<String>();

    // Creates the instance for the app and reports through the notifier: success when both the
    // app id and the secret key are given, failure otherwise.
    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
        s_Instance = new TapjoyConnect();
        if (appId != null && appId.length() > 0 && secretKey != null && secretKey.length() > 0) {
            notifier.connectSuccess();
        } else {
            notifier.connectFail();
        }
    }

    // The instance made by requestTapjoyConnect, null before it.
    public static TapjoyConnect getTapjoyConnectInstance() {
        return s_Instance;
    }

    public void appResume() {
        m_Resumed = true;
    }

    public void appPause() {
        m_Resumed = false;
    }

    // Shows the offer wall paying in the given currency.
    public void showOffersWithCurrencyID(String currencyID, boolean enableCurrencySelector) {
        synchronized (m_OffersCurrencyIds) {
            m_OffersCurrencyIds.add(currencyID);
        }
    }

    public void setUserID(String userID) {
        m_UserId = userID;
    }

    public String getUserID() {
        return m_UserId;
    }

    public boolean isResumed() {
        return m_Resumed;
    }

    // The currency ids of the offer walls shown, in order.
    public List<String> getOffersCurrencyIds() {
        synchronized (m_OffersCurrencyIds) {
            return Collections.unmodifiableList(new ArrayList<String>(m_OffersCurrencyIds));
        }
    }
}
