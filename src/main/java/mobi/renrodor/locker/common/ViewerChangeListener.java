/*
 * Callback for sort-type changes and for changes of a boolean lock flag.
 */
package mobi.renrodor.locker.common;

public interface ViewerChangeListener {

    void onSortTypeChange(int sortType);

    void onLockedChange(boolean uniform);
}
