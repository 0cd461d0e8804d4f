/*
 * Starts LockService, which refreshes LockMaster's app data, when a broadcast carries both a
 * package name in its data URI and a non-empty action.
 */
package mobi.renrodor.lockmaster.accessibility.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import mobi.renrodor.lockmaster.accessibility.LockService;

/**
 * A BroadcastReceiver that listens for package change broadcasts
 */
public class MasterPackageChangedBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "PkgChangedReceiver";

    /**
     * Returns the URI's scheme-specific part, which for a package URI is the package name, or null
     * when the intent has no data; onReceive repeats this extraction inline rather than calling
     * it.
     */
    private String getPackageName(Intent intent) {
        Uri uri = intent.getData();
        String pkgName = (uri != null) ? uri.getEncodedSchemeSpecificPart() : null;
        return pkgName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "++++++++++++++++++++++++++++++Received SourcePackageChangedBroadcastReceiver message");
        Uri uri = intent.getData();
        if (uri != null) {
            String pkgName = uri.getEncodedSchemeSpecificPart();
            Log.d(TAG, "++++++++++++++++++++++++++++++Received " + pkgName + " message");
            String action = intent.getAction();
            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(action)) {

                // Any exception from startService is caught and dropped, so a failed start leaves
                // the app data as it was with no log or retry.
                try {
                    Intent it = new Intent(context, LockService.class);
                    context.startService(it);
                } catch (Exception e) {
                }

            }

        }
    }

}
