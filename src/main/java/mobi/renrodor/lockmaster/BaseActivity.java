/*
 * Base for the lock screens that recolours the content view and the toolbar on every resume, using
 * the navigation colour index saved in preferences. Subclasses supply both views through
 * getContentView and getToolbar, and onResume calls setBackground on them directly, so neither may
 * return null.
 */
package mobi.renrodor.lockmaster;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import renrodor.mobi.apksource.common.DataUtils;

public abstract class BaseActivity extends AppCompatActivity {

     @Override
    protected void onResume() {
        super.onResume();
        // setBackground exists from API 16 on; older versions use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getContentView().setBackground(ContextCompat.getDrawable(this,getPatternBgColor()));
            getToolbar().setBackground(ContextCompat.getDrawable(this,getToolbarBgColor()));
        } else {
            getContentView().setBackgroundDrawable(ContextCompat.getDrawable(this,getPatternBgColor()));
            getToolbar().setBackgroundDrawable(ContextCompat.getDrawable(this,getToolbarBgColor()));
        }
    }

    /**
     * Maps the stored index to a colour resource: -1 or unset gives pwd_bg, 0 and 1 give the two
     * theme backgrounds, and any other value falls back to pwd_bg.
     */
    protected int getPatternBgColor() {
        int enableIndex = DataUtils.getIntValue(this, "pref_key_navi_enable_color", -1);
        Log.d("", "####################getNaviColor enableIndex:" + enableIndex);
        int colorRes = R.color.pwd_bg;
        if (enableIndex == -1) {
            colorRes = R.color.pwd_bg;
        } else if (enableIndex == 0) {
            colorRes = R.color.right_theme_bg_1;
        } else if (enableIndex == 1) {
            colorRes = R.color.right_theme_bg_2;
        }
        return colorRes;
    }

    /**
     * Same mapping as getPatternBgColor, read from preferences again; it is private, so subclasses
     * cannot change the toolbar colour.
     */
    private int getToolbarBgColor(){
        int enableIndex = DataUtils.getIntValue(this, "pref_key_navi_enable_color", -1);
        Log.d("", "####################getNaviColor enableIndex:" + enableIndex);
        int colorRes = R.color.pwd_bg;
        if (enableIndex == -1) {
            colorRes = R.color.pwd_bg;
        } else if (enableIndex == 0) {
            colorRes = R.color.right_theme_bg_1;
        } else if (enableIndex == 1) {
            colorRes = R.color.right_theme_bg_2;
        }
        return colorRes;
    }

    protected abstract View getContentView();

    protected abstract View getToolbar();
}
