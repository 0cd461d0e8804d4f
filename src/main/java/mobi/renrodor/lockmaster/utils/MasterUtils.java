/*
 * Helpers for the app-lock screens: they check the platform version and whether the accessibility
 * service is on, convert dp to px, and read the stored PIN, pattern and locked-app list through
 * DataUtils. Both goToLockScreen and unlockApp use isPinLock to pick between the PIN and pattern
 * activities, then start that activity as a new task with the target package in the extras.
 * relockApp edits the same ';'-separated string stored under pref_key_locked_apps. Reset flows
 * pass RESET_PWD_TYPE to the lock screens as an int ordinal.
 */
package mobi.renrodor.lockmaster.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.regex.Pattern;

import mobi.renrodor.lockmaster.AppLockPatternActivity;
import mobi.renrodor.lockmaster.AppLockPinActivity;
import mobi.renrodor.lockmaster.AppLockSetPinCodeActivity;
import mobi.renrodor.lockmaster.R;

import renrodor.mobi.apksource.common.DataUtils;

public class MasterUtils {
    /**
     * The constants travel between activities as ordinal() values in the reset_password extra, so
     * reordering them changes what a receiver reads.
     */
    public enum RESET_PWD_TYPE{
        NONE,RESET_PASSWORD,RESET_PIN_PASSWORD,RESET_PATTERN_PASSWORD
    }

    /**
     * API 21-22(不含5.0)使用用户访问权限
     */
    public static boolean isUsageAccessVersion() {
        // SDK 22 with release "5.1" gives true; SDK 23 or higher gives false; a device on SDK 21
        // whose release string is exactly "5.0" also gives false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !Build.VERSION.RELEASE.equals("5.0");
    }

    /**
     * 转换dp为px
     */
    public static int dp2Px(int dp) {
        // Uses the system Resources, not an activity's, so the density is the device default. For
        // example, density 2.75 and dp 10 gives 27.5, which rounds to 28.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    public static boolean isAccessibilitySettingsOn(Context mContext) {
        // Stays 0 when the setting is missing, so a SettingNotFoundException makes the method
        // return false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            Log.d("", e.getMessage());
        }

        if (accessibilityEnabled == 1) {
            String services = Settings.Secure.getString(
                    mContext.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (services != null) {
                // Any case-insensitive substring match counts, so an enabled service whose
                // component string contains this package name anywhere makes this true.
                return services.toLowerCase().contains(
                        mContext.getPackageName().toLowerCase());
            }
        }
        return false;
    }

