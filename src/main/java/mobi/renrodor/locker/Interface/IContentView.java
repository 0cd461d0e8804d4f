package mobi.renrodor.locker.Interface;

import android.view.View;

/**
 * Implementers expose one root view; see the UI-thread rule below.
 */
public interface IContentView {

    /**
     * This method must be invoked in UI thread
     */
    View getRootView();
}
