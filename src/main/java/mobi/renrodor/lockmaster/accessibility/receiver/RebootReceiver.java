/*
 * Clears the self-lock flag and the PREF_KEY_LOCKED_APPS list, the same reset ScreenActionReceiver
 * does on screen off, then starts AppLockMonitor; the broadcast's action is not checked.
 */
package mobi.renrodor.lockmaster.accessibility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.renrodor.lockmaster.accessibility.AppLockMonitor;
import mobi.renrodor.lockmaster.common.MasterConstants;

import renrodor.mobi.apksource.common.DataUtils;

public class RebootReceiver extends BroadcastReceiver {
    private static final String TAG = "RebootReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        DataUtils.saveBooleanValue(context, MasterConstants.PREF_KEY_APP_LOCK_SELF_ENABLE, false);
        DataUtils.saveStringValue(context, MasterConstants.PREF_KEY_LOCKED_APPS, "");
        Intent mIntent = new Intent(context.getApplicationContext(), AppLockMonitor.class);
        context.startService(mIntent);
    }
}
