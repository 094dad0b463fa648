// Stand-in for the GeTui push SDK: starting the push service hands the app its client id in a
// broadcast, as the push service does once it has connected.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MessageManager {
    // The broadcast action the app's push receiver listens for: this prefix and the app's package name.
    private static final String ACTION_PREFIX = "com.igexin.sdk.action.";
    // The "action" extra of the broadcast that carries the client id.
    private static final int ACTION_GET_CLIENT_ID = 10002;

    private static MessageManager s_Instance = new MessageManager();

    private boolean m_Running = false;

    public static MessageManager getInstance() {
        return s_Instance;
    }

    // Starts the push service; it sends the app its client id, computed from the app's package and
    // the device, so it is the same on every start. Does nothing while the service runs.
    public synchronized void initialize(Context context) {
        if (m_Running) {
            return;
        }
        m_Running = true;
        String packageName = context.getPackageName();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String name = packageName + "\n" + androidId;
        String clientId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");

        Intent intent = new Intent(ACTION_PREFIX + packageName);
        intent.setPackage(packageName);
        intent.putExtra("action", ACTION_GET_CLIENT_ID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    // Stops the push service; a later initialize starts it again.
    public synchronized void stopService(Context context) {
        m_Running = false;
    }
}
