/*
 * Registers the device for push messages once at start-up and reports the registration to a push
 * server. initialize keeps the activity, obtains the GoogleCloudMessaging client and starts a
 * background task. That task registers with the sender id and posts the registration id with the
 * player id, game id, UTC offset and country. It then stores the id in preferences. The
 * notification on/off switch lives only in preferences under ENABLE_NOTIFY_GCM and is read and
 * written through PreferencesMgr.
 */
package com.syvitia.bzbee.slotsdeluxe;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.syvitia.bzbee.slotsdeluxe.utils.NetTool;
import com.syvitia.bzbee.slotsdeluxe.utils.PreferencesMgr;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

public class HandlerGcm {
    public static final String TAG = "HandlerGcm";
    public static final String ENABLE_NOTIFY_GCM = "enableNotifyGcm";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Created eagerly when the class loads, so getInstance never returns null; registration still
     * waits until initialize is called.
     */
    private static HandlerGcm s_Instance = new HandlerGcm();

    private SlotsDeluxe m_Activity = null;
    private GoogleCloudMessaging m_gcm = null;
    private String m_regId = null;
    private boolean m_notifyEnable = true;

    public static HandlerGcm getInstance() {
        return s_Instance;
    }

    public boolean initialize(SlotsDeluxe activity) {
        m_Activity = activity;
        // the background registration needs m_gcm, so create it first
        m_gcm = GoogleCloudMessaging.getInstance(m_Activity);
        registerBackground();
        return true;
    }

    public void terminate() {
    }

    /**
     * Reads the saved switch and defaults to true when nothing was saved, so notifications start
     * out enabled.
     */
    public boolean isNotifyEnable(Context context) {
        return PreferencesMgr.getInstance().getGcmNotifyState(context,ENABLE_NOTIFY_GCM, true);
    }

    /**
     * Writes the same key that isNotifyEnable reads, so the change shows up on its next call.
     */
    public void enableNotify(boolean bEnable) {
        PreferencesMgr prefMgr = PreferencesMgr.getInstance();
        prefMgr.setBoolean(ENABLE_NOTIFY_GCM, bEnable);
    }

    private void registerBackground() {
        // Runs off the UI thread because both register and the HTTP post block on the network.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg;
                try {
                    m_regId = m_gcm.register(GCM_SENDER_ID);
                    msg = "Device registered, registration id=" + m_regId;
                    Log.d(TAG, "Device registered");

                    TimeZone tz = TimeZone.getDefault();
                    // getRawOffset ignores daylight saving, so the standard offset of the zone is
                    // sent even in summer.
                    int offset = tz.getRawOffset();
                    // raw offset in milliseconds converted to hours
                    float timezoneHours = (float) offset / 3600000;
                    // For example, -18000000 ms gives -5.0 and the string "-5.0"; 19800000 ms
                    // gives 5.5 and "5.5".
                    String timezone = String.valueOf(timezoneHours);
                    Locale locale = Locale.getDefault();
                    String country = locale.getCountry();

                    NetTool.registerGcmFromPost("http://push.vendor.example/api/register_device.php",
                            HandlerMisc.getInstance().getCurrentIggId(), HandlerMisc.getGameId(), "3", m_regId, timezone, country);
                    // Reached only when registration and the post both return without throwing;
                    // any exception jumps to the catch blocks and nothing is stored.
                    PreferencesMgr.getInstance().setString(PROPERTY_REG_ID, m_regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    ex.printStackTrace();
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    ex.printStackTrace();
                }
                return msg;
            }
        }.execute(null, null, null);
    }
}
