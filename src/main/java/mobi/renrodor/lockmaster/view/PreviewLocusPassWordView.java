/*
 * A pattern-lock view that only overrides isPreview to return true; each constructor passes
 * straight to BaseLocusPassWordView.
 */
package mobi.renrodor.lockmaster.view;

import android.content.Context;
import android.util.AttributeSet;

public class PreviewLocusPassWordView extends BaseLocusPassWordView{


    public PreviewLocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreviewLocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewLocusPassWordView(Context context) {
        super(context);
    }

    @Override
    protected boolean isPreview(){
        return true;
    }
}