    public static void createAppLockPermissionRequest(final Activity activity, final int requestCode){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by back or an outside touch, so the button is the only
        // way out of it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_app_lock_permission_request);

        Button dialogButton = dialog.findViewById(R.id.btn_start_app_lock);
        // if button is clicked, open accessibility settings and close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                // The result comes back to the activity's onActivityResult with requestCode, where
                // the caller can recheck isAccessibilitySettingsOn.
                activity.startActivityForResult(intent,requestCode);

                dialog.cancel();
            }
        });
        dialog.show();
    }

    public static void setPasswordSetup(Activity activity,boolean isPattern) {
        Log.d("","###############resetPasswordSetup ");
        Intent intent = new Intent(activity, AppLockSetPinCodeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Does nothing when neither a PIN nor a pattern is stored.
     */
    public static void resetPasswordSetup(Activity activity,RESET_PWD_TYPE curPwdType,RESET_PWD_TYPE reSetPwdType) {
        Log.d("","###############resetPasswordSetup ");
        boolean isSetPassword = MasterUtils.hasSetPwd(activity);
        if (isSetPassword) {
                // The pattern screen is used only when a pattern is stored and curPwdType is NONE
                // or RESET_PATTERN_PASSWORD; every other case opens the PIN screen.
                Intent intent = new Intent(activity,
                        MasterUtils.hasSetPattern(activity) &&
                                curPwdType != RESET_PWD_TYPE.RESET_PASSWORD && curPwdType != RESET_PWD_TYPE.RESET_PIN_PASSWORD
                                ? AppLockPatternActivity.class
                                : AppLockPinActivity.class);
                intent.putExtra("reset_password", reSetPwdType.ordinal());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
        }

    }

    /**
     * Removes every "name;" entry from the stored list; a longer entry ending in the same text is
     * kept. Nothing happens when context is null.
     */
    public static void relockApp(Context context,String lockAppPackageName){
        Log.d("","#################relockApp ");
        if (context != null) {
            String lockedApps = DataUtils.getStringValue(context,"pref_key_locked_apps","");
            // A leading ';' is added so the first entry also has a separator in front of it, and
            // then it is stripped again. Pattern.quote makes dots in the name literal. For
            // example, with "a;b;ab;" and name "b", ";a;b;ab;" becomes ";a;ab;", which is saved as
            // "a;ab;". An unterminated last entry is not removed, and an empty list stays empty.
            lockedApps = (";"+lockedApps).replaceAll(";"+Pattern.quote(lockAppPackageName)+"(?=;)","").substring(1);
            Log.d("","#################relockApp "+lockedApps);
            DataUtils.saveStringValue(context,"pref_key_locked_apps",lockedApps);
        }
    }

    public static boolean hasSetPwd(Context context) {
        // True when either the PIN string or the pattern string is non-empty.
        boolean hasAppPwd = !DataUtils.getStringValue(context,"pref_key_app_lock_pin_code","").isEmpty();
        boolean hasAppPattern = !DataUtils.getStringValue(context,"pref_key_app_lock_pattern_code","").isEmpty();
        boolean hasResetPwd =  true;
        return (hasAppPwd || hasAppPattern) && hasResetPwd;
    }

    public static boolean hasSetPattern(Context context) {
        return !DataUtils.getStringValue(context,"pref_key_app_lock_pattern_code","").isEmpty();
    }

    /**
     * 跳转到锁屏
     */
    public static void goToLockScreen(Context ctx, String packageName) {
        // The active-app key is cleared and the app being locked is recorded before the lock
        // activity starts, so that activity can read which package it guards.
        DataUtils.saveStringValue(ctx,"pref_key_app_lock_active_app","");
        DataUtils.saveStringValue(ctx,"pref_key_app_lock_being_locked_app",packageName);
        Intent intentLock = new Intent(ctx, isPinLock(ctx,packageName) ? AppLockPinActivity.class : AppLockPatternActivity.class);
        intentLock.putExtra("unlock_package_name", packageName);
        intentLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intentLock);
    }

    /**
     * Chooses PIN only when a PIN is stored and no pattern is, or when the package name contains
     * the fixed fragment. When both are stored, or neither is, it returns false and callers open
     * the pattern screen.
     */
    private static boolean isPinLock(Context ctx,String packageName){
        String pinCodeSetup = DataUtils.getStringValue(ctx,"pref_key_app_lock_pin_code","");
        String patternCodeSetup = DataUtils.getStringValue(ctx,"pref_key_app_lock_pattern_code","");
        boolean pinLock = false;
        if ((!pinCodeSetup.isEmpty() && patternCodeSetup.isEmpty()) ||(packageName.contains("mobi.renrodor.locker"))){
            pinLock = true;
            Log.d("","################lockApp pinlock");
        }
        return pinLock;
    }

    /**
     * 解锁App
     */
    public static void unlockApp(final Activity activity, String packageName) {
        Intent intentLock = new Intent(activity, isPinLock(activity,packageName) ? AppLockPinActivity.class : AppLockPatternActivity.class);
        // This flag separates an unlock request from the plain lock screen that goToLockScreen
        // starts with the same package extra.
        intentLock.putExtra("unlock_this_app", true);
        intentLock.putExtra("unlock_package_name", packageName);
        intentLock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intentLock);
    }


}
