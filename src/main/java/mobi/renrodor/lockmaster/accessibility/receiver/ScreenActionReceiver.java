/*
 * Tracks screen on and off broadcasts in a static flag that AppLockMonitor reads through
 * getScreenOnStatus. Screen off clears the locked-apps list and the self-lock flag. Screen on, in
 * mode 0, sends the stored active app to the lock screen when LockMaster says it needs locking.
 * The owner calls registerScreenActionReceiver first and unregisterScreenActionReceiver when done,
 * as AppLockMonitor does.
 */
package mobi.renrodor.lockmaster.accessibility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import mobi.renrodor.lockmaster.LockMaster;
import mobi.renrodor.lockmaster.common.MasterConstants;
import mobi.renrodor.lockmaster.utils.MasterUtils;

import renrodor.mobi.apksource.common.DataUtils;

public class ScreenActionReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenActionReceiver";

    /**
     * Starts false, so until the first SCREEN_ON arrives the flag reports the screen as off even
     * when it is on.
     */
    static boolean isScreenOn = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "################################"+TAG + " ");
        String action = intent.getAction();
        if (action.equals("android.intent.action.SCREEN_OFF")) {
            isScreenOn = false;
            DataUtils.saveStringValue(context, MasterConstants.PREF_KEY_LOCKED_APPS, "");
            DataUtils.saveBooleanValue(context, MasterConstants.PREF_KEY_APP_LOCK_SELF_ENABLE, false);
            Log.d(TAG, "isScreenOn = false");
        }
        if (action.equals("android.intent.action.SCREEN_ON")) {
            isScreenOn = true;
            Log.d(TAG, "isScreenOn = true");
            int app_lock_mode = DataUtils.getIntValue(context, MasterConstants.PREF_KEY_APP_LOCK_MODE, 0);
            if (app_lock_mode == 0) {
                // An empty stored value, as left by AppLockMonitor, is passed to isAppNeedLock
                // unchanged; any mode other than 0 does nothing on screen on.
                String currentActive_app = DataUtils.getStringValue(context, MasterConstants.PREF_KEY_APP_LOCK_ACTIVE_APP, "");
                if (LockMaster.getInstance(context).isAppNeedLock(currentActive_app)) {
                    MasterUtils.goToLockScreen(context, currentActive_app);
                }
            }

        }
    }

    public void registerScreenActionReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        context.registerReceiver(this, intentFilter);
    }

    public void unregisterScreenActionReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    public static boolean getScreenOnStatus() {
        return isScreenOn;
    }
}
