/*
 * Handles each started intent in turn on IntentService's worker thread, choosing between a full
 * scan of installed apps and an incremental check. The choice rests on the boolean preference
 * pref_key_inited_apps, read and written through DataUtils, with the work done by the AppManager
 * instance.
 */
package renrodor.mobi.apksource.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import renrodor.mobi.apksource.AppManager;
import renrodor.mobi.apksource.common.DataUtils;

public class ScanAppsService extends IntentService {

    public final static String TAG = "ScanAppsService";

    public ScanAppsService() {
        super("ScanAppsService");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when it is started with startService.
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is treated like a missing action and ignored.
        String action = (intent != null)?intent.getAction(): null;

        Log.d(TAG, "++++++++++++++++++++++++++++++Received " + action + " action");
        if (action == null) {
            return;
        }

        // The default of false means the first intent on a fresh install triggers the full scan.
        boolean isInited = DataUtils.getBooleanValue(ScanAppsService.this, "pref_key_inited_apps", false);
        Log.d(TAG, "++++++++++++++++++++++++++++++isInited: " + isInited);
        if (isInited) {
            AppManager.getInstance(ScanAppsService.this).checkAndUpdateApkInfoInstalled();
        } else {
            // The flag is set once the full scan is done, so a scan that fails runs again.
            AppManager.getInstance(ScanAppsService.this).initInstalledApkInfo();
            DataUtils.saveBooleanValue(ScanAppsService.this, "pref_key_inited_apps", true);
        }
    }

    /**
     * Picks between the same two scans, but isDataInited is fixed at false, so only the full scan
     * runs.
     */
    private void init() {
        try {
            boolean isDataInited = false;

            if (isDataInited) {
                AppManager.getInstance(ScanAppsService.this).checkAndUpdateApkInfoInstalled();
            } else {
                AppManager.getInstance(ScanAppsService.this).initInstalledApkInfo();
            }
        } catch (Throwable t) {
            // Any Throwable from the scan is printed and not rethrown.
            t.printStackTrace();
        }
    }
}
