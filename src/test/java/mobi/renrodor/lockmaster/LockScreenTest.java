/*
 * Checks the lock screens and the accessibility monitor that starts them. Each test begins with
 * fresh singletons, two installed apps and the PIN "1234" stored. Window events go to
 * AppLockMonitor, which starts AppLockPinActivity or AppLockPatternActivity depending on the
 * stored PIN and pattern, the lock mode, the active app, self lock and the list of apps unlocked
 * since the screen went on. Lock screens are built from the intent MasterUtils.goToLockScreen
 * starts. A correct entry either records the app as unlocked in preferences or clears its lock
 * flag in AppManager's catalogue. Further tests cover LockMaster's answers, theming and the
 * password rules.
 */
package mobi.renrodor.lockmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.renrodor.locker.MainActivity;
import mobi.renrodor.locker.Phone;
import mobi.renrodor.lockmaster.accessibility.AppLockMonitor;
import mobi.renrodor.lockmaster.utils.MasterUtils;
import renrodor.mobi.apksource.AppManager;
import renrodor.mobi.apksource.common.DataUtils;

/**
 * Tests share state through the preference store and the catalogue, and started() consumes the
 * recorded activity intents.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * The tests expect the catalogue to flag LOCKED as locked after setUp and OPEN as not.
     */
    static final String LOCKED = "com.android.contacts";
    static final String OPEN = "org.example.notes";

    private AppLockMonitor monitor;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        Phone.install(OPEN, "Notes", false, 1000L);
        Phone.install(LOCKED, "Contacts", false, 2000L);
        Phone.runStartedServices();
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pin_code", "1234");
        // Only onCreate runs; events reach the monitor through open(), which calls
        // onAccessibilityEvent directly.
        monitor = Robolectric.buildService(AppLockMonitor.class).create().get();
    }

    static void save(String key, String value) {
        DataUtils.saveStringValue(Phone.app(), key, value);
    }

    static String pref(String key) {
        return DataUtils.getStringValue(Phone.app(), key, "");
    }

    /**
     * The activity the app started last, or null; earlier ones are dropped.
     */
    static Intent started() {
        Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
        // Clearing the rest ensures that a later assertNull sees only what the next call started,
        // not a leftover intent.
        shadowOf(Phone.app()).clearNextStartedActivities();
        return intent;
    }

    static String startedClass() {
        Intent intent = started();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    void open(String packageName) {
        // A window-state change with a package name is how the monitor learns that an app came to
        // the front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        monitor.onAccessibilityEvent(event);
    }

    static boolean locked(String packageName) {
        // Reads the first catalogue row for the package; with no row, get(0) on the empty list
        // throws.
        return AppManager.getInstance(Phone.app()).getApkDao().getByPkgName(packageName).get(0).getIsLocked();
    }

    @Test
    public void monitorShowsTheLockScreenForLockedAppsInMode0() {
        // With no lock mode stored the test expects mode 0: an unlocked app starts nothing, a
        // locked one starts the PIN screen with the package as an extra and records it as being
        // locked.
        open(OPEN);
        assertNull(started());

        open(LOCKED);
        Intent lock = started();
        assertEquals(AppLockPinActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(LOCKED, lock.getStringExtra("unlock_package_name"));
        assertEquals(LOCKED, pref("pref_key_app_lock_being_locked_app"));

        // Once a pattern is stored, the pattern screen is chosen over the PIN screen.
        save("pref_key_app_lock_pattern_code", "0125");
        open(LOCKED);
        assertEquals(AppLockPatternActivity.class.getName(), startedClass());

        // Only another app, whose name begins with this one's, was unlocked.
        save("pref_key_locked_apps", LOCKED + ".backup;");
        // Entries in pref_key_locked_apps end in ';', so "com.android.contacts.backup;" is a
        // separate entry.
        open(LOCKED);
        assertEquals(AppLockPatternActivity.class.getName(), startedClass());

        // Unlocked since the screen went on: no lock screen.
        save("pref_key_locked_apps", LOCKED + ";");
        open(LOCKED);
        assertNull(started());

        // Without a password there is nothing to check.
        save("pref_key_app_lock_pin_code", "");
        save("pref_key_app_lock_pattern_code", "");
        save("pref_key_locked_apps", "");
        open(LOCKED);
        assertNull(started());
    }

    @Test
    public void monitorInMode1LocksOnlyWhenSwitchingToTheApp() {
        // Mode 1: the active app is already LOCKED, so switching to it again starts nothing.
        DataUtils.saveIntValue(Phone.app(), "pref_key_app_lock_mode", 1);
        save("pref_key_locked_apps", LOCKED + ";");
        save("pref_key_app_lock_active_app", LOCKED);
        open(LOCKED);
        assertNull(started());

        // With another app active, opening LOCKED is a switch and the PIN screen appears.
        save("pref_key_app_lock_active_app", OPEN);
        open(LOCKED);
        assertEquals(AppLockPinActivity.class.getName(), startedClass());

        // In mode 2 the same switch starts nothing.
        DataUtils.saveIntValue(Phone.app(), "pref_key_app_lock_mode", 2);
        save("pref_key_app_lock_active_app", OPEN);
        open(LOCKED);
        assertNull(started());
    }

    @Test
    public void monitorLocksTheLockerOnlyWithSelfLockOn() {
        save("pref_key_app_lock_pattern_code", "0125");
        // By default the locker's own package starts no lock screen.
        open(Phone.app().getPackageName());
        assertNull(started());

        DataUtils.saveBooleanValue(Phone.app(), "pref_key_app_lock_self_enable", true);
        open(Phone.app().getPackageName());
        // With self lock on, the PIN screen is expected even though a pattern is stored.
        assertEquals("the locker always asks for its PIN", AppLockPinActivity.class.getName(), startedClass());
    }

    static <T extends Activity> T lockScreen(Class<T> type) {
        // Builds the lock screen for LOCKED from the intent goToLockScreen started, so the screen
        // gets its extras, such as unlock_package_name.
        MasterUtils.goToLockScreen(Phone.app(), LOCKED);
        Intent intent = started();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void rightPinLetsTheAppThroughAndWrongPinDoesNot() {
        AppLockPinActivity activity = lockScreen(AppLockPinActivity.class);
        // The label comes from the install in setUp ("Contacts").
        assertEquals("Contacts", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("unlock this app, forgot password", 2,
                ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());

        // "1243" uses the right digits in the wrong order and is rejected.
        Phone.type(activity, "1243");
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tv_clear_pincode).performClick();
        Phone.type(activity, "1234");

        assertTrue(activity.isFinishing());
        // A correct PIN records LOCKED as the active app and appends "com.android.contacts;" to
        // the unlocked list.
        assertEquals(LOCKED, pref("pref_key_app_lock_active_app"));
        assertEquals(LOCKED + ";", pref("pref_key_locked_apps"));
        assertTrue("the lock flag stays", locked(LOCKED));
    }

    @Test
    public void pinMenuUnlocksThisAppForGood() {
        AppLockPinActivity activity = lockScreen(AppLockPinActivity.class);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.overflow_menu_app_lock_unlock_this_app));
        assertEquals(activity.getString(R.string.enter_old_pwd),
                ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());

        Phone.type(activity, "1234");

        assertTrue(activity.isFinishing());
        // Unlocking for good clears the catalogue flag, and the unlocked list is left empty.
        assertFalse(locked(LOCKED));
        assertEquals("", pref("pref_key_locked_apps"));
    }

    @Test
    public void unlockAppOpensThePinScreenThatClearsTheLockFlag() {
        MasterUtils.goToLockScreen(Phone.app(), LOCKED);
        // The lock-screen intent is discarded; this test builds its PIN screen from the intent
        // that unlockApp starts.
        started();
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MasterUtils.unlockApp(host, LOCKED);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("unlock_this_app", false));

        AppLockPinActivity activity = Robolectric.buildActivity(AppLockPinActivity.class, intent).setup().get();
        Phone.type(activity, "1234");
        assertTrue(activity.isFinishing());
        assertFalse(locked(LOCKED));
    }

    @Test
    public void forgotPasswordStartsTheResetFlow() {
        AppLockPinActivity activity = lockScreen(AppLockPinActivity.class);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.overflow_menu_app_lock_forgot_password));

        // The reset flow opens the PIN screen with the pattern reset ordinal as reset_password,
        // and the lock screen finishes.
        Intent reset = started();
        assertEquals(AppLockPinActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD.ordinal(), reset.getIntExtra("reset_password", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPatternLetsTheAppThroughAndItsMenuUnlocksTheApp() {
        save("pref_key_app_lock_pattern_code", "0125");
        AppLockPatternActivity activity = lockScreen(AppLockPatternActivity.class);

        // 0, 1, 2, 4 differs from the stored "0125" only in the last point, which is enough for
        // the error toast.
        Phone.draw(activity.findViewById(R.id.view_pattern), 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.app_lock_confirm_pattern_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        Phone.draw(activity.findViewById(R.id.view_pattern), 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        assertEquals(LOCKED, pref("pref_key_app_lock_active_app"));
        assertEquals(LOCKED + ";", pref("pref_key_locked_apps"));

        // A fresh lock screen is built; after its unlock-this-app item, the correct pattern clears
        // the lock flag.
        activity = lockScreen(AppLockPatternActivity.class);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.overflow_menu_app_lock_unlock_this_app));
        Phone.draw(activity.findViewById(R.id.view_pattern), 0, 1, 2, 5);
        assertFalse(locked(LOCKED));
    }

    @Test
    public void lockScreensFollowTheChosenTheme() {
        // Each pair is a value of pref_key_navi_enable_color and the color expected: -1 maps to
        // pwd_bg, 0 to right_theme_bg_1, 1 to right_theme_bg_2.
        int[][] themes = {{-1, R.color.pwd_bg}, {0, R.color.right_theme_bg_1}, {1, R.color.right_theme_bg_2}};
        for (int[] theme : themes) {
            DataUtils.saveIntValue(Phone.app(), "pref_key_navi_enable_color", theme[0]);
            Activity activity = lockScreen(AppLockPinActivity.class);
            int color = ContextCompat.getColor(activity, theme[1]);
            TypedValue primary = new TypedValue();
            // With resolveRefs true, data holds the resolved color, which can be compared with
            // getColor.
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            assertEquals(color, primary.data);
            assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
            assertEquals(color, ((ColorDrawable) activity.findViewById(R.id.pin_view).getBackground()).getColor());
        }
    }

    @Test
    public void lockMasterAsksItsCallbackOrTheCatalogue() {
        // With no callback set, answers come from the catalogue: LOCKED yes, OPEN no, the locker
        // itself yes, and the self package name is empty.
        LockMaster lockMaster = LockMaster.getInstance(Phone.app());
        assertTrue(lockMaster.isAppNeedLock(LOCKED));
        assertFalse(lockMaster.isAppNeedLock(OPEN));
        assertTrue(lockMaster.isAppNeedLock(Phone.app().getPackageName()));
        assertEquals("", lockMaster.getSelfPackageName());
        AppManager.getInstance(Phone.app()).updateLockFlag(true, OPEN);
        assertTrue("reloaded on each question", lockMaster.isAppNeedLock(OPEN));

        // MainActivity hands itself in as the callback; its Apps page answers.
        Robolectric.buildActivity(MainActivity.class).setup();
        // After MainActivity has been set up, the callback answers, follows the changed flag and
        // reports the locker's package.
        AppManager.getInstance(Phone.app()).updateLockFlag(false, OPEN);
        assertFalse(lockMaster.isAppNeedLock(OPEN));
        assertTrue(lockMaster.isAppNeedLock(LOCKED));
        assertEquals(Phone.app().getPackageName(), lockMaster.getSelfPackageName());
    }

    @Test
    public void passwordRulesChooseTheScreens() {
        // setUp stores no pattern, so emptying the PIN leaves no password at all.
        save("pref_key_app_lock_pin_code", "");
        assertFalse(MasterUtils.hasSetPwd(Phone.app()));
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MasterUtils.resetPasswordSetup(host, MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD, MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD);
        assertNull("no reset without a password", started());

        // A pattern alone counts as a password, and goToLockScreen picks the pattern screen.
        save("pref_key_app_lock_pattern_code", "0125");
        assertTrue(MasterUtils.hasSetPwd(Phone.app()));
        MasterUtils.goToLockScreen(Phone.app(), OPEN);
        assertEquals(AppLockPatternActivity.class.getName(), startedClass());

        save("pref_key_app_lock_pin_code", "1234");
        // A pattern reset opens the pattern screen to check the old pattern; RESET_PASSWORD and
        // RESET_PIN_PASSWORD both open the PIN screen.
        MasterUtils.resetPasswordSetup(host, MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD, MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD);
        Intent reset = started();
        assertEquals(AppLockPatternActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD.ordinal(), reset.getIntExtra("reset_password", -1));
        MasterUtils.resetPasswordSetup(host, MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD, MasterUtils.RESET_PWD_TYPE.RESET_PASSWORD);
        assertEquals(AppLockPinActivity.class.getName(), startedClass());
        MasterUtils.resetPasswordSetup(host, MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD, MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD);
        assertEquals(AppLockPinActivity.class.getName(), startedClass());

        save("pref_key_locked_apps", OPEN + ";" + LOCKED + ";");
        // relockApp removes only OPEN's entry: "org.example.notes;com.android.contacts;" becomes
        // "com.android.contacts;".
        MasterUtils.relockApp(Phone.app(), OPEN);
        assertEquals(LOCKED + ";", pref("pref_key_locked_apps"));
    }
}
