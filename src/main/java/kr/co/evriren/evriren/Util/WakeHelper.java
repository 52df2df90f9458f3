/*
 * Holds at most one static wake lock that turns the screen on and keeps it bright until
 * releaseWakeLock is called. WakeUp releases any earlier lock before acquiring a new one, so
 * repeated calls never stack locks.
 */
package kr.co.evriren.evriren.Util;

import android.content.Context;
import android.os.PowerManager;

/* 푸시 팝업이 보이는 동안 화면을 켜 둔다. */
public class WakeHelper {
    private static PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public static void WakeUp(Context context) {
        releaseWakeLock();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "evriren:MessageAlert");
        wakeLock.acquire();
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
