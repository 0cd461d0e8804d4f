/*
 * Holds preference keys and fixed values shared across the app. Among the keys shown in use,
 * AppLockMonitor and ScreenActionReceiver read the mode, active app, locked-apps and self-lock
 * keys, and the screen and reboot receivers reset the last two.
 */
package mobi.renrodor.lockmaster.common;

public class MasterConstants {

    public static final long   APP_LOCK_MONITOR_INTERVAL                               = 500;
    public static final int    PREF_KEY_APP_LOCK_PIN_CODE_LENGTH                       = 100;

    /**
     * Read with default 0. Mode 0 locks unless the app is in PREF_KEY_LOCKED_APPS or is already
     * the active app while the screen flag is off. Mode 1 locks when the active app changes. Other
     * values never trigger a lock in AppLockMonitor.
     */
    public static final String PREF_KEY_APP_LOCK_MODE                                  = "pref_key_app_lock_mode";
    public static final String PREF_KEY_APP_LOCK_RESET_PASSWORD_QUESTION               = "pref_key_app_lock_reset_password_question";
    public static final String PREF_KEY_APP_LOCK_RESET_PASSWORD_ANSWER                 = "pref_key_app_lock_reset_password_answer";
    public static final String PREF_KEY_APP_LOCK_RESET_PASSWORD_METHOD                 = "pref_key_app_lock_reset_password_method";

    public static final String PREF_KEY_APP_LOCK_PIN_CODE                              = "pref_key_app_lock_pin_code";
    public static final String PREF_KEY_APP_LOCK_PATTERN_CODE                          = "pref_key_app_lock_pattern_code";
    public static final String PREF_KEY_APP_LOCK_VIBRATE_ON_PRESS                      = "pref_key_app_lock_vibrate_on_press";

    /**
     * Read with default false and reset to false on screen off and boot; lockApp needs it true
     * before it will lock the locker's own package.
     */
    public static final String PREF_KEY_APP_LOCK_SELF_ENABLE                           = "pref_key_app_lock_self_enable";
    public static final String PREF_KEY_APP_LOCK_SELF_DESTROYED                        = "pref_key_app_lock_self_destroyed";

    public static final String PREF_KEY_APP_LOCK_SELECTED_PACKAGE_NAME                 = "pref_key_app_lock_selected_package_name";

    public static final String PREF_KEY_APP_LOCK_LOCK_TYPE                             = "pref_key_app_lock_lock_type";

    public static final String PREF_KEY_APP_LOCK_SORT_TYPE                             = "pref_key_app_lock_sort_type";
    /**
     * Cleared to an empty string on screen off and on boot. AppLockMonitor matches whole "name;"
     * entries in mode 0.
     */
    public static final String PREF_KEY_LOCKED_APPS                       = "pref_key_locked_apps";

    public static final String PREF_KEY_NAVI_ENABLE_COLOR                              = "pref_key_navi_enable_color";
    public static final String PREF_KEY_NAVI_PREVIEW_COLOR                             = "pref_key_navi_preview_color";

    public static final String PREF_KEY_APP_LOCK_NAVI_CURR_INDEX                       = "pref_key_app_lock_navi_curr_index";

    /**
     * AppLockMonitor writes it empty on events that are not window state changes outside the
     * locker's package; ScreenActionReceiver locks the app stored here on screen on in mode 0.
     */
    public static final String PREF_KEY_APP_LOCK_ACTIVE_APP                            = "pref_key_app_lock_active_app";
    public static final String PREF_KEY_APP_LOCK_BEING_LOCKED_APP                            = "pref_key_app_lock_being_locked_app";

    /**
     * UNLOCK_THIS_APP is 3, which equals MAIN | SETTINGS, so a bitwise test for either of those
     * also matches it; CLEAR_DATA is 4.
     */
    public static final int    APP_LOCK_VERIFY_PASSWORD_MAIN                           = 1;
    public static final int    APP_LOCK_VERIFY_PASSWORD_SETTINGS                       = 1 << 1;
    public static final int    APP_LOCK_VERIFY_PASSWORD_UNLOCK_THIS_APP                = 3;
    public static final int    APP_LOCK_VERIFY_PASSWORD_CLEAR_DATA                     = 1 << 2;

    public static final String PREF_KEY_SETTINGS_APP_LOCK                              = "pref_key_settings_app_lock";

    public static final int drawOverlayRequestCode = 105;

    /**
     * SYSTEM_FONT and ROBOTO_LIGHT hold the same string.
     */
    public static final String SYSTEM_FONT = "RobotoCondensed-Light";
    public static final String RESET_PASSWORD_TYPE = "reset_password";
    public static final String UNLOCK_THIS_APP = "unlock_this_app";
    public static final String UNLOCK_PACKAGE_NAME = "unlock_package_name";
    /**
     * Its value begins "pre_key" instead of "pref_key", so it names a separate preference from
     * PREF_KEY_APP_LOCK_VIBRATE_ON_PRESS.
     */
    public static final String PREF_KEY_APP_LOCK_VIBRATE_ON_PRESS_DEFAULT = "pre_key_app_lock_vibrate_on_press";
    public static final String APP_LOCK_LAUNCH_TIMESTAMP = "app_lock_launch_timestamp";
    public static final String ROBOTO_LIGHT = "RobotoCondensed-Light";
    public static final String SKIP_BUTTON_VISIBLE = "skip_button_visible";
    public static final String AL_SURVEY_FLAG = "AL_SURVEY_FLAG";
    public static final String AL_SURVEY_URL = "http://www.easypolls.net/poll.html?p=584b549ce4b0d19eeef4e7a0";
    public static final String APP_LOCK_RESET_PASSWORD_OAUTH_CLIENT_ID = "YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com";
    public static final String INTENT_FILTER_PERMISSION = "MOBI.RENRODOR.PERMISSION";
}
