/*
 * Opens the system overlay permission screen for this package as a request for a result, then
 * hands that screen's result back to whoever started this activity and closes.
 */
package mobi.renrodor.lockmaster.accessibility.overdraw;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import mobi.renrodor.lockmaster.common.MasterConstants;

/**
 * Opens the system screen that grants this package the overlay permission, and finishes with that
 * screen's result when it returns.
 */
public class RequestDrawOverlayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package URI makes the settings screen open on this app's own entry rather than the
        // full list of apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, MasterConstants.drawOverlayRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay request's result is passed on; a result with any other request code
        // leaves the activity open.
        if (requestCode == MasterConstants.drawOverlayRequestCode) {
            setResult(resultCode, data);
            finish();
        }
    }
}
