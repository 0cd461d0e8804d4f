package mobi.renrodor.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowSettings;

/**
 * The host's part that Robolectric leaves to the tests: apps installed on the phone, the services
 * the app starts, and the system settings a user turns on.
 */
public final class Phone {

    /** The resource id of each installed app's icon in its own package. */
    private static final int APP_ICON = 0x7f010001;

    private Phone() {
    }

    /**
     * Each test is a fresh process: the app's singletons, which would outlive the test's
     * application, start empty.
     */
    public static void newProcess() throws Exception {
        Object[][] fields = {
                {"renrodor.mobi.apksource.AppManager", "instance", null},
                {"mobi.renrodor.lockmaster.LockMaster", "instance", null},
                {"mobi.renrodor.lockmaster.LockMaster", "mCallback", null},
                {"mobi.renrodor.lockmaster.accessibility.receiver.ScreenActionReceiver", "isScreenOn", false}};
        for (Object[] field : fields) {
            Field f = Class.forName((String) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs an app as the package manager lists it, with its APK file; a system app lives under
     * /system/, where nothing is written.
     */
    public static PackageInfo install(String packageName, String label, boolean system, long installedTime)
            throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.versionName = "1.0";
        info.firstInstallTime = installedTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        File apk = new File(app().getFilesDir().getParentFile(), "app/" + packageName + "/base.apk");
        if (!system) {
            apk.getParentFile().mkdirs();
            apk.createNewFile();
        }
        info.applicationInfo.sourceDir = system ? "/system/app/" + packageName + "/base.apk" : apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.icon = APP_ICON;
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(label.length() * 40 % 256, 160, 80));
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).addDrawableResolution(packageName, APP_ICON,
                new BitmapDrawable(app().getResources(), icon));
        return info;
    }

    public static void uninstall(String packageName) {
        shadowOf(app().getPackageManager()).removePackage(packageName);
    }

    /**
     * Android hands a package broadcast to the receivers the manifest declares for it. Robolectric
     * keeps only their actions, not the package data scheme, so the receivers get it here.
     */
    public static void sendPackageBroadcast(String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(app()).getReceiversForIntent(intent)) {
            receiver.onReceive(app(), intent);
        }
    }

    /**
     * Runs each service the app has started, as Android would: an IntentService handles its intent
     * (here on this thread), then stops. Broadcasts they send are delivered.
     */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            Class<?> serviceClass = Class.forName(component.getClassName());
            if (IntentService.class.isAssignableFrom(serviceClass)) {
                @SuppressWarnings("unchecked")
                IntentServiceController<? extends IntentService> controller =
                        Robolectric.buildIntentService((Class<? extends IntentService>) serviceClass, intent).create();
                Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                onHandleIntent.setAccessible(true);
                onHandleIntent.invoke(controller.get(), intent);
                controller.destroy();
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass on the main thread: delayed tasks and frames (layout) run.
     */
    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static final int[] DIGIT_KEYS = {
            R.id.tv_number0, R.id.tv_number1, R.id.tv_number2, R.id.tv_number3, R.id.tv_number4,
            R.id.tv_number5, R.id.tv_number6, R.id.tv_number7, R.id.tv_number8, R.id.tv_number9};

    /**
     * The user presses the digit keys of a PIN screen.
     */
    public static void type(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            activity.findViewById(DIGIT_KEYS[digit - '0']).performClick();
        }
    }

    /**
     * The user draws through the points of a 3x3 pattern view (0 to 8, row by row) and lifts.
     */
    public static void draw(View pattern, int... points) {
        passTime(100);
        float cell = Math.min(pattern.getWidth(), pattern.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = (points[i] % 3 + 0.5f) * cell;
            float y = (points[i] / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            if (i == points.length - 1) {
                pattern.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * The user turns the locker on in the accessibility settings and lets it draw over other apps.
     */
    public static void grantPermissions() {
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "mobi.renrodor.locker/mobi.renrodor.lockmaster.accessibility.AppLockMonitor");
        ShadowSettings.setCanDrawOverlays(true);
    }
}
