package mobi.renrodor.lockmaster.utils;

import android.app.Activity;

import mobi.renrodor.lockmaster.R;
import mobi.renrodor.lockmaster.common.MasterConstants;

import renrodor.mobi.apksource.common.DataUtils;

/**
 * Gives a lock screen the theme chosen on the Themes page. Call it before super.onCreate.
 */
public class ThemeChangeUtil {

    /**
     * Theme index 0 takes the "_1" colours, index 1 the "_2" colours, and anything else (-1 when
     * none was chosen) the default ones, as BaseActivity pairs them.
     */
    public static void changeTheme(Activity activity) {
        int index = DataUtils.getIntValue(activity, MasterConstants.PREF_KEY_NAVI_ENABLE_COLOR, -1);
        if (index == 0) {
            activity.setTheme(R.style.LockTheme_1);
        } else if (index == 1) {
            activity.setTheme(R.style.LockTheme_2);
        } else {
            activity.setTheme(R.style.LockTheme);
        }
    }
}
