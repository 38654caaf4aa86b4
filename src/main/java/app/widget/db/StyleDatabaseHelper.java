/*
 * Opens or creates the style database, at schema version 2, with one row per style definition.
 */
package app.widget.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * スタイルを保持するデータベースヘルパ。
 */
public final class StyleDatabaseHelper extends SQLiteOpenHelper {
    public StyleDatabaseHelper(Context context) {
        // onUpgrade does nothing, so moving to version 2 changes no tables.
        super(context, "style-v2.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final String createTableSql() {
        // DefineId is the key. Each widget kind, and the main view and icon, get a text column,
        // and IF NOT EXISTS lets the statement run again without failing.
        return "CREATE TABLE IF NOT EXISTS styletable (DefineId TEXT PRIMARY KEY, StyleName TEXT NOT NULL, AuthorName TEXT, Version INTEGER, StyleIcon TEXT, PopupWidget TEXT, FrameWidget TEXT, NotifyWidget TEXT, MainView TEXT, Icon TEXT, Downloaded INTEGER)";
    }
}
