/*
 * Each call picks its database and table from the URI's first path segment alone: "style" means
 * the style helper and styletable, and any other segment means the appwidget helper and table. The
 * nested classes are only aliases. The segments they append (all, single, interval, details, list)
 * change nothing, since the caller's selection does the choosing. Every write notifies observers
 * on the URI the caller used.
 */
package jp.co.valvolix.weathernow.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.widget.db.AppWidgetDatabaseHelper;
import app.widget.db.StyleDatabaseHelper;

/**
 * The app's own tables behind one provider: the widgets (table appwidget in appwidget-v2.db, the
 * home-screen widgets with positive AppWidgetIds, the notification widgets with negative ones) and
 * the installed styles (table styletable in style-v2.db). The first path segment of a URI names
 * the table; the callers' URI holders below all reach one of the two.
 */
public class DatabaseProvider extends ContentProvider {
    public static final String AUTHORITY = "jp.co.valvolix.weathernow.provider";

    private static final Uri APPWIDGET = Uri.parse("content://" + AUTHORITY + "/appwidget");
    private static final Uri STYLE = Uri.parse("content://" + AUTHORITY + "/style");

    /**
     * AppWidgetTable.ALL_URI, for example, ends in /appwidget/all and reads the same table as
     * AppWidgets.APPWIDGET_URI.
     */
    public static final class AppWidgets {
        public static final Uri APPWIDGET_URI = APPWIDGET;
    }

    public static final class AppWidgetTable {
        public static final Uri CONTENT_URI = APPWIDGET;
        public static final Uri ALL_URI = Uri.withAppendedPath(APPWIDGET, "all");
        public static final Uri SINGLE_URI = Uri.withAppendedPath(APPWIDGET, "single");
    }

    public static final class AppWidget {
        public static final Uri CONTENT_URI = APPWIDGET;
    }

    public static final class Uris {
        public static final Uri APP_WIDGET = APPWIDGET;
        public static final Uri APP_WIDGET_INTERVAL = Uri.withAppendedPath(APPWIDGET, "interval");
    }

    public static final class Notifications {
        public static final Uri CONTENT_URI = APPWIDGET;
    }

    public static final class StyleContract {
        public static final Uri CONTENT_STYLE_URI = STYLE;
        public static final Uri CONTENT_DETAILS_URI = Uri.withAppendedPath(STYLE, "details");
        public static final Uri CONTENT_LIST_URI = Uri.withAppendedPath(STYLE, "list");
    }

    private SQLiteOpenHelper appWidgets;
    private SQLiteOpenHelper styles;

    @Override
    public boolean onCreate() {
        appWidgets = new AppWidgetDatabaseHelper(getContext());
        styles = new StyleDatabaseHelper(getContext());
        return true;
    }

    private boolean isStyle(Uri uri) {
        // Every URI needs a path segment: the bare authority has none, and get(0) throws on it.
        return "style".equals(uri.getPathSegments().get(0));
    }

    private SQLiteDatabase database(Uri uri) {
        // Reads open the writable database too; SQLiteOpenHelper opens or creates the file on this
        // first call, not in onCreate.
        return (isStyle(uri) ? styles : appWidgets).getWritableDatabase();
    }

    private String table(Uri uri) {
        return isStyle(uri) ? "styletable" : "appwidget";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database(uri).query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches its URI and that URI's descendants, so a query on /appwidget sees
        // writes made through /appwidget/interval.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** A row with the key of an existing one replaces it. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_REPLACE, a row that clashes on a unique key is deleted and the new one
        // inserted. A failure returns -1, which gives a null URI. Row 42 comes back as
        // .../appwidget/42, which still routes to the appwidget table.
        long id = database(uri).insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A null selection updates every row of the table.
        int count = database(uri).update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row and returns their count.
        int count = database(uri).delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always a dir type: .../style/list gives
        // vnd.android.cursor.dir/vnd.jp.co.valvolix.weathernow.provider.styletable.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }
}
