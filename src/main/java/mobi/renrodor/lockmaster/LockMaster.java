/*
 * Decides whether a package should be locked. When a static Callback is set, it hands the question
 * to that callback. Otherwise it reloads the full app list from AppManager and looks for a locked
 * entry with that package name. getInstance lazily creates one shared instance from a context,
 * while the callback constructor only stores the callback, which is static and so applies to every
 * instance. update and isAppNeedLock are synchronized, so on one instance they never run at the
 * same time.
 */
package mobi.renrodor.lockmaster;

import android.content.Context;
import android.util.Log;

import java.util.List;

import renrodor.mobi.apksource.AppManager;
import renrodor.mobi.apksource.common.ApkInfo;

public class LockMaster {

    static final String TAG = "LockMaster";

    static LockMaster instance;
    /**
     * Static, so a callback set through any instance changes the lookup path for the shared
     * instance too.
     */
    private static Callback mCallback;
    List<ApkInfo> mAllApps;
    Context mContext;

    public LockMaster(Context context) {
        mContext = context;
        mAllApps = AppManager.getInstance(mContext).getApksList();
        Log.d(TAG, "#################LockMaster size:" + mAllApps.size());
    }

    /**
     * Leaves mAllApps and mContext null, so an instance built this way is usable for lookups only
     * while mCallback stays set.
     */
    public LockMaster(Callback callback,boolean isAppSupportData) {
        mCallback = callback;
    }

    public static LockMaster getInstance(Context context) {
        // The context of the first caller is the one kept; contexts passed on later calls are
        // ignored.
        if (instance == null) instance = new LockMaster(context);
        return instance;
    }

    /**
     * Empties the current list, then replaces it with a fresh one from AppManager.
     */
    public synchronized void update(){
        mAllApps.clear();
        mAllApps = AppManager.getInstance(mContext).getApksList();
        Log.d(TAG, "#################update size:" + mAllApps.size());
    }

    public synchronized boolean isAppNeedLock(String packageName){
        // Any package name containing this string is reported as locked before any other check.
        if(packageName.contains("mobi.renrodor.locker"))return true;
        // Without a callback, each call refreshes the list and returns true at the first entry
        // whose name matches and is marked locked; with no such entry it returns false.
        if(mCallback == null){
            update();
            Log.d(TAG, "#################LockMaster isAppNeedLock ->size:" + mAllApps.size());
            for(int i = 0;i < mAllApps.size();i++){
                if(mAllApps.get(i).getPackageName().equals(packageName)){
                    Log.d(TAG, "#################GET PACKAGE NAME " + packageName + "--" + mAllApps.get(i));
                }
                if(mAllApps.get(i).getPackageName().equals(packageName) && mAllApps.get(i).getIsLocked()){
                    Log.d(TAG, "#################NEED LOCK " + packageName + "--" + mAllApps.get(i));
                    return true;
                }
            }
            return false;
        }else{
            return mCallback.isAppNeedLock(packageName);
        }
    }

    public String getSelfPackageName(){
        return mCallback != null ? mCallback.getSelfPackageName() : "";
    }

    public interface Callback{
        public boolean isAppNeedLock(String packageName);
        public String getSelfPackageName();
    }
}
