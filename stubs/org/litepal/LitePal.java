// Stand-in for LitePal's entry class (org.litepal:core, not served): opens the app's SQLite
// database that org.litepal.crud.DataSupport works on.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    private static SQLiteOpenHelper helper;
    private static Context appContext;

    /** Call in Application.onCreate, before any DataSupport call. */
    public static synchronized void initialize(Context context) {
        if (helper == null || appContext != context.getApplicationContext()) {
            appContext = context.getApplicationContext();
            // The name and version are fixed here, unlike LitePal, which reads them from
            // litepal.xml; tables are made by DataSupport on first use.
            helper = new SQLiteOpenHelper(appContext, "ebook.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return helper.getWritableDatabase();
    }
}
