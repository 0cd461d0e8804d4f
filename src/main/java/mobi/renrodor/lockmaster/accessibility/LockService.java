/*
 * Refreshes LockMaster's app data by calling update for each start intent, on the IntentService
 * worker thread; the intent's contents are never read.
 */
package mobi.renrodor.lockmaster.accessibility;

import android.app.IntentService;
import android.content.Intent;

import mobi.renrodor.lockmaster.LockMaster;

public class LockService extends IntentService {

    public static final String TAG = "LockService";

    public LockService() {
        super("LockService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //retrieve updated App info
        LockMaster.getInstance(this).update();
    }

}
