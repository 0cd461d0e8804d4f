package mobi.renrodor.locker.common;

import android.support.v4.view.ActionProvider;
import android.view.MenuItem;

/**
 * Describes one menu item. Each constructor sets either a click listener or an action provider,
 * and the other stays null.
 */
public class MenuItemData {
    public int itemId;
    public int titleResId;
    public int drawableResId;
    public MenuItem.OnMenuItemClickListener listener;
    public boolean alwaysInTitile;
    public ActionProvider actionProvider;

    public MenuItemData(int itemId, int titleResId, int drawableResId, boolean alwaysInTitile, MenuItem.OnMenuItemClickListener listener) {
        this.itemId = itemId;
        this.titleResId = titleResId;
        this.drawableResId = drawableResId;
        this.listener = listener;
        this.alwaysInTitile = alwaysInTitile;
    }

    public MenuItemData(int itemId, int titleResId, int drawableResId, boolean alwaysInTitile, ActionProvider actionProvider) {
        this.itemId = itemId;
        this.titleResId = titleResId;
        this.drawableResId = drawableResId;
        this.alwaysInTitile = alwaysInTitile;
        this.actionProvider = actionProvider;
    }
}
