package mobi.renrodor.lockmaster.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pattern view of the pattern setup screen, with plain points.
 */
public class LocusPassWordView extends BaseLocusPassWordView {

    public LocusPassWordView(Context context) {
        super(context);
    }

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
