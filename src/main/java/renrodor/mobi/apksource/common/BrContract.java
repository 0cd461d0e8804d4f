/*
 * Defines the schema and URIs of the apk table that the content provider serves: the authority,
 * column names, table name, content URI, MIME types and CREATE TABLE statement.
 */
package renrodor.mobi.apksource.common;

import android.net.Uri;

public final class BrContract {

    /**
     * This field is not final, but Apk.CONTENT_URI and the provider's UriMatcher read it when
     * their classes initialize, so changing it later does not affect them.
     */
    public static String AUTHORITY = SourceConstants.authorityDatabase;
    // This class cannot be instantiated
    private BrContract() {

    }

    private interface ApkColumns extends BaseColumns {

        String COL_FILE_NAME = "file_name";

        String COL_SIZE = "size";

        String COL_PATH = "path";

        String COL_LAST_MODIFED = "last_modified";

        String COL_PACKAGE_NAME = "package_name";

        String COL_APP_NAME = "app_name";

        String COL_VERSION_CODE = "version_code";

        String COL_VERSION_NAME = "version_name";

        String COL_INSTALL_TIME = "installed_time";

        String COL_IS_SYSTEM_APP = "is_system_app";

        String COL_MD5 = "md5";

        String COL_FILE_URI="file_uri";

        String COL_ACTION = "action";

        String COL_IS_LOCKED = "is_locked";

        String COL_IS_NEW = "is_new";

    }

    public interface BaseColumns {

        /**
         * Named "_id", the row key column that Android cursor adapters expect.
         */
        String COL_ID = "_id";
    }


    public static final class Apk implements ApkColumns {
        public static final String TABLE_NAME = "abr_apk";

        public static final String URL_PATH0 = "apk";
        private Apk() {
        }

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/" + URL_PATH0);
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
                + SourceConstants.PKG_NAME + "." + URL_PATH0;
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
                + SourceConstants.PKG_NAME + "." + URL_PATH0;

        /**
         * Lists every column in the same order that createTableSql declares them.
         */
        public static String[] columns = {COL_ID, COL_FILE_NAME, COL_SIZE,
                COL_PATH, COL_LAST_MODIFED, COL_PACKAGE_NAME, COL_APP_NAME,COL_VERSION_CODE, COL_VERSION_NAME,
                COL_INSTALL_TIME,COL_IS_SYSTEM_APP, COL_MD5, COL_FILE_URI,COL_ACTION, COL_IS_LOCKED, COL_IS_NEW};

        /**
         * The column names are written out here instead of taken from the COL_ constants, so
         * renaming a constant needs the same change in this string. IF NOT EXISTS lets it run
         * against a database that already has the table.
         */
        public static final String createTableSql = "CREATE TABLE IF NOT EXISTS abr_apk (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",file_name TEXT,size INTEGER,path TEXT,last_modified INTEGER,package_name TEXT,app_name TEXT" +
                ",version_code INTEGER,version_name TEXT,installed_time INTEGER,is_system_app INTEGER,md5 TEXT,file_uri TEXT,action INTEGER,is_locked INTEGER,is_new INTEGER);";

        /**
         * Newest rows first, since AUTOINCREMENT ids only grow.
         */
        public static final String DEFAULT_SORT_ORDER = " _id DESC";
    }


}
