/*
 * Drives the PIN and pattern setup screens under Robolectric and checks what each step shows: the
 * title, toasts, dots and clear text, the saved string preferences, and the activity started next.
 * Each test builds a fresh activity after the @Before step, then alternates input with
 * Phone.passTime(300), since titles and dots change only after that pause. The static helpers read
 * preferences with an empty default, read or click views by id, and press buttons on the latest
 * AlertDialog. The last test lays a pattern view out by hand to check which point sequences its
 * listener reports.
 */
package mobi.renrodor.lockmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.renrodor.locker.Phone;
import mobi.renrodor.lockmaster.utils.MasterUtils;
import mobi.renrodor.lockmaster.view.BaseLocusPassWordView;
import mobi.renrodor.lockmaster.view.LocusPassWordView;
import mobi.renrodor.lockmaster.view.PreviewLocusPassWordView;
import renrodor.mobi.apksource.common.DataUtils;

@RunWith(RobolectricTestRunner.class)
public class PasswordSetupTest {

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        Phone.grantPermissions();
    }

    /**
     * Reads with an empty default, so a key never saved reads as empty rather than null and
     * assertEquals against "" works for both cases.
     */
    static String pref(String key) {
        return DataUtils.getStringValue(Phone.app(), key, "");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Casts the latest dialog to the support AlertDialog, so a dialog of another type fails with
     * ClassCastException; idling after the click lets posted work finish before the next
     * assertion.
     */
    static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Phone.idle();
    }

    @Test
    public void pinSetupWantsFourDigitsAndAMatchingConfirmationThenOpensPatternSetup() {
        AppLockSetPinCodeActivity activity = Robolectric.buildActivity(AppLockSetPinCodeActivity.class).setup().get();
        ViewGroup dots = activity.findViewById(R.id.pwdView);

        // Three digits are one short of the four the test expects, so next shows the
        // minimum-length toast and the title stays on the first-entry prompt.
        Phone.type(activity, "123");
        click(activity, R.id.tv_next);
        Phone.passTime(300);
        assertEquals(activity.getString(R.string.pin_code_min_num_cliper_text), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.app_lock_set_pincode), text(activity, R.id.tv_title));

        // Typing 9 and deleting it leaves 123, then 4 makes 1234, so four dots show; the switch
        // shows the clear text and a second click brings the dots back.
        Phone.type(activity, "9");
        click(activity, R.id.tv_delete);
        Phone.type(activity, "4");
        assertEquals(4, dots.getChildCount());
        click(activity, R.id.imgSwith);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearText).getVisibility());
        assertEquals("1234", text(activity, R.id.clearText));
        click(activity, R.id.imgSwith);
        assertEquals(View.VISIBLE, dots.getVisibility());

        click(activity, R.id.tv_next);
        Phone.passTime(300);
        assertEquals(activity.getString(R.string.app_lock_confirm_pincode), text(activity, R.id.tv_title));
        // 1235 differs from 1234 in the last digit, so the error toast appears at once, the dots
        // are emptied after the pause, and no PIN is saved.
        Phone.type(activity, "1235");
        click(activity, R.id.tv_next);
        assertEquals(activity.getString(R.string.app_lock_confirm_pin_error), ShadowToast.getTextOfLatestToast());
        Phone.passTime(300);
        assertEquals(0, dots.getChildCount());
        assertEquals("", pref("pref_key_app_lock_pin_code"));

        // A locked-apps list saved now is expected to be emptied once the PIN is confirmed.
        DataUtils.saveStringValue(activity, "pref_key_locked_apps", "org.example.notes;");
        Phone.type(activity, "1234");
        click(activity, R.id.tv_next);
        assertEquals("1234", pref("pref_key_app_lock_pin_code"));
        assertEquals("", pref("pref_key_locked_apps"));
        Phone.passTime(300);
        // First-time setup moves on to pattern setup with the skip button visible and finishes the
        // PIN screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppLockSetPatternActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("skip_button_visible", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinSetupClearResetAndStopDialog() {
        AppLockSetPinCodeActivity activity = Robolectric.buildActivity(AppLockSetPinCodeActivity.class).setup().get();
        Phone.type(activity, "12");
        // Clear empties the typed digits while staying in the current stage.
        click(activity, R.id.tv_clear_pincode);
        assertEquals("", text(activity, R.id.clearText));

        Phone.type(activity, "1234");
        click(activity, R.id.tv_next);
        Phone.passTime(300);
        // In the confirm stage, clear drops only the confirm digits, so retyping 1234 still
        // matches the first entry and the PIN is saved.
        Phone.type(activity, "12");
        click(activity, R.id.tv_clear_pincode);
        Phone.type(activity, "1234");
        click(activity, R.id.tv_next);
        assertEquals("clear keeps the first PIN", "1234", pref("pref_key_app_lock_pin_code"));

        // A new activity, so the reset case starts again from the first stage.
        activity = Robolectric.buildActivity(AppLockSetPinCodeActivity.class).setup().get();
        Phone.type(activity, "1234");
        click(activity, R.id.tv_next);
        Phone.passTime(300);
        Phone.type(activity, "12");
        // Reset, unlike clear, goes back to the first-entry title with no digits shown.
        click(activity, R.id.tv_reset_pincode);
        assertEquals(activity.getString(R.string.app_lock_set_pincode), text(activity, R.id.tv_title));
        assertEquals("", text(activity, R.id.clearText));

        // First-time setup: skipping asks first.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_close));
        // The positive button keeps the activity open; after back, the negative button finishes
        // it.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinResetSavesTheNewPinWithoutPatternSetup() {
        // With a PIN already saved and the reset extra holding the ordinal of RESET_PIN_PASSWORD,
        // confirming saves the new PIN, starts no activity and finishes.
        DataUtils.saveStringValue(Phone.app(), "pref_key_app_lock_pin_code", "1234");
        Intent reset = new Intent(Phone.app(), AppLockSetPinCodeActivity.class)
                .putExtra("reset_password", MasterUtils.RESET_PWD_TYPE.RESET_PIN_PASSWORD.ordinal());
        AppLockSetPinCodeActivity activity = Robolectric.buildActivity(AppLockSetPinCodeActivity.class, reset).setup().get();

        Phone.type(activity, "5678");
        click(activity, R.id.tv_next);
        Phone.passTime(300);
        Phone.type(activity, "5678");
        click(activity, R.id.tv_next);
        Phone.passTime(300);

        assertEquals("5678", pref("pref_key_app_lock_pin_code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternSetupRejectsShortAndMismatchedPatternsThenSaves() {
        AppLockSetPatternActivity activity = Robolectric.buildActivity(AppLockSetPatternActivity.class).setup().get();
        View pattern = activity.findViewById(R.id.view_pattern);

        // Three points are too few, so the title stays on the first prompt; four points move to
        // confirmation and show the reset link.
        Phone.draw(pattern, 0, 1, 2);
        assertEquals(activity.getString(R.string.fragment_app_lock_settings_unlock_pattern), text(activity, R.id.tv_title));

        Phone.draw(pattern, 0, 1, 2, 5);
        assertEquals(activity.getString(R.string.fragment_app_lock_settings_confirm_pattern), text(activity, R.id.tv_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_reset_pincode).getVisibility());

        // 0,1,2,4 differs from 0,1,2,5 at the last point, so it is rejected with a toast and
        // nothing is saved.
        Phone.draw(pattern, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.app_lock_confirm_pattern_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("pref_key_app_lock_pattern_code"));

        Phone.draw(pattern, 0, 1, 2, 5);
        // The saved pattern is the touched point indexes joined as digits: 0,1,2,5 becomes 0125.
        assertEquals("0125", pref("pref_key_app_lock_pattern_code"));
        Phone.passTime(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_safe_page).getVisibility());
        click(activity, R.id.btn_done);
        assertTrue(activity.isFinishing());
    }

    /**
     * After the pause the latest dialog must be showing; its start button should open
     * accessibility settings for result with the given request code, and the dialog should close.
     */
    static void confirmThenExpectAccessibilityRequest(Activity activity, int requestCode) {
        Phone.passTime(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_start_app_lock).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, request.intent.getAction());
        assertEquals(requestCode, request.requestCode);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setupWithAccessibilityOffAsksForItOnConfirming() {
        // Accessibility is switched off in the secure settings before either screen is built, so
        // confirming on each one asks for it.
        Settings.Secure.putInt(Phone.app().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        AppLockSetPinCodeActivity pin = Robolectric.buildActivity(AppLockSetPinCodeActivity.class).setup().get();
        Phone.type(pin, "1234");
        click(pin, R.id.tv_next);
        Phone.passTime(300);
        Phone.type(pin, "1234");
        click(pin, R.id.tv_next);
        confirmThenExpectAccessibilityRequest(pin, AppLockSetPinCodeActivity.permissionRequestCode);

        AppLockSetPatternActivity pattern = Robolectric.buildActivity(AppLockSetPatternActivity.class).setup().get();
        // Drawn twice: once to enter the pattern and once to confirm it.
        Phone.draw(pattern.findViewById(R.id.view_pattern), 0, 1, 2, 5);
        Phone.draw(pattern.findViewById(R.id.view_pattern), 0, 1, 2, 5);
        confirmThenExpectAccessibilityRequest(pattern, AppLockSetPatternActivity.permissionRequestCode);
    }

    @Test
    public void patternSetupResetStartsOver() {
        AppLockSetPatternActivity activity = Robolectric.buildActivity(AppLockSetPatternActivity.class).setup().get();
        View pattern = activity.findViewById(R.id.view_pattern);
        // After reset, a different pattern drawn twice is saved, so the earlier 0125 is dropped.
        Phone.draw(pattern, 0, 1, 2, 5);
        click(activity, R.id.tv_reset_pincode);
        Phone.draw(pattern, 3, 4, 5, 8);
        Phone.draw(pattern, 3, 4, 5, 8);
        assertEquals("3458", pref("pref_key_app_lock_pattern_code"));
    }

    /**
     * Measures and lays the view out at exactly 300 by 300, which places its points where draw can
     * hit them, and records each completed password in the given list.
     */
    static BaseLocusPassWordView laidOut(BaseLocusPassWordView view, final List<String> passwords) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnCompleteListener(new BaseLocusPassWordView.OnCompleteListener() {
            @Override
            public void onComplete(String password) {
                passwords.add(password);
            }
        });
        return view;
    }

    @Test
    public void patternIsThePointsInTheOrderTouchedOnceEachFromTheMinimumLength() {
        List<String> passwords = new ArrayList<>();
        BaseLocusPassWordView view = laidOut(new LocusPassWordView(Phone.app()), passwords);

        // 6,3,0,3,1 revisits 3, which is not added again, giving 6301; 8,7,6 has only three points
        // and reports nothing; once the minimum is 2, 8,4 reports 84.
        Phone.draw(view, 6, 3, 0, 3, 1);
        Phone.draw(view, 8, 7, 6);
        view.setPasswordMinLength(2);
        Phone.draw(view, 8, 4);
        assertEquals("[6301, 84]", passwords.toString());

        // The preview view reports nothing, so the shared list keeps its two entries.
        BaseLocusPassWordView preview = laidOut(new PreviewLocusPassWordView(Phone.app()), passwords);
        Phone.draw(preview, 0, 1, 2, 5);
        assertEquals(2, passwords.size());
    }
}
