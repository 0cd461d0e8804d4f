/*
 * Mutable holder that groups a floating view with the WindowManager paired with it and a flag
 * telling whether the accessibility tips window has been added. It only stores what it is given
 * through the constructor and setters. No field is checked, so any of them may be null.
 */
package mobi.renrodor.locker.common;

import android.view.View;
import android.view.WindowManager;

public class AccessibilityFloatingBundle {

    View floatingView;

    /**
     * Never changed by this class itself. Only the constructor or setAddAccessibilityTipsWindow
     * set it, so callers must keep it in step with the real window state.
     */
    boolean isAddAccessibilityTipsWindow;
    WindowManager windowManager;

    public AccessibilityFloatingBundle(View floatingView, boolean isAddAccessibilityTipsWindow, WindowManager windowManager) {
        this.floatingView = floatingView;
        this.isAddAccessibilityTipsWindow = isAddAccessibilityTipsWindow;
        this.windowManager = windowManager;
    }

    public View getFloatingView() {
        return floatingView;
    }

    public void setFloatingView(View floatingView) {
        this.floatingView = floatingView;
    }

    public boolean isAddAccessibilityTipsWindow() {
        return isAddAccessibilityTipsWindow;
    }

    public void setAddAccessibilityTipsWindow(boolean addAccessibilityTipsWindow) {
        isAddAccessibilityTipsWindow = addAccessibilityTipsWindow;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void setWindowManager(WindowManager windowManager) {
        this.windowManager = windowManager;
    }
}
