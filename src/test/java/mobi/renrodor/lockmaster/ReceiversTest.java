/*
 * Checks how the lock reacts to screen off and on, boot completion and a newly added package.
 * setUp installs one package, runs started services, and saves a PIN, a locked-apps list holding
 * that package and the self-lock flag, so each test can see those values cleared or kept.
 * Broadcasts go through the application and are followed by idling, so receivers run before the
 * assertions.
 */
package mobi.renrodor.lockmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import mobi.renrodor.locker.Phone;
import mobi.renrodor.lockmaster.accessibility.AppLockMonitor;
import mobi.renrodor.lockmaster.accessibility.receiver.ScreenActionReceiver;
import renrodor.mobi.apksource.common.ApkInfo;
import renrodor.mobi.apksource.common.DataUtils;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    static final String LOCKED = "com.android.contacts";

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        Phone.install(LOCKED, "Contacts", false, 2000L);
        Phone.runStartedServices();
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pin_code", "1234");
        DataUtils.saveStringValue(Phone.app(), "pref_key_locked_apps", LOCKED + ";");
        DataUtils.saveBooleanValue(Phone.app(), "pref_key_app_lock_self_enable", true);
    }

    static void broadcast(String action) {
        Phone.app().sendBroadcast(new Intent(action));
        Phone.idle();
    }

    /**
     * The defaults "?" and true make the check fail if a key is missing instead of emptied or set
     * to false.
     */
    static void assertUnlockedAppsAndSelfLockCleared() {
        assertEquals("", DataUtils.getStringValue(Phone.app(), "pref_key_locked_apps", "?"));
        assertFalse(DataUtils.getBooleanValue(Phone.app(), "pref_key_app_lock_self_enable", true));
    }

    @Test
    public void screenOffClearsUnlockedAppsAndScreenOnRelocksTheActiveApp() {
        // Creating the monitor registers the screen listener; the active app names the package
        // that screen on should lock again.
        ServiceController<AppLockMonitor> monitor = Robolectric.buildService(AppLockMonitor.class).create();
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_active_app", LOCKED);

        broadcast(Intent.ACTION_SCREEN_OFF);
        assertUnlockedAppsAndSelfLockCleared();
        assertFalse(ScreenActionReceiver.getScreenOnStatus());

        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(ScreenActionReceiver.getScreenOnStatus());
        // Screen on is expected to start the PIN lock screen for the saved active app.
        Intent lock = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(AppLockPinActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(LOCKED, lock.getStringExtra("unlock_package_name"));

        // Without the monitor nothing listens for the screen.
        monitor.destroy();
        // The list is saved again, so finding it unchanged shows the screen-off broadcast went
        // unheard.
        DataUtils.saveStringValue(Phone.app(), "pref_key_locked_apps", LOCKED + ";");
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertEquals(LOCKED + ";", DataUtils.getStringValue(Phone.app(), "pref_key_locked_apps", ""));
    }

    @Test
    public void bootClearsUnlockedAppsAndStartsTheMonitor() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);

        assertUnlockedAppsAndSelfLockCleared();
        assertEquals(AppLockMonitor.class.getName(),
                shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void addedPackageReloadsTheLockList() throws Exception {
        LockMaster lockMaster = LockMaster.getInstance(Phone.app());
        // One app from setUp; after installing a second and sending the added-package broadcast,
        // running started services reloads the list to two, including the new one.
        assertEquals(1, lockMaster.mAllApps.size());

        Phone.install("org.example.weather", "Weather", false, 3000L);
        Phone.sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.weather");
        Phone.runStartedServices();

        assertEquals(2, lockMaster.mAllApps.size());
        boolean listed = false;
        for (ApkInfo info : lockMaster.mAllApps) {
            listed |= info.getPackageName().equals("org.example.weather");
        }
        assertTrue(listed);
    }
}
