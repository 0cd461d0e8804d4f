/*
 * Maps ApkInfo objects to and from the apk table's columns: buildContentValues produces the values
 * for an insert, readApkInfoFromCursor rebuilds an object from the current cursor row, and
 * getApkOrderby supplies the sort clause the queries use. Both mapping methods use the same string
 * keys, so a column renamed in one must be renamed in the other.
 */
package renrodor.mobi.apksource.common;

import android.content.ContentValues;
import android.database.Cursor;

public class ContractUtil {
    /**
     * The _id column is left out so the provider assigns it. Boolean flags are stored as 1 or 0,
     * and a null flag is written as 0.
     */
    public static ContentValues buildContentValues(ApkInfo info) {
        ContentValues values = new ContentValues();
        values.put("file_name", info.getFileName());
        values.put("size", info.getSize());
        values.put("path", info.getPath());
        values.put("last_modified", info.getLastModified());
        values.put("package_name", info.getPackageName());
        values.put("app_name", info.getAppName());
        values.put("version_code", info.getVersionCode());
        values.put("version_name", info.getVersionName());
        values.put("installed_time", info.getInstalledTime());
        values.put("is_system_app", info.getIsSystemApp() != null && info.getIsSystemApp() ? 1 : 0);
        values.put("md5", info.getMd5());
        values.put("action", info.getAction());
        values.put("file_uri", info.getFileUri());
        values.put("is_locked", info.getIsLocked() != null && info.getIsLocked() ? 1 : 0);
        values.put("is_new", info.getIsNew() != null && info.getIsNew() ? 1 : 0);

        return values;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must move the cursor first and
     * query a projection that contains every column named here. A flag column reads as true only
     * when it holds exactly 1.
     */
    public static ApkInfo readApkInfoFromCursor( Cursor cursor ) {
        ApkInfo info = new ApkInfo();
        info.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        info.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        info.setSize(cursor.getLong(cursor.getColumnIndex("size")));
        info.setPath(cursor.getString(cursor.getColumnIndex("path")));
        info.setLastModified(cursor.getLong(cursor.getColumnIndex("last_modified")));
        info.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        info.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        info.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        info.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
        info.setInstalledTime(cursor.getLong(cursor.getColumnIndex("installed_time")));
        info.setIsSystemApp(cursor.getInt(cursor.getColumnIndex("is_system_app")) == 1);
        info.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        info.setFileUri(cursor.getString(cursor.getColumnIndex("file_uri")));
        info.setAction(cursor.getInt(cursor.getColumnIndex("action")));
        info.setIsNew(cursor.getInt(cursor.getColumnIndex("is_new")) == 1);
        info.setIsLock(cursor.getInt(cursor.getColumnIndex("is_locked")) == 1);
        return info;
    }

    /**
     * Sorting by descending _id puts rows with larger ids first.
     */
    public static String getApkOrderby() {
        return " _id DESC ";
    }
}
