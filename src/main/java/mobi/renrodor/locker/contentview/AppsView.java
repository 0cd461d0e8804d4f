/*
 * Presents installed apps as a scrollable list inside an inflated layout that callers fetch with
 * getRootView. The full list comes from AppManager. notifyChanged copies into the display list
 * only the non-system apps whose name contains the filter text, ignoring case. It then sorts them
 * by the sort type and locked flag read from preferences. Row clicks go to the Callback, and
 * isAppNeedLock reloads the full list before searching it by package name.
 */
package mobi.renrodor.locker.contentview;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.renrodor.locker.Interface.IApps;
import mobi.renrodor.locker.LockApp;
import mobi.renrodor.locker.MainActivity;
import mobi.renrodor.locker.R;

import renrodor.mobi.apksource.AppManager;
import renrodor.mobi.apksource.common.ApkInfo;
import renrodor.mobi.apksource.common.DataUtils;

public class AppsView implements IApps {
    private static final String TAG = "AppsView";
    Callback mCallback;
    private ApkListAdapter mListAdapter;
    private RecyclerView mRecyclerView;
    private View mRootView;


    /**
     * Rows shown by the adapter: a filtered, sorted subset of mAllApps, rebuilt on every
     * notifyChanged.
     */
    List<ApkInfo> mDisplayApps;
    List<ApkInfo> mAllApps;

    MainActivity mActivity;


    public AppsView(MainActivity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;

        // Created before start runs, because start clears it and notifyChanged fills it.
        mDisplayApps = new ArrayList<ApkInfo>();
        mRootView = LayoutInflater.from(LockApp.getContext()).inflate(R.layout.fragment_applist, null, false);
        start();
    }

    private void start() {
        mAllApps = AppManager.getInstance(LockApp.getContext()).getApksList();
        mDisplayApps.clear();
        Log.d(TAG, "################get apps count:" + mAllApps.size());

        mRecyclerView = mRootView.findViewById(R.id.app_recyclerview);
        // The adapter must exist before notifyChanged, which calls notifyDataSetChanged on it.
        initRecyclerAdapter();
        notifyChanged();
    }

    private void initRecyclerAdapter() {
        mListAdapter = new ApkListAdapter();
        mRecyclerView.setAdapter(mListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(LockApp.getContext()));
    }

    @Override
    public void updateApps() {
        mAllApps.clear();
        mAllApps = AppManager.getInstance(LockApp.getContext()).getApksList();
        notifyChanged();
    }

    @Override
    public void notifyChanged() {
        // An empty filter keeps every non-system app.
        notifyChanged("");
    }

    @Override
    public void notifyChanged(String filter) {
        // Sort type falls back to 4 and the locked flag to false when the preferences are unset.
        // Both are reread on each call, so a changed preference takes effect on the next refresh.
        int sortType = DataUtils.getIntValue(mActivity, "pref_key_app_lock_sort_type", 4);
        boolean isLockedApps = DataUtils.getBooleanValue(mActivity, "pref_key_app_lock_lock_type", false);

        mDisplayApps.clear();
        for (ApkInfo info : mAllApps) {
            // filter must be non-null. Matching is a case-insensitive substring test, so filter
            // "cam" keeps an app named "Camera" but drops one named "Clock"; system apps are
            // dropped whatever the filter.
            if (!info.getIsSystemApp() && (filter.length() == 0 || (filter.length() != 0 && info.getAppName().toLowerCase().contains(filter.toLowerCase())))) {
                mDisplayApps.add(info);
            }
        }

        Collections.sort(mDisplayApps, new ApkInfo.CommonComparator(sortType, isLockedApps));
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAppNeedLock(String packageName) {
        // Reloads the full list on every call so the answer reflects the latest lock state from
        // AppManager.
        updateApps();
        Log.d(TAG, "#################LockMaster isAppNeedLock ->size:" + mAllApps.size());
        boolean isLock = false;
        for (int i = 0; i < mAllApps.size(); i++) {
            if (mAllApps.get(i).getPackageName().equals(packageName)) {
                Log.d(TAG, "#################GET PACKAGE NAME " + packageName + "--" + mAllApps.get(i));
            }

            // Stops at the first entry with this package name that is locked; an unknown package,
            // or one found only unlocked, gives false.
            if (mAllApps.get(i).getPackageName().equals(packageName) && mAllApps.get(i).getIsLocked()) {
                Log.d(TAG, "#################NEED LOCK " + packageName + "--" + mAllApps.get(i));
                isLock = true;
                break;
            }
        }

        return isLock;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }


    class ApkListAdapter extends RecyclerView.Adapter<ApkListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = new ViewHolder(LayoutInflater.from(LockApp.getContext()).inflate(R.layout.app_row, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final ApkInfo info = mDisplayApps.get(position);
            holder.appName.setText(info.getAppName());

            String iconPath = info.getIconThumbPath(LockApp.getContext());
            // A recycled row drops the icon of the app it showed before.
            Glide.clear(holder.appIcon);
            // The default icon goes in first, so the row still shows it when there is no icon path
            // or no file; Glide replaces it only when the file exists.
            holder.appIcon.setImageResource(R.mipmap.locker_icon);
            if (iconPath != null) {
                File file = new File(iconPath);
                if (file.exists()) {
                    Glide.with(LockApp.getContext())
                            .load(file)
                            .asBitmap()
                            .centerCrop()
                            .placeholder(R.mipmap.locker_icon)
                            .into(holder.appIcon);
                } else {
                    Log.d("", "##########################file icon not exist");
                }
            }

            // The enabled lock icon needs both the app's locked flag and a password in the
            // activity; a locked app with no password shows the off icon.
            holder.lockIcon.setImageDrawable(
                    ContextCompat.getDrawable(mActivity,
                            (info.getIsLocked() && mActivity.hasPwd()) ?
                                    R.drawable.ic_lock_enable_default :
                                    R.drawable.ic_app_item_lock_off));

            // Reset on every bind so a recycled row reports the app it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onAppItemClick(info);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDisplayApps.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView appName;
            ImageView appIcon;
            ImageView lockIcon;

            public ViewHolder(View view) {
                super(view);
                appName = view.findViewById(R.id.list_app_name_textview);
                appIcon = view.findViewById(R.id.list_app_icon_imageview);
                lockIcon = view.findViewById(R.id.lockIcon);

            }
        }
    }


    public interface Callback {
        public void onAppItemClick(ApkInfo info);
    }
}
