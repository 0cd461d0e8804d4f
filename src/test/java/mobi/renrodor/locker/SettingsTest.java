/*
 * Drives the Settings page of MainActivity, where the PIN and the pattern are first set and later
 * reset. Before each test, setUp clears the app's singletons, runs the services the application
 * started, and turns on accessibility and overlay permission. openSettings then opens page 3. next
 * takes the intent an activity started and builds that activity from it, so one test walks from
 * Settings to the verify screen and on to the setup screen. Passwords live as strings under
 * preference keys in DataUtils: the tests seed them and read them back.
 */
package mobi.renrodor.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.renrodor.lockmaster.AppLockPatternActivity;
import mobi.renrodor.lockmaster.AppLockPinActivity;
import mobi.renrodor.lockmaster.AppLockSetPatternActivity;
import mobi.renrodor.lockmaster.AppLockSetPinCodeActivity;
import mobi.renrodor.lockmaster.utils.MasterUtils;
import renrodor.mobi.apksource.common.DataUtils;

/**
 * The Settings page: setting and resetting the PIN and the pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // newProcess comes first, so nothing later in this test sees state that an earlier test
        // left in a static field.
        Phone.newProcess();
        Phone.runStartedServices();
        Phone.grantPermissions();
    }

    static MainActivity openSettings() {
        // Uses MainActivityTest's helpers to start the activity and then open page index 3 from
        // its decor view.
        MainActivity activity = MainActivityTest.start();
        MainActivityTest.openPage(activity.getWindow().getDecorView(), 3);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Starts the activity that the given one started last.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A null intent (nothing started) throws at getComponent; a different class fails the
        // assertion.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the activity, so its views exist before digits are
        // typed or patterns drawn.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void withoutPasswordSettingsOffersToSetThePin() {
        MainActivity activity = openSettings();
        // With no stored PIN, both rows offer to set a password instead of resetting one.
        assertEquals(activity.getString(R.string.set_pin), text(activity, R.id.reset_pin));
        assertEquals(activity.getString(R.string.set_pattern), text(activity, R.id.reset_pattern));

        // A pattern can't be set before a PIN: the pattern row only shows the set_pin_first toast.
        activity.findViewById(R.id.reset_pattern_view).performClick();
        assertEquals(activity.getString(R.string.set_pin_first), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.reset_pin_view).performClick();
        AppLockSetPinCodeActivity setup = next(activity, AppLockSetPinCodeActivity.class);
        shadowOf(setup).clickMenuItem(mobi.renrodor.lockmaster.R.id.menu_close);
        assertFalse("skipping first-time setup asks first", setup.isFinishing());
    }

    @Test
    public void resetPinAsksForTheOldPinThenSetsANewOne() {
        // Seeding the PIN under the key the setup screen writes makes Settings treat a password as
        // set, so the labels switch to reset.
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pin_code", "1234");
        MainActivity activity = openSettings();
        assertEquals(activity.getString(R.string.reset_pin), text(activity, R.id.reset_pin));
        assertEquals(activity.getString(R.string.reset_pattern), text(activity, R.id.reset_pattern));

        activity.findViewById(R.id.reset_pin_view).performClick();
        AppLockPinActivity verify = next(activity, AppLockPinActivity.class);
        // In reset mode the text view that normally shows the app name holds the enter_old_pwd
        // prompt.
        assertEquals(verify.getString(R.string.enter_old_pwd), text(verify, mobi.renrodor.lockmaster.R.id.tv_app_name));
        Toolbar toolbar = verify.findViewById(mobi.renrodor.lockmaster.R.id.toolbar);
        assertEquals("no unlock menu in reset mode", 0, toolbar.getMenu().size());
        // "1111" is wrong, so the screen stays open; the clear key then empties the entry before
        // the right PIN is typed.
        Phone.type(verify, "1111");
        assertFalse(verify.isFinishing());
        verify.findViewById(mobi.renrodor.lockmaster.R.id.tv_clear_pincode).performClick();
        Phone.type(verify, "1234");
        assertTrue(verify.isFinishing());

        AppLockSetPinCodeActivity setup = next(verify, AppLockSetPinCodeActivity.class);
        // The new PIN is entered twice, as entry and confirmation, each followed by tv_next;
        // passTime(300) lets delayed main-thread tasks run before the next round.
        for (int i = 0; i < 2; i++) {
            Phone.type(setup, "5678");
            setup.findViewById(mobi.renrodor.lockmaster.R.id.tv_next).performClick();
            Phone.passTime(300);
        }
        assertEquals("5678", DataUtils.getStringValue(setup, "pref_key_app_lock_pin_code", ""));
        assertTrue(setup.isFinishing());
    }

    @Test
    public void resetPatternAsksForTheOldPatternThenSetsANewOne() {
        // "0125" names pattern points 0, 1, 2, 5 counted row by row, the same points drawn below.
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pin_code", "1234");
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pattern_code", "0125");
        MainActivity activity = openSettings();

        activity.findViewById(R.id.reset_pattern_view).performClick();
        AppLockPatternActivity verify = next(activity, AppLockPatternActivity.class);
        // The verify screen learns what it is resetting from the reset_password extra, the ordinal
        // of RESET_PATTERN_PASSWORD.
        assertEquals(MasterUtils.RESET_PWD_TYPE.RESET_PATTERN_PASSWORD.ordinal(),
                verify.getIntent().getIntExtra("reset_password", -1));
        Phone.draw(verify.findViewById(mobi.renrodor.lockmaster.R.id.view_pattern), 0, 1, 2, 5);
        assertTrue(verify.isFinishing());

        AppLockSetPatternActivity setup = next(verify, AppLockSetPatternActivity.class);
        // Drawn twice, to enter and then confirm; points 6, 7, 8, 5 are saved as "6785", and the
        // PIN is left as it was.
        Phone.draw(setup.findViewById(mobi.renrodor.lockmaster.R.id.view_pattern), 6, 7, 8, 5);
        Phone.draw(setup.findViewById(mobi.renrodor.lockmaster.R.id.view_pattern), 6, 7, 8, 5);
        assertEquals("6785", DataUtils.getStringValue(setup, "pref_key_app_lock_pattern_code", ""));
        assertEquals("1234", DataUtils.getStringValue(setup, "pref_key_app_lock_pin_code", ""));
    }
}
