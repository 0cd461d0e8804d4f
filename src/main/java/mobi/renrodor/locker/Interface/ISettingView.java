package mobi.renrodor.locker.Interface;

import android.content.Context;

/**
 * A content view that also refreshes its text when the language changes.
 */
public interface ISettingView extends IContentView {


    /**
     * update the label language when language setting is changed;
     */
    void updateLabel(Context context);
}
