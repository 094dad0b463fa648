// Stand-in for the support library's WakefulBroadcastReceiver: starts a service while holding a
// partial wake lock, which the service releases with completeWakefulIntent when its work is done.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    // The intent extra carrying the id of the wake lock held for it.
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.v4.content.wakelockid";

    // The wake locks held, by id.
    private static final SparseArray<PowerManager.WakeLock> s_WakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int s_NextId = 1;

    // Starts the service the intent names and holds a partial wake lock until the service calls
    // completeWakefulIntent with it. Returns the service started, null when there is none (then no
    // lock is held).
    public static ComponentName startWakefulService(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + intent.getComponent());
        wakeLock.setReferenceCounted(false);
        synchronized (s_WakeLocks) {
            int id = s_NextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            // The lock is held with no time limit here; the support library acquires it for at
            // most 60 seconds.
            wakeLock.acquire();
            s_WakeLocks.put(id, wakeLock);
        }
        ComponentName comp = context.startService(intent);
        if (comp == null) {
            completeWakefulIntent(intent);
        }
        return comp;
    }

    // Releases the wake lock held for the intent; returns whether one was held.
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (s_WakeLocks) {
            PowerManager.WakeLock wakeLock = s_WakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            s_WakeLocks.remove(id);
            return true;
        }
    }
}
