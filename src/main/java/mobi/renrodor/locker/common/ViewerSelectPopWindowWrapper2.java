/*
 * Builds and shows a modal drop-down list anchored to a view. The list has an optional locked
 * toggle row, followed by two sort rows (name and time), each with an ascending and a descending
 * entry. The Builder copies its settings into a new instance and calls init, which builds the row
 * holders and configures the ListPopupWindow, so show works on any built instance. A click that
 * changes the state updates the fields and reports the change to the ViewerChangeListener. It then
 * rebuilds every row from the fields and shows the popup again.
 */
package mobi.renrodor.locker.common;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.renrodor.locker.LockApp;
import mobi.renrodor.locker.R;

import renrodor.mobi.apksource.common.SourceConstants;

public class ViewerSelectPopWindowWrapper2 {
    Set<TextView> tvSorts = new HashSet<>();
    View anchor;
    Context context;
    boolean hasListMode;
    boolean isListMode;
    /**
     * Current on/off state of the locked row; each click on that row flips it.
     */
    boolean isTopHighlight;
    /**
     * Secondary text of the locked row; when it is null or empty, the row is left out even if
     * hasTopHighlight is set.
     */
    CharSequence highlightText;
    /**
     * Value of the active SourceConstants.SortType; a sort row marks as selected whichever of its
     * two entries carries this value.
     */
    int sortTypeValue;
    ViewerChangeListener viewerChangeListener;
    boolean hasTopHighlight;

    /**
     * Private, so instances come only from Builder.build, which also runs init before returning.
     */
    private ViewerSelectPopWindowWrapper2() {

    }

    private void init() {
        // Width comes from a dimension resource. The vertical offset is another dimension negated,
        // which lifts the popup by that padding relative to the anchor.
        int width = LockApp.getContext().getResources().getDimensionPixelSize(
                R.dimen.menu_sort_item_width2);
        int yOffset = -LockApp.getContext().getResources().getDimensionPixelSize(
                R.dimen.action_mode_bar_img_padding);

        List<SortMenuItemViewHolder2> viewHolders = buildViewHolders();

        mItemAdapter = new ItemAdapter(viewHolders);
        mListPop = new ListPopupWindow(context);
        mListPop.setAdapter(mItemAdapter);
        mListPop.setWidth(width);
        // A fixed pixel offset: the popup is shifted 300 pixels to the left of the anchor's start
        // edge.
        mListPop.setHorizontalOffset(-300);
        mListPop.setVerticalOffset(yOffset);
        mListPop.setHeight(ListPopupWindow.WRAP_CONTENT);
        mListPop.setAnchorView(anchor);
        mListPop.setModal(true);
    }

    /**
     * List order is display order: the optional locked row first, then name sort, then time sort.
     * refreshViews calls this again, so each refresh creates new holder objects with new item
     * views.
     */
    private List<SortMenuItemViewHolder2> buildViewHolders() {
        List<SortMenuItemViewHolder2> viewHolders = new ArrayList<>();

        addLockedItem(viewHolders);
        addSortItem(viewHolders);

        return viewHolders;
    }

    private ListPopupWindow mListPop;
    private ItemAdapter mItemAdapter;
    SortMenuItemViewHolder2 menuItemHigh;
    SortMenuItemViewHolder2 menuItemLayoutMode;

