/*
 * Contract for a produced view whose search can be expanded, collapsed, queried and watched
 * through a change listener.
 */
package mobi.renrodor.locker.Interface;

import mobi.renrodor.locker.view.CustomSearchView;

public interface ISearchView extends IViewProducer {
    boolean isExpand();
    void expandSearch();
    void collapseSearch();
    void setOnSearchChangeListener(CustomSearchView.OnSearchChangeListener listener);
}
