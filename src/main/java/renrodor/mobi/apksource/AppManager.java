/*
 * Keeps a database table of installed apps in step with PackageManager and caches each app's icon
 * as a PNG thumbnail on disk. Package data flows from getInstalledPackages through
 * getApkInfoFromPackageInfo, which validates the package, fills an ApkInfo and writes the icon
 * thumbnail as a side effect. The resulting rows go to the lazily created IApkInfoDao, and each
 * write is followed by a FILE_DB_CHANGED broadcast. initInstalledApkInfo rebuilds the table from
 * scratch in batches, while checkAndUpdateApkInfoInstalled keeps existing rows and adds only new
 * packages. Instances are shared through getInstance, and the constructor sets the static
 * thumbnail size, so one must exist before any icon is cached.
 */
package renrodor.mobi.apksource;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renrodor.mobi.apksource.Interface.IApkInfoDao;
import renrodor.mobi.apksource.common.ApkInfo;
import renrodor.mobi.apksource.common.ApkInfoKey;
import renrodor.mobi.apksource.common.SourceConstants;
import renrodor.mobi.apksource.common.Utils;
import renrodor.mobi.apksource.impl.ApkInfoDaoImpl;

public class AppManager {
    private static final String TAG = "AppManager";

    /**
     * During a full rebuild, rows are inserted and broadcast in groups of this size. With 25 apps,
     * listeners see 10, then 20, then all 25.
     */
    private static final int INIT_BATCH_COUNT = 10;

    Context mContext;
    /**
     * Created on the first getInstance call; later calls return it and ignore their context.
     */
    static AppManager instance;

    IApkInfoDao abrApkDao;

    /**
     * Thumbnail width and height in pixels, read from install_apk_icon_size; it stays 0 until the
     * first AppManager is constructed.
     */
    public static int APP_ICON_MAX_SIZE;

