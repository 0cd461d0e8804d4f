/*
 * Stores and queries ApkInfo rows through the app's ContentResolver at BrContract.Apk.CONTENT_URI,
 * converting objects with ContractUtil in both directions. Every read goes through queryAbrApk or
 * the private isExist, and both close their cursor in a finally block; list inserts and list
 * deletes are sent as one applyBatch call to BrContract.AUTHORITY. Several failures are caught and
 * logged only when SourceConstants.DEBUG is on, so callers see an empty list, an id of -1 or false
 * instead of an exception.
 */
package renrodor.mobi.apksource.impl;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import renrodor.mobi.apksource.Interface.IApkInfoDao;
import renrodor.mobi.apksource.common.ApkInfo;
import renrodor.mobi.apksource.common.BrContract;
import renrodor.mobi.apksource.common.ContractUtil;
import renrodor.mobi.apksource.common.SourceConstants;
import renrodor.mobi.apksource.common.Utils;

public class ApkInfoDaoImpl implements IApkInfoDao {
    private static final String TAG = ApkInfoDaoImpl.class.getSimpleName();

    Context mContext;

    /**
     * The context is kept for the object's lifetime and supplies the ContentResolver on every
     * call.
     */
    public ApkInfoDaoImpl(Context context) {
        this.mContext = context;
    }

    private ContentResolver getResolver() {
        return mContext.getContentResolver();
    }

    @Override
    public void insert(ApkInfo info) {
        // The URI the provider returns carries the new row id, which is written back into the
        // object that was passed in.
        Uri resultUri = getResolver().insert(BrContract.Apk.CONTENT_URI, ContractUtil.buildContentValues(info));
        info.setId(parseLong(resultUri));
    }
    
