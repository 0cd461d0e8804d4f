/*
 * Lists a fixed set of two themes and lets the user preview or select one, storing the choice in
 * preferences and notifying the Callback. The stored selected index is read once, at construction.
 * A row counts as current when its position equals that index, or when nothing is stored (-1) and
 * the row is position 0, the default theme. Current rows show the selected icon and grey out their
 * select and preview buttons and make them unclickable. Other rows keep select clickable and let
 * preview save a preview position.
 */
package mobi.renrodor.locker.contentview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.renrodor.locker.Interface.IContentView;
import mobi.renrodor.locker.LockApp;
import mobi.renrodor.locker.R;
import mobi.renrodor.locker.common.ThemeInfo;

import renrodor.mobi.apksource.common.DataUtils;

public class ThemesView implements IContentView {
    private static final String TAG = "ThemesView";

    private ThemeListAdapter mThemeAdapter;
    private RecyclerView mRecyclerView;
    private View mRootView;


    List<ThemeInfo> mThemes;
    /**
     * Read from pref_key_navi_enable_color, -1 when never saved. It is not updated here after a
     * selection, so rows reflect the value read at construction.
     */
    int mSelectedIndex;

    Callback mCallback;

    Context mContext;

    public ThemesView(Context context, Callback callback) {
        mCallback = callback;
        mContext = context;

        mThemes = new ArrayList<ThemeInfo>();

        // Positions in this list are what get saved to preferences, so reordering or inserting
        // themes changes what stored indexes refer to.
        mThemes.add(new ThemeInfo(R.drawable.left_theme_bg_1, R.drawable.middle_theme_bg_1, R.drawable.right_theme_bg_1, R.drawable.theme_point_icon, LockApp.getContext().getString(R.string.default_label), 0.0));
        mThemes.add(new ThemeInfo(R.drawable.left_theme_bg_2, R.drawable.middle_theme_bg_2, R.drawable.right_theme_bg_2, R.drawable.theme_diamond_icon, LockApp.getContext().getString(R.string.diamond), 0.0));
        mSelectedIndex = DataUtils.getIntValue(context, "pref_key_navi_enable_color", -1);

        mRootView = LayoutInflater.from(LockApp.getContext()).inflate(R.layout.fragment_themes, null, false);

        start();
    }

    private void start() {
        mRecyclerView = mRootView.findViewById(R.id.theme_recyclerview);
        initRecyclerAdapter();
    }

    private void initRecyclerAdapter() {
        mThemeAdapter = new ThemeListAdapter();
        mRecyclerView.setAdapter(mThemeAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(LockApp.getContext()));
    }

    @Override
    public View getRootView() {
        return mRootView;
    }


    class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(LockApp.getContext()).inflate(R.layout.theme_item, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final ThemeInfo info = mThemes.get(position);

            // Both themes here are built with price 0.0, so their price labels are hidden;
            // INVISIBLE keeps the label's space in the row.
            if (info.getPrice() != 0.0) {
                holder.price.setText("$" + info.getPrice());
            } else {
                holder.price.setVisibility(View.INVISIBLE);
            }

            holder.title.setText(info.getPatternPointTitle());
            holder.pinIcon.setImageDrawable(ContextCompat.getDrawable(mContext, info.getPatternPointIcon()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            holder.preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same test as the rendering below. With stored -1, a tap on position 0 is
                    // ignored as current while position 1 is previewed. With stored 1, only
                    // position 0 reacts.
                    if (mSelectedIndex != position && (mSelectedIndex != -1 || position != 0)) {
                        // The preview position is already stored when the callback runs.
                        DataUtils.saveIntValue(LockApp.getContext(), "pref_key_navi_preview_color", position);
                        mCallback.preview(position);
                    }
                }
            });
            holder.buy.setText(LockApp.getContext().getString(R.string.select));

            // This condition repeats in both click listeners and must stay identical there;
            // otherwise a row could look selectable yet ignore taps, or the reverse.
            if (mSelectedIndex != position && (mSelectedIndex != -1 || position != 0)) {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.buy.setTextColor(ContextCompat.getColor(mContext, R.color.md_white_1000));
                holder.buy.setClickable(true);
                holder.buy.setText(R.string.select);
            } else {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.buy.setTextColor(ContextCompat.getColor(mContext, R.color.select_disable));
                holder.buy.setClickable(false);
                holder.preview.setTextColor(ContextCompat.getColor(mContext, R.color.select_disable));
                holder.preview.setClickable(false);
                holder.buy.setText(R.string.selected);
            }

            holder.buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedIndex != position && (mSelectedIndex != -1 || position != 0)) {
                        // Saves under the same key the constructor reads, then asks the Callback
                        // to apply the new theme.
                        DataUtils.saveIntValue(LockApp.getContext(), "pref_key_navi_enable_color", position);
                        mCallback.updateNavi();
                    }
                }
            });

            holder.leftThemeBg.setBackgroundResource(info.getLeftColor());
            holder.middleThemeBg.setBackgroundResource(info.getMiddleColor());
            holder.rightThemeBg.setBackgroundResource(info.getRightColor());
        }

        @Override
        public int getItemCount() {
            return mThemes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView price;
            TextView title;
            View leftThemeBg;
            View rightThemeBg;
            View middleThemeBg;
            TextView preview;
            TextView buy;
            ImageView pinIcon;
            ImageView selectedIcon;

            public ViewHolder(View view) {
                super(view);
                price = view.findViewById(R.id.price);
                title = view.findViewById(R.id.title);
                preview = view.findViewById(R.id.tv_preview);
                buy = view.findViewById(R.id.tv_buy);
                pinIcon = view.findViewById(R.id.pin_icon);
                leftThemeBg = view.findViewById(R.id.left_theme_bg);
                rightThemeBg = view.findViewById(R.id.right_theme_bg);
                middleThemeBg = view.findViewById(R.id.middle_theme_bg);
                selectedIcon = view.findViewById(R.id.selected_icon);

            }
        }
    }


    public interface Callback {
        public void preview(int position);
        public void updateNavi();
    }
}
