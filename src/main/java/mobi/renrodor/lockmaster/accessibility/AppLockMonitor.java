/*
 * Watches accessibility events and opens the lock screen over a newly shown app when the lock
 * rules call for it. A window state change from any package but system UI is checked against
 * LockMaster's lock list, the lock mode and active app kept in preferences, and the screen flag
 * held by ScreenActionReceiver. Other events clear the stored active app. The receiver is
 * registered in onCreate and unregistered in onDestroy, and the static runningPackage carries the
 * package from event handling into lockApp.
 */
package mobi.renrodor.lockmaster.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import mobi.renrodor.lockmaster.LockMaster;
import mobi.renrodor.lockmaster.accessibility.receiver.ScreenActionReceiver;
import mobi.renrodor.lockmaster.common.MasterConstants;
import mobi.renrodor.lockmaster.utils.MasterUtils;

import renrodor.mobi.apksource.common.DataUtils;

public class AppLockMonitor extends AccessibilityService {

    private static final String TAG = "AppLockMonitor";
    /**
     * Set by every event that has a package name, before the system UI filter, and read later by
     * lockApp; being static, it is shared by every instance in the process.
     */
    static String runningPackage;

    /**
     * SCREEN_ON and SCREEN_OFF reach only receivers registered at run time, so the monitor holds
     * one for as long as it lives.
     */
    private final ScreenActionReceiver mScreenActionReceiver = new ScreenActionReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        mScreenActionReceiver.registerScreenActionReceiver(this);
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        mScreenActionReceiver.unregisterScreenActionReceiver(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The incoming flags are replaced by 0; only the intent and startId pass through
        // unchanged.
        return super.onStartCommand(intent, 0, startId);
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if (event.getPackageName() != null) {
            runningPackage = event.getPackageName().toString();
            if (!runningPackage.equals("com.android.systemui")) {
                // Only window state changes can lead to a lock; any other event type goes to the
                // else branch below.
                if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                    Log.d(TAG, "################11111" + "Receive " + runningPackage);
                    Log.d(TAG, "################222");

                    if (LockMaster.getInstance(this).isAppNeedLock(runningPackage)) {
                        Log.d(TAG, "################3333");
                        int app_lock_mode = DataUtils.getIntValue(this, MasterConstants.PREF_KEY_APP_LOCK_MODE, 0);
                        // In mode 0, a package found in PREF_KEY_LOCKED_APPS is left alone. The
                        // test looks for the whole "name;" entry, so a longer name does not match.
                        if (app_lock_mode == 0) {
                            Log.d(TAG, "################444444");
                            String app_lock_selected_apps = DataUtils.getStringValue(this, MasterConstants.PREF_KEY_LOCKED_APPS, "");
                            if ((";" + app_lock_selected_apps).contains(";" + runningPackage + ";")) {
                                Log.d(TAG, "################5555555");
                                return;
                            }
                        }
                        Log.d(TAG, "################6666666");
                        String currentActive_app = DataUtils.getStringValue(this, MasterConstants.PREF_KEY_APP_LOCK_ACTIVE_APP, "");
                        boolean triggerLockRequired = false;

                        // In mode 0 the lock fires unless the stored active app equals this
                        // package and the screen flag is false. In mode 1 it fires only when the
                        // package differs from the stored active app: with active "a", running "b"
                        // locks but running "a" does not. Any other mode never locks, because the
                        // outer test is true and the inner one requires mode 1.
                        if ((currentActive_app.equals(runningPackage) && !ScreenActionReceiver.getScreenOnStatus()) || app_lock_mode != 0) {
                            if (!currentActive_app.equals(runningPackage) && app_lock_mode == 1)
                                triggerLockRequired = true;
                        } else
                            triggerLockRequired = true;

                        Log.d(TAG, "################7777777");
                        Log.d(TAG, "################App Lock:" + runningPackage + ", " + currentActive_app + "," + ScreenActionReceiver.getScreenOnStatus());
                        if (triggerLockRequired) {
                            lockApp();
                        }
                    }
                } else {
                    Log.d(TAG, "################xxxxxxxx event.getSource():" + event.getSource());
                    Log.d(TAG, "################xxxxxxxx event:" + event);

                    // Events from packages containing the locker's own name keep the stored active
                    // app; all others reset it to empty.
                    if (!runningPackage.contains("mobi.renrodor.locker"))
                        DataUtils.saveStringValue(this, MasterConstants.PREF_KEY_APP_LOCK_ACTIVE_APP, "");
                }
            }
        }

    }

    private void lockApp() {
        Log.d(TAG, "################lockApp CONTAINS:" + runningPackage.contains("mobi.renrodor.locker"));
        Log.d(TAG, "################lockApp PREF_KEY_APP_LOCK_SELF_ENABLE:" + DataUtils.getBooleanValue(this, MasterConstants.PREF_KEY_APP_LOCK_SELF_ENABLE, false));
        // The locker itself is only locked when self-locking is enabled
        if (!runningPackage.contains("mobi.renrodor.locker") || DataUtils.getBooleanValue(this, MasterConstants.PREF_KEY_APP_LOCK_SELF_ENABLE, false)) {

            Log.d(TAG, "################lockApp " + runningPackage);
            // With no stored password nothing is shown, whatever the checks above decided.
            if (MasterUtils.hasSetPwd(this))
                MasterUtils.goToLockScreen(this, runningPackage);

        }

    }

}
