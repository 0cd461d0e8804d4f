/*
 * Forwards broadcasts whose data URI names a package to ScanAppsService, passing the original
 * action and data unchanged so the scan runs in the service rather than in the receiver.
 * Broadcasts with no data URI, an empty package name or an empty action are dropped.
 */
package renrodor.mobi.apksource.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import renrodor.mobi.apksource.service.ScanAppsService;

public class SourcePackageChangedBroadcastReceiver extends BroadcastReceiver {


    public final static String TAG = "PkgChangedReceiver";
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "++++++++++++++++++++++++++++++Received SourcePackageChangedBroadcastReceiver message");
        final Uri uri = intent.getData();
        if (null == uri) {
            return;
        }

        // For a URI such as package:com.example.app, the scheme-specific part is com.example.app.
        String pkgName = uri.getEncodedSchemeSpecificPart();
        String action = intent.getAction();
        Log.d(TAG, "++++++++++++++++++++++++++++++Received " + pkgName + " message");
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(action)) {
            return;
        }

        // 处理接收到的广播请求
        try {
            Intent myIntent = new Intent(context, ScanAppsService.class);
            myIntent.setAction(intent.getAction());
            myIntent.setData(intent.getData());
            // The service gets the same action and data as the broadcast, so it can tell which
            // event occurred.
            context.startService(myIntent);
            Log.d(TAG, "Received package [" + pkgName + "] message");
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Extracts the package name the same way as onReceive, returning null when the intent has no
     * data URI.
     */
    private String getPackageName(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return null;
        }

        String pkgName = data.getEncodedSchemeSpecificPart();
        return pkgName;
    }
}
