// Stand-in for the cocos2d-x engine's helper: ends the app's process.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    // Kills the current process.
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