    private void addLockedItem(List<SortMenuItemViewHolder2> viewHolders) {
        // Both conditions must hold; for example, hasTopHighlight true with empty highlightText
        // adds no row, leaving only the two sort rows.
        if (hasTopHighlight && !TextUtils.isEmpty(highlightText)) {
            menuItemHigh = new SortMenuItemViewHolder2(context);
            menuItemHigh.initText(getString(R.string.locked), highlightText, null, true);
            menuItemHigh.updateSelection(isTopHighlight, false);
            menuItemHigh.setClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener hears the new state before the rows are rebuilt; it is called
                    // without a null check, so viewerChangeListener must have been set on the
                    // Builder.
                    isTopHighlight = !isTopHighlight;
                    viewerChangeListener.onLockedChange(isTopHighlight);
                    refreshViews();
                }
            }, null);
            viewHolders.add(menuItemHigh);
        }
    }

    /**
     * Swaps the adapter's holder list for a rebuilt one so every row reflects the current field
     * values, then calls show again to keep the popup open with the new rows.
     */
    private void refreshViews() {
        List<SortMenuItemViewHolder2> viewHolders = buildViewHolders();
        if (mItemAdapter != null) {
            mItemAdapter.setData(viewHolders);
            mItemAdapter.notifyDataSetChanged();
        }
        show();
    }

    private void addSortItem(List<SortMenuItemViewHolder2> viewHolders) {
        viewHolders.add(buildSortItem(SourceConstants.SortType.NAME_ASC,
                SourceConstants.SortType.NAME_DESC));
        viewHolders.add(buildSortItem(SourceConstants.SortType.TIME_ASC,
                SourceConstants.SortType.TIME_DESC));
    }

    /**
     * One row shares a category label across two entries; each side is marked selected when
     * sortTypeValue equals that side's sort value.
     */
    private SortMenuItemViewHolder2 buildSortItem(final SourceConstants.SortType leftSort, final SourceConstants.SortType rightSort) {
        SortMenuItemViewHolder2 menuItemSort = new SortMenuItemViewHolder2(context);
        menuItemSort.initText(getString(leftSort.categoryRes), getString(leftSort.entryRes), getString(rightSort.entryRes), false);
        menuItemSort.updateSelection(sortTypeValue == leftSort.value, sortTypeValue == rightSort.value);
        menuItemSort.setTag(leftSort.value, rightSort.value);

        View.OnClickListener sortClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag must be an Integer sort value (setTag receives both
                // values above); tapping the already active entry is ignored. For example, with
                // sortTypeValue at NAME_ASC's value, tapping the NAME_DESC entry stores its value,
                // rebuilds the rows, then reports it.
                int newType = ((Integer) v.getTag());
                if (newType != sortTypeValue) {
                    sortTypeValue = newType;
                    // Here the rows are rebuilt before the listener hears the new value, the
                    // reverse of the locked row's order.
                    refreshViews();
                    viewerChangeListener.onSortTypeChange(sortTypeValue);
                }

            }
        };

        menuItemSort.setClick(sortClick, sortClick);
        return menuItemSort;
    }

    private void updateSortViewSelection(int sortTypeValue) {
        for (View tvSort : tvSorts) {
            int newType = ((Integer) tvSort.getTag());
            tvSort.setSelected(newType == sortTypeValue);
        }

    }

    /**
     * Strings resolve through the application context, not the context passed to the Builder.
     */
    private CharSequence getString(int resId) {
        return LockApp.getContext().getString(resId);
    }

    public void show() {
        // mListPop is created in init, which build always runs, so this needs an instance from
        // build.
        mListPop.show();
    }


    public static class Builder {

        View anchor;
        Context context;
        /**
         * Defaults: no locked row, list mode on, locked state off, sort value 0 and no listener
         * until set.
         */
        boolean hasTopHighlight = false;
        boolean hasListMode = false;
        boolean isListMode = true;
        boolean isTopHighlight;
        CharSequence highlightText;
        int sortTypeValue;
        ViewerChangeListener viewerChangeListener;

        public Builder(Context context, View anchor) {
            this.anchor = anchor;
            this.context = context;
        }


        public Builder setListMode(boolean listLayout) {
            isListMode = listLayout;
            return this;
        }

        public Builder setTopHighlight(boolean topHighlight) {
            isTopHighlight = topHighlight;
            return this;
        }

        public Builder setSortTypeValue(int sortTypeValue) {
            this.sortTypeValue = sortTypeValue;
            return this;
        }

        public Builder setViewerChangeListener(ViewerChangeListener viewerChangeListener) {
            this.viewerChangeListener = viewerChangeListener;
            return this;
        }

        public Builder setHighlightText(CharSequence highlightText) {
            this.highlightText = highlightText;
            return this;
        }

        public Builder setHasTopHighlight(boolean hasTopHighlight) {
            this.hasTopHighlight = hasTopHighlight;
            return this;
        }

        public Builder setHasListMode(boolean hasListMode) {
            this.hasListMode = hasListMode;
            return this;
        }

        /**
         * Copies every setting into a new instance and then runs init, so changes made to the
         * Builder after build do not affect that popup.
         */
        public ViewerSelectPopWindowWrapper2 build() {
            ViewerSelectPopWindowWrapper2 popWindow = new ViewerSelectPopWindowWrapper2();
            popWindow.anchor = anchor;
            popWindow.context = context;
            popWindow.hasListMode = hasListMode;
            popWindow.isListMode = isListMode;
            popWindow.isTopHighlight = isTopHighlight;
            popWindow.highlightText = highlightText;
            popWindow.sortTypeValue = sortTypeValue;
            popWindow.viewerChangeListener = viewerChangeListener;
            popWindow.hasTopHighlight = hasTopHighlight;
            popWindow.init();
            return popWindow;
        }
    }


    /**
     * list 适配器
     */
    private class ItemAdapter extends BaseAdapter {
        /**
         * Holds prebuilt holders; getView returns each holder's own item view and ignores the
         * recycled view passed in.
         */
        List<SortMenuItemViewHolder2> viewHolders = new ArrayList<>();

        public ItemAdapter(List<SortMenuItemViewHolder2> viewHolders) {
            this.viewHolders = viewHolders;
        }

        @Override
        public int getCount() {
            return viewHolders.size();
        }

        @Override
        public Object getItem(int i) {
            return viewHolders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Log.d("ItemAdapter", "getView pos:" + i);
            return viewHolders.get(i).getItemView();
        }

        /**
         * Replaces only the list reference; the caller must call notifyDataSetChanged afterwards,
         * as refreshViews does.
         */
        public void setData(List<SortMenuItemViewHolder2> viewHolders) {
            this.viewHolders = viewHolders;
        }
    }


}
