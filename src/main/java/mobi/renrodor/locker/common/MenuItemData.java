/*
 * Public-field record for one menu item: its id, its title and icon resource ids, and whether it
 * stays in the title bar. It also carries either a click listener or an action provider.
 */
package mobi.renrodor.locker.common;

import android.support.v4.view.ActionProvider;
import android.view.MenuItem;

public class MenuItemData {
    public int itemId;
    public int titleResId;
    public int drawableResId;
    public MenuItem.OnMenuItemClickListener listener;
    public boolean alwaysInTitle;
    public ActionProvider actionProvider;

    /**
     * This constructor leaves actionProvider null.
     */
    public MenuItemData(int itemId, int titleResId, int drawableResId, boolean alwaysInTitle, MenuItem.OnMenuItemClickListener listener) {
        this.itemId = itemId;
        this.titleResId = titleResId;
        this.drawableResId = drawableResId;
        this.listener = listener;
        this.alwaysInTitle = alwaysInTitle;
    }

    /**
     * This constructor leaves listener null. Each constructor sets only one of the two.
     */
    public MenuItemData(int itemId, int titleResId, int drawableResId, boolean alwaysInTitle, ActionProvider actionProvider) {
        this.itemId = itemId;
        this.titleResId = titleResId;
        this.drawableResId = drawableResId;
        this.alwaysInTitle = alwaysInTitle;
        this.actionProvider = actionProvider;
    }
}
