/*
 * Holds shared names and flags: preference keys, request codes, string keys, the provider
 * authority, and a DEBUG switch that the data-access code checks before logging errors. Most
 * fields are public non-final statics, so any code can reassign them at run time.
 */
package renrodor.mobi.apksource.common;

import renrodor.mobi.apksource.R;

public class SourceConstants {
    public static String FILE_DB_CHANGED = "file.db.changed";
    public static Boolean HAS_GET_EXTERNAL_DIR = false;
    public static Boolean DEBUG = true;
    public static String PKG_NAME = "mobi.renrodor.locker";
    /**
     * Built from PKG_NAME when the class loads, giving
     * "mobi.renrodor.locker.dao.provider.database". Reassigning PKG_NAME later does not change it.
     */
    public static String authorityDatabase = PKG_NAME + ".dao.provider.database";

    public static int INSTALLED_APP = 2000;
    public static int REQUEST_CODE_SETTING = 2001;
    public static String INIT_APP = "init_apps";
    public static String UPDATE_APP = "update_apps";

    public static final String PREFERENCE_NAME = "locker_shared_pref";
    public static final String PREF_KEY_INITED_APPS = "pref_key_inited_apps";


    public static final String GA_DIALOG_APP_LOCK_PERMISSION_REQUEST = "Dialog_App_Lock_Permission_Request";

    /**
     * Each sort option pairs a category string resource with an entry resource for its direction,
     * plus a numeric value from 1 to 4; the two NAME options share one category and the two TIME
     * options share another.
     */
    public static enum SortType {
        NAME_ASC(R.string.sort_name, R.string.a_z, 1),
        NAME_DESC(R.string.sort_name, R.string.z_a, 2),
        TIME_ASC(R.string.sort_date, R.string.asc, 3),
        TIME_DESC(R.string.sort_date, R.string.desc, 4);
        public int categoryRes;
        public int entryRes;
        public int value;

        SortType(int categoryRes, int entryRes, int value) {
            this.categoryRes = categoryRes;
            this.entryRes = entryRes;
            this.value = value;
        }
    }
}