    /**
     * Takes the second path segment as the id, so a URI whose path is apk/42 yields 42. A null
     * URI, a missing segment or a non-numeric segment is caught and gives -1.
     */
    private Long parseLong(Uri resultUri) {
        Long id = -1L;
        try {
            id = Long.parseLong(resultUri.getPathSegments().get(1));
        } catch (Exception e) {
            if (SourceConstants.DEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return id;
    }

    @Override
    public void insert(List<ApkInfo> infos) {
        if (Utils.isEmpty(infos)) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ApkInfo info : infos) {
            operations.add(ContentProviderOperation.newInsert(BrContract.Apk.CONTENT_URI)
                    .withValues(ContractUtil.buildContentValues(info))
                    .build());
        }
        try {
            // applyBatch returns one result per operation in the same order, and one operation was
            // built per info, so results[i] belongs to infos.get(i). If the batch throws, no ids
            // are set.
            ContentProviderResult[] results = getResolver().applyBatch(BrContract.AUTHORITY, operations);
            for (int i = 0, num =results.length; i <num; i++) {
                ApkInfo info = infos.get(i);
                info.setId(parseLong(results[i].uri));
            }
        } catch (RemoteException e) {
            if (SourceConstants.DEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (OperationApplicationException e) {
            if (SourceConstants.DEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public List<ApkInfo> getByAction(int action) {
        String orderby = ContractUtil.getApkOrderby();
        // The action value is sent as a string argument, and rows come back with the largest _id
        // first.
        List<ApkInfo> list = queryAbrApk("action = ?", new String[]{String.valueOf(action)}, orderby);
        Log.d(TAG, "#####################################APPS SIZE:" + list.size());
        return list;
    }

    @Override
    public List<ApkInfo> getByPkgName(String pkg) {
        StringBuffer where = new StringBuffer();
        where.append("package_name = ?");
        String orderby = ContractUtil.getApkOrderby();

        // Returns an empty list, not null, when nothing matches.
        List<ApkInfo> list = queryAbrApk(String.valueOf(where),
                new String[]{String.valueOf(pkg)}, orderby);

        return list;
    }

    @Override
    public List<ApkInfo> getByFilePath(String filepath) {
        // An empty or null path returns null rather than an empty list.
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        StringBuffer where = new StringBuffer();
        where.append("path = ?");
        String orderby = ContractUtil.getApkOrderby();
        List<ApkInfo> list = queryAbrApk(String.valueOf(where), new String[]{filepath}, orderby);
        return list;
    }

    /**
     * Collects every matching row in orderby order. A null cursor or no rows gives an empty list,
     * and an exception while reading keeps the rows already added. The finally block closes the
     * cursor on every path, including the early return.
     */
    private List<ApkInfo> queryAbrApk(String where, String[] whereArgs, String orderby) {
        List<ApkInfo> list = new ArrayList<>();
        Cursor cursor = getResolver().query(BrContract.Apk.CONTENT_URI, BrContract.Apk.columns, where, whereArgs, orderby);
        try{
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ApkInfo info = ContractUtil.readApkInfoFromCursor(cursor);
                    if (info != null) {
                        list.add(info);
                    }
                } while (cursor.moveToNext());
            } else {
                return list;
            }
        } catch (Exception e) {
            if (SourceConstants.DEBUG) {
                Log.e(TAG, where, e);
            }
        } finally {
            close(cursor);
        }
        return list;
    }

    /**
     * Public and static so other code can close a cursor that may be null; a failure while closing
     * is ignored.
     */
    public static void close(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // ignored, nothing left to release
            }
        }
    }

    /**
     * Rejects an empty package name. A row counts only when its action, package name and version
     * code all match.
     */
    @Override
    public boolean isExist(int action, String pkg, int versionCode) {
        if (TextUtils.isEmpty(pkg)) {
            throw new IllegalArgumentException("some empty Arguments  ");
        }
        StringBuffer where = new StringBuffer();
        where.append(" (action = ?)");
        where.append(" AND (package_name = ?)");
        where.append(" AND (version_code = ?)");
        return isExist(String.valueOf(where), new String[]{
                String.valueOf(action), pkg, String.valueOf(versionCode)
        });
    }

    /**
     * Reports whether the query returns at least one row; a null cursor or any exception gives
     * false.
     */
    private boolean isExist(String where, String[] whereArgs) {
        Cursor cursor = getResolver().query(BrContract.Apk.CONTENT_URI, BrContract.Apk.columns, where, whereArgs, null);
        boolean exist = false;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
            if (SourceConstants.DEBUG) {
                Log.d(TAG, "isExist:" + exist + "  " + where);
            }
            return exist;
        } catch (Exception e) {
            if (SourceConstants.DEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        } finally {
            close(cursor);
        }
        return false;
    }

    @Override
    public List<ApkInfo> getAll() {
        String orderby = ContractUtil.getApkOrderby();
        // A null selection and null arguments match all rows.
        List<ApkInfo> list = queryAbrApk(null, null, orderby);
        return list;
    }

    @Override
    public void deleteAll() {
        // A null where clause removes every row in the table.
        getResolver().delete(BrContract.Apk.CONTENT_URI, null, null);
    }

    /**
     * Returns the number of rows the provider reports as deleted for that action.
     */
    @Override
    public int deleteByAction(int action) {
        String where = " (action = ?)";
        return getResolver().delete(BrContract.Apk.CONTENT_URI, where, new String[]{ String.valueOf(action)});
    }

    @Override
    public void updateLockFlag(boolean lock, ApkInfo apkInfo) {
        ContentValues values = new ContentValues();
        values.put("is_locked", lock ? 1 : 0);
        try {
            // Matches on package name, version code and version name, so every row of that app
            // version gets the flag, whatever its action. An IllegalArgumentException from the
            // update is caught and the change is skipped.
            getResolver().update(BrContract.Apk.CONTENT_URI, values,
                    "package_name = ? and version_code = ? and version_name = ?",
                    new String[]{
                            apkInfo.getPackageName(),
                            String.valueOf(apkInfo.getVersionCode()),
                            apkInfo.getVersionName()
                    });
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public int deleteByFilepath(String filepath) {
        StringBuffer where = new StringBuffer();
        where.append(" (path = ?)");
        // Returns the provider's count of removed rows whose path equals filepath.
        return getResolver().delete(BrContract.Apk.CONTENT_URI, String.valueOf(where), new String[]{filepath});
    }

    /**
     * A row is removed only when both its action and its package name match.
     */
    @Override
    public int deleteByPackageNameAndAction(String packageName, int action) {
        StringBuffer where = new StringBuffer();
        where.append(" (action = ?)");
        where.append(" AND (package_name = ?)");
        return getResolver().delete(BrContract.Apk.CONTENT_URI, String.valueOf(where), new String[]{
                String.valueOf(action), packageName
        });
    }

    @Override
    public void delete(List<ApkInfo> infos) {
        if (Utils.isEmpty(infos)) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // An info with a positive id is deleted by id, otherwise by path if it has one; an info
        // with neither adds no operation.
        for (ApkInfo info : infos) {
            if (info.getId() != null && info.getId() > 0) {
                operations.add(ContentProviderOperation.newDelete(BrContract.Apk.CONTENT_URI)
                        .withSelection("_id = ?", new String[]{String.valueOf(info.getId())}).build()
                );
            } else if (!TextUtils.isEmpty(info.getPath())) {
                operations.add(ContentProviderOperation.newDelete(BrContract.Apk.CONTENT_URI)
                        .withSelection("path = ?", new String[]{String.valueOf(info.getPath())}).build()
                );
            }
        }

        try {
            ContentProviderResult[] results = getResolver().applyBatch(BrContract.AUTHORITY, operations);
            for (int i = 0, num =results.length; i <num; i++) {
                ApkInfo info = infos.get(i);
                if(results[i].count>0){
                }
            }
        } catch (RemoteException e) {
            if (SourceConstants.DEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        } catch (OperationApplicationException e) {
            if (SourceConstants.DEBUG) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void clearApkNewFlag(int action){
        ContentValues values = new ContentValues();
        values.put("is_new", 0);
        try {
            // Resets the is_new flag to 0 on every row with the given action; an
            // IllegalArgumentException is logged at debug level and ignored.
            getResolver().update(BrContract.Apk.CONTENT_URI, values,
                    "action = ?", new String[]{
                            String.valueOf(action)
                    });
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "unknown uri ");
        }
    }

    @Override
    public boolean isExist(String filepath, int action) {
        // Rejects an empty path; otherwise true when some row has both this action and this path.
        if (TextUtils.isEmpty(filepath)) {
            throw new IllegalArgumentException("filePath empty Arguments  ");
        }
        StringBuffer where = new StringBuffer();
        where.append(" (action = ?)");
        where.append(" AND (path = ?)");
        return isExist(String.valueOf(where), new String[]{ String.valueOf(action), filepath});
    }
}
