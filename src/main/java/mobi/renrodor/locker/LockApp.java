package mobi.renrodor.locker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import renrodor.mobi.apksource.common.SourceConstants;
import renrodor.mobi.apksource.service.ScanAppsService;

/**
 * The application: keeps its context for the pages and starts the catalogue scan, the first run's
 * full one or a later run's update, which ScanAppsService chooses.
 */
public class LockApp extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();

        // ScanAppsService ignores an intent without an action.
        Intent scan = new Intent(this, ScanAppsService.class);
        scan.setAction(SourceConstants.INIT_APP);
        startService(scan);
    }

    public static Context getContext() {
        return sContext;
    }
}
