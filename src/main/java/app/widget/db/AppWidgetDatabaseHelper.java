/*
 * Opens or creates the app widget database, at schema version 4, with one row per widget id
 * holding its location, style id, timing, layout settings and extra data.
 */
package app.widget.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * AppWidgetIdを保持するデータベースヘルパ。
 */
public final class AppWidgetDatabaseHelper extends SQLiteOpenHelper {
    public AppWidgetDatabaseHelper(Context context) {
        // onUpgrade leaves the tables untouched, so a device with an older version keeps its
        // existing table layout.
        super(context, "appwidget-v2.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The statement has no IF NOT EXISTS, since onCreate runs only for a new database. AppWidgetId
     * is the primary key, so each widget has at most one row.
     */
    public final String createTableSql() {
        return "CREATE TABLE appwidget (AppWidgetId INTEGER PRIMARY KEY, LocationId INTEGER NOT NULL, StyleId TEXT NOT NULL, UpdateTime TEXT NOT NULL DEFAULT \"2012-01-01 00:00:00\", Category INTEGER NOT NULL DEFAULT 0, Size INTEGER NOT NULL DEFAULT 0, ViewType INTEGER NOT NULL DEFAULT 0, Interval INTEGER NOT NULL DEFAULT 1, Time INTEGER NOT NULL DEFAULT -1, CalsatroContent0 TEXT DEFAULT NULL, CalsatroContent1 TEXT DEFAULT NULL, LastUpdate INTEGER NOT NULL DEFAULT 0, Extra BLOB DEFAULT NULL )";
    }
}
