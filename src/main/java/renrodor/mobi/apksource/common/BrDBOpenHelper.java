package renrodor.mobi.apksource.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the catalogue database behind BrDBContentProvider and creates the abr_apk table.
 */
public class BrDBOpenHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "apk_source.db";
    private static final int DATABASE_VERSION = 1;

    public BrDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BrContract.Apk.createTableSql);
    }

    /**
     * Only version 1 exists; createTableSql leaves an existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
