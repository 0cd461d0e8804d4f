/*
 * Shared keys, request codes and flags. Most are non-final statics, so any code can reassign them
 * at runtime, and the two flags are boxed Booleans.
 */
package mobi.renrodor.locker.common;

public class Constants {
    public static String FILE_DB_CHANGED = "file.db.changed";
    public static Boolean HAS_GET_EXTERNAL_DIR=false;
    public static Boolean DEBUG = true;
    public static String authorityDatabase = "mobi.renrodor.locker.dao.provider.database";
    public static int INSTALLED_APP = 2000;
    public static int REQUEST_CODE_SETTING = 2001;
    public static String INIT_APP = "init_apps";
    public static String UPDATE_APP = "update_apps";

    public static final String GA_DIALOG_APP_LOCK_PERMISSION_REQUEST="Dialog_App_Lock_Permission_Request";

    /**
     * Intent extra key that PreviewActivity reads to get the theme index.
     */
    public static String THEME_POSITION="theme_position";

   
}
