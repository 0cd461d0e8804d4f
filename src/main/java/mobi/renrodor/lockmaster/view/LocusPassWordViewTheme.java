package mobi.renrodor.lockmaster.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import mobi.renrodor.lockmaster.R;
import mobi.renrodor.lockmaster.common.MasterConstants;

import renrodor.mobi.apksource.common.DataUtils;

/**
 * The pattern view of the lock screens. Its points take the chosen theme's point style, paired as
 * the Themes page pairs them: the diamond for theme 1, the round point otherwise.
 */
public class LocusPassWordViewTheme extends BaseLocusPassWordView {

    private Drawable mPointDrawable;

    public LocusPassWordViewTheme(Context context) {
        this(context, null);
    }

    public LocusPassWordViewTheme(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocusPassWordViewTheme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int theme = DataUtils.getIntValue(context, MasterConstants.PREF_KEY_NAVI_ENABLE_COLOR, -1);
        mPointDrawable = ContextCompat.getDrawable(context,
                theme == 1 ? R.drawable.theme_diamond_icon : R.drawable.theme_point_icon);
    }

    @Override
    protected Drawable getPointDrawable() {
        return mPointDrawable;
    }
}