    public AppManager(Context mContext) {
        this.mContext = mContext;
        APP_ICON_MAX_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.install_apk_icon_size);
    }

    public static AppManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppManager(context);
        }
        return instance;
    }

    public IApkInfoDao getApkDao() {
        // The DAO is created on first use and reused afterwards.
        if (abrApkDao == null) {
            abrApkDao = new ApkInfoDaoImpl(mContext);
        }
        return abrApkDao;
    }

    /**
     * Clears the table, then inserts every valid installed package except those in
     * packages_exclude and those containing the fixed package-name fragment. Packages in
     * packages_recommend are stored already marked as locked. An exception on one package is
     * logged, and that package is skipped.
     */
    public void initInstalledApkInfo() {
        Log.d(TAG, "Init installed db data");
        getApkDao().deleteAll();

        Log.d(TAG,"#####################################deleteAll after ,APPS SIZE:" + getApksList().size());

        List<ApkInfo> resultList = new ArrayList<ApkInfo>();
        ApkInfo apkInfo;
        String[] packagesExclude = mContext.getResources().getStringArray(R.array.packages_exclude);
        String[] packagesRecommendToLock = mContext.getResources().getStringArray(R.array.packages_recommend);
        List<PackageInfo> packageInfoList = getInstalledPackages();
        if (!Utils.isEmpty(packageInfoList)) {
            for (PackageInfo pi : packageInfoList) {
                if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && (pi.applicationInfo.sourceDir.startsWith("/system/") || pi.applicationInfo.sourceDir.startsWith("/vendor/"))) {
                }
                try {
                    apkInfo = getApkInfoFromPackageInfo(pi);
                    if (apkInfo == null || Arrays.asList(packagesExclude).contains(apkInfo.getPackageName())
                            || apkInfo.getPackageName().contains("mobi.renrodor.locker")) {
                        Log.d(TAG, "Can not get installed apk info." + "Package :"
                                + (apkInfo != null ? apkInfo.getPackageName() : pi.packageName));
                        continue;
                    }

                    if (Arrays.asList(packagesRecommendToLock).contains(apkInfo.getPackageName())){
                                apkInfo.setIsLock(true);
                    }

                    resultList.add(apkInfo);
                    // Flushes each full batch and broadcasts it, so a UI can fill in while the
                    // scan continues.
                    if (resultList.size() >= INIT_BATCH_COUNT) {
                        getApkDao().insert(resultList);
                        Log.d(TAG, "Insert " + INIT_BATCH_COUNT + " installed apps into db ");
                        sendBroadcast();
                        resultList.clear();
                    }
                } catch (Exception e) {
                    try {
                        Log.e(TAG, " Init installed db data error." + pi, e);
                    } catch (Exception e1) {
                    }
                }
            }
        } else {
            Log.d(TAG, "No installed app to archived");
        }
        // Inserts the last partial batch, if any; the broadcast after the loop covers it.
        if (!Utils.isEmpty(resultList)) {
            Log.d(TAG, "Insert " + resultList.size() + " installed apps into db .");
            getApkDao().insert(resultList);
            resultList.clear();
        }

        Log.d(TAG,"#####################################APPS SIZE:" + getApksList().size());
        sendBroadcast();
    }

    public List<ApkInfo> getApksList() {
        return getApkDao().getAll();
    }

    /**
     * Reuses the stored row for each package still installed, so its lock flag and other fields
     * survive, and builds fresh rows flagged isNew for the rest. Rows for removed packages
     * disappear because the table is replaced. When the installed list is empty or null, the table
     * is left alone and an empty list is returned.
     */
    public List<ApkInfo> checkAndUpdateApkInfoInstalled() {
        List<ApkInfo> mDBApkList = getApkDao().getAll();

        Log.d(TAG,"++++++++++++++++++++++++++++++checkAndUpdateApkInfoInstalled db app size:"+mDBApkList.size());
        ApkInfo apkInfo;
        Map<ApkInfoKey, ApkInfo> mDBApkMap = new HashMap<ApkInfoKey, ApkInfo>();
        for (ApkInfo apkInfoDB : mDBApkList) {
            mDBApkMap.put(ApkInfoKey.create(apkInfoDB), apkInfoDB);
        }
        List<ApkInfo> resultList = new ArrayList<ApkInfo>();
        List<PackageInfo> packageInfoList = getInstalledPackages();

        if (!Utils.isEmpty(packageInfoList)) {
            for (PackageInfo pi : packageInfoList) {
                try {
                    if (!checkValid(pi)) {
                        Log.d("", "[AppManager]  Get package error." + "Path:" + pi.applicationInfo.sourceDir);
                        continue;
                    }
                    // The key is built the same way from a database row and from a PackageInfo, so
                    // a match means the stored row describes this package.
                    apkInfo = mDBApkMap.get(ApkInfoKey.create(pi));
                    if (apkInfo == null) {
                        //不在DB中
                        apkInfo = getApkInfoFromPackageInfo(pi);
                        if (apkInfo != null) {
                            apkInfo.setIsNew(true);
                        }
                    }
                    // Only the fixed package-name fragment is filtered here; the exclude and
                    // recommend arrays are not consulted.
                    if (apkInfo != null && !apkInfo.getPackageName().contains("mobi.renrodor.locker")) {
                        resultList.add(apkInfo);
                    }
                } catch (Exception e) {
                    try {
                        Log.e("", "[AppManager] Get apk info error." + pi, e);
                    } catch (Exception e1) {
                    }
                }
            }
            Log.d(TAG,"++++++++++++++++++++++++++++++checkAndUpdateApkInfoInstalled current app size:"+resultList.size());

            // The whole table is replaced with resultList rather than patched row by row.
            getApkDao().deleteAll();
            getApkDao().insert(resultList);
            sendBroadcast();
            Log.d("", "[AppManager] Insert " + resultList.size() + " installed apps into db.");
        } else {
            Log.d("", "[AppManager] No installed app.");
        }
        return resultList;
    }

    public void sendBroadcast() {
        Intent mIntent = new Intent(SourceConstants.FILE_DB_CHANGED);
        mContext.sendBroadcast(mIntent);
    }

    /**
     * Queries with no flags first and falls back to GET_UNINSTALLED_PACKAGES when that returns
     * nothing. The result can be null, which is why callers test it with Utils.isEmpty.
     */
    private List<PackageInfo> getInstalledPackages() {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> packageInfos = null;
        try {
            packageInfos = pm.getInstalledPackages(0);
            if (Utils.isEmpty(packageInfos)) {
                packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Get installed package list error.", e);
        }
        if (Utils.isEmpty(packageInfos)) {
            Log.d(TAG, "No installed package found .");
        }

        return packageInfos;
    }

    /**
     * Returns null for invalid input. Otherwise an app counts as a system app only when it has
     * FLAG_SYSTEM and its source path starts with /system/ or /vendor/. The icon is cached here,
     * but the returned path is dropped.
     */
    public ApkInfo getApkInfoFromPackageInfo(PackageInfo packageInfo) {
        PackageManager pm = mContext.getPackageManager();
        ApkInfo apkInfo = null;

        if (!checkValid(packageInfo)) {
            try {
                Log.d(TAG, "Get apk info failed. invalid package info " + "Package Info:" + packageInfo);
            } catch (Exception e) {
            }
            return null;
        }

        apkInfo = new ApkInfo();
        wrapApkInfoByPackageInfo(apkInfo, packageInfo, pm);

        apkInfo.setInstalledTime(packageInfo.firstInstallTime);
        apkInfo.setIsSystemApp((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                && (packageInfo.applicationInfo.sourceDir.startsWith("/system/") || packageInfo.applicationInfo.sourceDir
                .startsWith("/vendor/")));
        cacheAppIconThumb(packageInfo);
        return apkInfo;
    }

    /**
     * Declared static synchronized, so calls are serialised on the class. When the label fails to
     * load, the package name stands in as the app name. Size, timestamps, path and file name stay
     * unset if the APK file is missing.
     */
    private static synchronized void wrapApkInfoByPackageInfo(ApkInfo apkInfo, PackageInfo packageInfo, PackageManager pm) {

        try {
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString().trim();
            apkInfo.setAppName(appName);
        } catch (Exception e) {
            Log.e(TAG, "Load label error.", e);
            apkInfo.setAppName(packageInfo.applicationInfo.packageName);
        }

        apkInfo.setVersionName(packageInfo.versionName);
        apkInfo.setVersionCode(packageInfo.versionCode);
        apkInfo.setPackageName(packageInfo.applicationInfo.packageName);

        File file = new File(packageInfo.applicationInfo.sourceDir);
        if (file.exists()) {
            apkInfo.setSize(file.length());
            apkInfo.setLastModified(file.lastModified());
            apkInfo.setPath(packageInfo.applicationInfo.sourceDir);
            apkInfo.setFileName(file.getName());
        } else {
            Log.d(TAG, packageInfo.applicationInfo.sourceDir + " not exist");
        }
    }

    private static boolean checkValid(PackageInfo pi) {
        // Needs a non-null package, a non-null source path and a non-empty package name.
        return pi != null && pi.applicationInfo.sourceDir != null && !TextUtils.isEmpty(pi.packageName);
    }

    /**
     * The file name is the package name plus '_' plus the version code, and an existing file is
     * reused. For example, version 12 of com.example.app is stored as
     * .../app_icon_thumb/com.example.app_12, so a new version writes a new file. Returns null when
     * no path can be built, when the icon type is not handled, or when saving fails.
     */
    public String cacheAppIconThumb(PackageInfo packageInfo) {
        PackageManager pm = mContext.getPackageManager();
        String thumbPath;
        if (packageInfo == null) {
            return null;
        }

        String packageName = packageInfo.packageName;
        int versionCode = packageInfo.versionCode;
        thumbPath = generatorAppIconThumbPath(packageName, versionCode);
        if (isAppIconThumbExist(thumbPath)) {
            return thumbPath;
        }

        Drawable drawable = packageInfo.applicationInfo.loadIcon(pm); // 获取应用图标
        if (drawable != null) {
            Bitmap bitmap = drawable2Bitmap(drawable);
            if (bitmap != null) {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, APP_ICON_MAX_SIZE, APP_ICON_MAX_SIZE);
                if (bitmap != null) {
                    boolean saved = saveBitmap(bitmap, thumbPath);
                    if (saved) {
                        return thumbPath;
                    }
                }
            }
        }
        return null;
    }

    public String generatorAppIconThumbPath(String apkPkgName, int apkPkgVersion) {
        // Rejects an empty package name or a negative version, so no shared file name can be
        // formed from them.
        if (TextUtils.isEmpty(apkPkgName) || apkPkgVersion < 0) {
            return null;
        }
        String thumbPath = getAbsoluteThumbDir(mContext, "app_icon_thumb");
        if (!TextUtils.isEmpty(thumbPath) && !TextUtils.isEmpty(apkPkgName) && apkPkgVersion >= 0) {
            thumbPath = thumbPath + File.separator + apkPkgName + "_" + apkPkgVersion;
            return thumbPath;
        }
        return null;
    }

    public static boolean isAppIconThumbExist(String thumbPath) {
        if (!TextUtils.isEmpty(thumbPath)) {
            File mBitmapFile = new File(thumbPath);
            if (mBitmapFile.exists() && mBitmapFile.isFile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BitmapDrawable and NinePatchDrawable are handled, and any other Drawable subclass
     * yields null. A nine-patch is drawn at its intrinsic size into an RGB_565 bitmap, which has
     * no alpha channel.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Tries the app's external files directory plus folder first, creating that folder or
     * replacing a plain file with the same name. If that fails it uses the internal files
     * directory, and then the external storage root. Any exception yields null.
     */
    private static String getAbsoluteThumbDir(Context context, String folder) {
        boolean success = false;
        try {
            File appFilesDir = context.getExternalFilesDir(null);
            String thumbDirPath = null;
            File thumbDir = null;
            // The shared flag only controls which log line is printed here, and a true flag never
            // changes the chosen directory.
            if (appFilesDir != null && !SourceConstants.HAS_GET_EXTERNAL_DIR) {
                SourceConstants.HAS_GET_EXTERNAL_DIR = true;
                Log.d(TAG, "get external files dir:" + appFilesDir.getPath());
            } else {
                Log.d(TAG, "Can not get external files dir.");
            }
            if (appFilesDir != null && appFilesDir.exists() && appFilesDir.isDirectory()) {
                thumbDir = new File(appFilesDir.getAbsolutePath() + File.separator + folder);
                try {
                    if (!thumbDir.exists()) {
                        if (thumbDir.mkdir()) {
                            Log.d(TAG, "##############mkdir success. File:" + thumbDir.getPath());
                            success = true;
                        }
                    } else if (thumbDir.isFile()) {
                        try {
                            Utils.deleteFileRecursive(thumbDir);
                        } catch (Exception e) {
                        }

                        if (thumbDir.mkdir()) {
                            success = true;
                        }
                    } else {
                        success = true;
                    }
                } catch (Exception e) {
                    return null;
                }
            }

            if (success && (thumbDir != null) & thumbDir.exists()) {
                thumbDirPath = thumbDir.getAbsolutePath();
                return thumbDirPath;
            } else {
                thumbDirPath = context.getFilesDir().getAbsolutePath();
                File file = new File(thumbDirPath);
                if (file.exists() && file.isDirectory()) {
                    return thumbDirPath;
                }
            }

            thumbDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            return thumbDirPath;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Replaces any existing file and writes the bitmap as PNG, for which the quality value of 100
     * has no effect. Returns false when any exception is thrown.
     */
    public static boolean saveBitmap(Bitmap mBitmap, String bitPath) {
        try {
            File f = new File(bitPath);
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();

            FileOutputStream fOut = new FileOutputStream(f);
            if (fOut != null) {
                try {
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                } finally {
                    fOut.close();
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void updateLockFlag(boolean isLock, ApkInfo info) {
        Log.d(TAG, "############################## updateLockFlag info:" + info + "，isLock: " + isLock);
        // Delegates to the DAO, which decides how the row is matched.
        getApkDao().updateLockFlag(isLock, info);
    }

    /**
     * When several rows share the package name, only the first one returned is updated; nothing
     * happens when there is no match.
     */
    public void updateLockFlag(boolean isLock, String packageName) {
        Log.d(TAG, "#################updateLockFlag ");
        List<ApkInfo> infos = getApkDao().getByPkgName(packageName);
        if (infos != null && infos.size() > 0) {
            Log.d(TAG, "############################## updateLockFlag infos:" + infos);
            getApkDao().updateLockFlag(isLock, getApkDao().getByPkgName(packageName).get(0));
        }
    }

}
