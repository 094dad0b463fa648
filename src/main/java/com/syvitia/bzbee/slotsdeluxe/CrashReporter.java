package com.syvitia.bzbee.slotsdeluxe;

import android.app.Activity;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Opens CrashActivity, which sends the log to the crash server, then ends the crashed process.
 */
public class CrashReporter
{
    private static Activity s_Activity = null;

    /**
     * Must run before crashMeHandler, which starts the crash screen from the activity stored here.
     */
    public static void initialize(Activity activity)
    {
        s_Activity = activity;
    }

    public static void crashMeHandler()
    {
        // CrashActivity runs in its own process, so it outlives the process ended below.
        Intent intent = new Intent(s_Activity, CrashActivity.class);
        intent.putExtra("user_id", HandlerMisc.getInstance().getCurrentUserId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        s_Activity.startActivity(intent);

        // Ends this process right after the start request for the crash screen is handed to the
        // system.
        Cocos2dxHelper.terminateProcess();
    }
}
