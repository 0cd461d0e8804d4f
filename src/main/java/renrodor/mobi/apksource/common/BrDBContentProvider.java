/*
 * Serves the apk table from a SQLite database opened through BrDBOpenHelper. sUriMatcher maps each
 * incoming URI to an integer code, and matcherResultMap maps that code to a UriMatcherResult. That
 * result holds the table name, the MIME type and, for single-row URIs, the key column. Only the
 * apk collection URI and apk/<number> are registered, so any other URI makes query, insert,
 * update, delete and getType throw IllegalArgumentException. Queries register for change
 * notification, and insert, delete and update notify observers afterwards.
 */
package renrodor.mobi.apksource.common;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BrDBContentProvider extends ContentProvider {
    private static final String TAG = BrDBContentProvider.class.getSimpleName();

    /**
     * These codes are what sUriMatcher returns and what keys matcherResultMap.
     */
    private static final int ABR_APK = 1; // urip0
    private static final int ABR_APK_ID = 2; // urip0 + urip1

    private static final int ABR_FILE = 3; // urip0
    private static final int ABR_FILE_ID = 4; // urip0 + urip1

    private static final int ABR_PERSONAL = 5; // urip0
    private static final int ABR_PERSONAL_ID = 6; // urip0 + urip1

    private static final int ABR_AD = 7; // urip0
    private static final int ABR_AD_ID = 8; // urip0 +urip1

    private static final int ABR_NOTIFICATION = 9; // urip0
    private static final int ABR_NOTIFICATION_ID = 10; // urip0 +urip1

    private static final String UNKNOWN_URI = "Unknown URI ";

    private BrDBOpenHelper mOpenHelper;

    private static HashMap<String, String> sApkProjectionMap;
    private static UriMatcher sUriMatcher;
    private static Map<Integer, UriMatcherResult> matcherResultMap;

    static {
        // NO_MATCH (-1) is returned for unregistered URIs and has no entry in matcherResultMap.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI(BrContract.AUTHORITY, BrContract.Apk.URL_PATH0, ABR_APK);
        // "#" matches one numeric segment, so apk/12 maps to ABR_APK_ID while apk/abc matches
        // nothing.
        sUriMatcher.addURI(BrContract.AUTHORITY, BrContract.Apk.URL_PATH0 + "/#", ABR_APK_ID);

        matcherResultMap = new HashMap<Integer, BrDBContentProvider.UriMatcherResult>();
        matcherResultMap.put(ABR_APK, new UriMatcherResult(ABR_APK, BrContract.Apk.TABLE_NAME,
                BrContract.Apk.CONTENT_TYPE));
        matcherResultMap.put(ABR_APK_ID, new UriMatcherResult(ABR_APK_ID, BrContract.Apk.TABLE_NAME,
                BrContract.Apk.CONTENT_ITEM_TYPE, BrContract.Apk.COL_ID));
    }

    /**
     * Returns null for an unregistered URI, and each caller turns that into
     * IllegalArgumentException.
     */
    private UriMatcherResult getUriMatchResult(Uri uri) {
        int code = sUriMatcher.match(uri);

        if (matcherResultMap.containsKey(code)) {
            return matcherResultMap.get(code);
        }

        return null;
    }

    @Override
    public String getType(Uri uri) {
        UriMatcherResult resultItem = getUriMatchResult(uri);

        if (resultItem != null) {
            return resultItem.type;
        } else {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new BrDBOpenHelper(getContext());
        return true;
    }

    /**
     * Runs every operation inside one transaction, so the batch commits as a whole. An exception
     * from any operation skips setTransactionSuccessful, and endTransaction then rolls back the
     * earlier operations. Each operation receives the results so far, so it can refer back to
     * earlier inserts.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } catch (OperationApplicationException e) {
            throw e;
        } finally {
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                // Ignore exception on transaction termination.
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        UriMatcherResult resultItem = getUriMatchResult(uri);

        if (resultItem == null) {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables(resultItem.tableName);

        if (resultItem.isItemType) {
            qb.appendWhere(resultItem.itemKey + "='" + uri.getPathSegments().get(1) + "'");
        }

        // Moves any "group by" written inside selection into the separate GROUP BY argument.
        String[] whereAndgroupBy = getWhereAndgroupBy(selection);

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Cursor c = qb.query(db, projection, whereAndgroupBy[0], selectionArgs, whereAndgroupBy[1],
                null, sortOrder);

        if (c != null) {
            // Lets observers of the returned cursor be told when data under this URI changes.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    // in selection, split selection and groupBy if exist
    private String[] getWhereAndgroupBy(String selection) {
        // group by 子句请附带于 'selection' 之后。
        // 例如：new
        // String[]{"AccountId=1 group by time","1","1"}]；
        if (!TextUtils.isEmpty(selection)) {
            StringBuffer where = new StringBuffer();
            StringBuffer groupBy = new StringBuffer();
            // Splits on single spaces and matches case-insensitively. "AccountId=1 group by time"
            // gives the tokens AccountId=1, group, by and time, and finds "group" at index 1.
            String[] ss = selection.split(" ");
            int len = ss.length;
            // 寻找'group by' 的位置，暂不考虑存在多条group 的情况。
            int index = -1;
            // Stops one token short of the end so that ss[i + 1] stays in range.
            for (int i = 0; i < len - 1; i++) {
                if (ss[i].equalsIgnoreCase("group") && ss[i + 1].equalsIgnoreCase("by")) {
                    index = i;
                    break;
                }
            }
            // Without "group by", the selection passes through unchanged and there is no GROUP BY.
            if (index == -1) {
                return new String[]{selection, null};
            }
            // In the example, the where part becomes " AccountId=1 " and the group part, taken
            // from index + 2 onward, becomes " time ".
            for (int i = 0; i < index; i++) {
                where.append(" ");
                where.append(ss[i]);
            }
            where.append(" ");
            for (int i = index + 2; i < len; i++) {
                groupBy.append(" ");
                groupBy.append(ss[i]);
            }
            groupBy.append(" ");
            // With no condition before "group by" the where part is null.
            return new String[]{index == 0 ? null : String.valueOf(where), String.valueOf(groupBy)};
        }
        return new String[]{selection, null};
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Copies the caller's values so the insert leaves their ContentValues untouched. A null
        // argument becomes an empty set.
        ContentValues values = null;

        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        Uri resultUri = null;

        UriMatcherResult resultItem = getUriMatchResult(uri);

        if (resultItem == null) {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }

        String tableName = resultItem.tableName;

        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            long rowId = db.insert(tableName, null, values);

            // If the insert succeeded, the row ID exists.
            if (rowId > 0) {
                // A new row 7 gives .../apk/7, and observers are notified on that single-row URI.
                resultUri = ContentUris.withAppendedId(uri, rowId);
                getContext().getContentResolver().notifyChange(resultUri, null);
            }
        } catch (Exception e) {
            // Any failure, including one from notifyChange, is rethrown as SQLException with only
            // the URI in its message.
            throw new SQLException("Failed to insert row into " + uri);
        }

        // Null when db.insert returned -1 without throwing.
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Opens a transaction on the same database object that insert gets from the helper, so all
        // rows commit together. An exception from any insert skips setTransactionSuccessful, and
        // the finally block rolls back the rows already added.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int numValues = values.length;
            for (int i = 0; i < numValues; i++) {
                insert(uri, values[i]);
            }
            db.setTransactionSuccessful();
            // Counts every value passed in, including any for which insert returned null.
            return numValues;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        UriMatcherResult resultItem = getUriMatchResult(uri);

        if (resultItem == null) {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }

        String finalWhere = where;

        if (resultItem.isItemType) {
            // Same single-row restriction as in query. The caller's where goes in parentheses
            // after AND, as in "_id='5' AND (size>0)", so an OR inside it cannot widen the id
            // filter.
            String itemWhere = resultItem.itemKey + "='" + uri.getPathSegments().get(1) + "'";

            finalWhere = TextUtils.isEmpty(where) ? itemWhere : itemWhere + " AND (" + where + ")";
        }
        int count = db.delete(resultItem.tableName, finalWhere, whereArgs);
        // Observers of the URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        UriMatcherResult resultItem = getUriMatchResult(uri);

        if (resultItem == null) {
            throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }

        String finalWhere = where;
        if (resultItem.isItemType) {
            String itemWhere = resultItem.itemKey + "='" + uri.getPathSegments().get(1) + "'";

            finalWhere = TextUtils.isEmpty(where) ? itemWhere : itemWhere + " AND (" + where + ")";
        }

        count = db.update(resultItem.tableName, values, finalWhere, whereArgs);

        // Notifies on the URI as passed, whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Describes one registered URI: the table it reaches, the MIME type that getType reports, and
     * whether its second path segment is a row key.
     */
    static class UriMatcherResult {
        int index;
        // table name
        String tableName;
        // if item is Item type like getType
        boolean isItemType = false;
        // if item is Item type you need item key
        String itemKey;
        // MIME type returned by getType
        String type;

        /**
         * Collection form. There is no key, so query, update and delete add no id restriction.
         */
        public UriMatcherResult(int index, String tableName, String type) {
            this.index = index;
            this.tableName = tableName;
            this.type = type;
            this.isItemType = false;
            this.itemKey = "";
        }

        /**
         * Single-row form. itemKey names the column that is compared with the URI's second path
         * segment.
         */
        public UriMatcherResult(int index, String tableName, String type, String itemKey) {
            this.index = index;
            this.tableName = tableName;
            this.type = type;
            this.isItemType = true;
            this.itemKey = itemKey;
        }

    }
}
