/*
 * Reads and writes style records through the style content provider, turning cursor rows into
 * StyleData and StyleData into provider rows. getInstance hands out one shared instance bound to
 * the application context. The queries share one pattern: run the query, read rows with readStyle
 * (which depends on the order in columns), close the cursor in finally, and on any exception
 * return an empty result, null or a fallback name instead of throwing. Writes go straight to the
 * resolver, and insertAll reuses one provider client for a batch.
 */
package app.style;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import jp.co.valvolix.weathernow.content.DatabaseProvider;
import jp.co.valvolix.weathernow.style.StyleData;

public final class DatabaseStyleRepository {
    public static DatabaseStyleRepository instance;

    public final Context context;

    /**
     * Projection for every full-row query. readStyle reads by position, so index 0 must stay
     * DefineId and index 10 must stay Downloaded, and any reorder here must be mirrored there.
     */
    public static final String[] columns = new String[] {
            "DefineId",
            "StyleName",
            "AuthorName",
            "Version",
            "StyleIcon",
            "PopupWidget",
            "FrameWidget",
            "NotifyWidget",
            "MainView",
            "Icon",
            "Downloaded"
    };

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls return that
     * instance whatever context they pass. Only the application context is stored, so the
     * singleton holds no Activity.
     */
    public static synchronized DatabaseStyleRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseStyleRepository(context.getApplicationContext());
        }

        return instance;
    }

    public DatabaseStyleRepository(Context applicationContext) {
        this.context = applicationContext;
    }

    public void deleteStyle(String defineId) {
        context.getContentResolver()
               .delete(DatabaseProvider.StyleContract.CONTENT_STYLE_URI, "DefineId=?",
                       new String[]{defineId});
    }

    public void deleteAll() {
        context.getContentResolver().delete(DatabaseProvider.StyleContract.CONTENT_STYLE_URI, null, null);
    }

    /**
     * スタイル名からDefineIdを取得する
     * @param styleName スタイル名
     * @param author 作者名
     * @return DefineId
     */
    public String findDefineId(String styleName, String author) {
        String selection;
        String[] selArg;

        // A null author is matched with IS NULL and only the name is bound, since = never matches
        // NULL in SQL.
        if (author == null) {
            selection = "StyleName=? AND AuthorName IS NULL";
            selArg = new String[] {styleName};
        } else {
            selection = "StyleName=? AND AuthorName=?";
            selArg = new String[] {styleName, author};
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DatabaseProvider.StyleContract.CONTENT_DETAILS_URI,
                                                        new String[]{"DefineId"},
                                                        selection,
                                                        selArg,
                                                        null);
            // Only the first match is used; no row, or any exception during the query, gives null.
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * ダウンロード済みのスタイルを取得する
     * @return ダウンロード済みのスタイル
     */
    public Map<String, StyleData> loadDownloaded() {
        // BooleanUtils.toInteger(true) is 1, so the filter reads Downloaded=1.
        String where = "Downloaded=" + BooleanUtils.toInteger(true);

        Map<String, StyleData> styles = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DatabaseProvider.StyleContract.CONTENT_LIST_URI,
                                                        columns,
                                                        where,
                                                        null,
                                                        null);

            int count = cursor.getCount();
            if (count > 0) {
                // Initial capacity is 15 for fewer than 10 rows and otherwise 1.5 times the count;
                // 20 rows give 30, which keeps HashMap under its 0.75 load factor with no resize.
                int size = (count < 10) ? 15 : (int) (count * 1.5);
                styles = new HashMap<String, StyleData>(size);

                // A fresh cursor sits before the first row, so moveToNext visits every row
                // starting with the first.
                while (cursor.moveToNext()) {
                    StyleData style = readStyle(cursor);
                    // Rows are keyed by DefineId, so when two rows share an id the later one
                    // replaces the earlier.
                    styles.put(style.defineId, style);
                }
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Never returns null: no rows or a failed query give an empty map.
        return (styles == null) ? new HashMap<String, StyleData>() : styles;
    }

    /**
     * 条件を指定してスタイルを取得する
     * @param selection WHERE句に設定する条件
     * @param selectionArgs 条件の引数
     * @param order ソート順
     * @return マッチしたすべてのスタイル
     */
    public ArrayList<StyleData> queryStyles(String selection, String[] selectionArgs, String order) {
        ArrayList<StyleData> styles = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DatabaseProvider.StyleContract.CONTENT_LIST_URI,
                                                        columns,
                                                        selection,
                                                        selectionArgs,
                                                        order);

            if (cursor.getCount() > 0) {
                styles = new ArrayList<StyleData>(cursor.getCount());
                while (cursor.moveToNext()) {
                    styles.add(readStyle(cursor));
                }
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Rows keep the caller's sort order; no rows or a failed query give an empty list, not
        // null.
        return (styles == null) ? new ArrayList<StyleData>() : styles;
    }

    /**
     * Returns the full record from the details URI for the first row with this DefineId, or null
     * when there is no such row or the query fails.
     */
    public StyleData findByDefineId(String defineId) {
        String selection = "DefineId=?";

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(DatabaseProvider.StyleContract.CONTENT_DETAILS_URI,
                                                         columns,
                                                         selection, new String[]{defineId},
                                                         null);
            if (cursor.moveToFirst()) {
                return readStyle(cursor);
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * DefineIdからスタイル名を取得する
     * @param defineId DefineId
     * @return スタイル名
     */
    public String getStyleName(String defineId) {
        Cursor cursor = null;
        String name = null;

        try {
            cursor = context.getContentResolver().query(DatabaseProvider.StyleContract.CONTENT_DETAILS_URI,
                                                        new String[]{"StyleName"},
                                                        "DefineId=?", new String[]{defineId},
                                                        null);
            // The fixed default style name is returned both when no row matches and when the query
            // throws.
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            } else {
                name = "標準スタイル";
            }
        } catch (Exception e) {
            name = "標準スタイル";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return name;
    }

    /**
     * 複数のスタイルを挿入する
     * @param collection 挿入するスタイル
     */
    public void insertAll(Collection<? extends StyleData> collection) {
        ContentProviderClient client = null;

        // One client serves the whole batch and is released in finally. The first failing insert
        // ends the loop and its error is swallowed, so rows inserted before it stay and the rest
        // are skipped.
        client = context.getContentResolver().acquireContentProviderClient(DatabaseProvider.StyleContract.CONTENT_STYLE_URI);

        try {
            for (StyleData style : collection) {
                client.insert(DatabaseProvider.StyleContract.CONTENT_STYLE_URI, style.toContentValues());
            }
        } catch (Exception ignore) {
        } finally {
            client.release();
        }
    }

    /**
     * スタイルをデータベースへ挿入する
     * @param style 挿入するスタイル
     */
    public void insert(StyleData style) {
        context.getContentResolver().insert(DatabaseProvider.StyleContract.CONTENT_STYLE_URI, style.toContentValues());
    }

    /**
     * Maps the cursor's current row to a StyleData by column position; the cursor must already be
     * on a row. Nullable columns are read only when non-null, so otherwise those fields keep
     * StyleData's defaults.
     */
    public final StyleData readStyle(Cursor cursor) {
        StyleData style = new StyleData();
        style.defineId = cursor.getString(0);
        style.styleName =  cursor.getString(1);

        if (!cursor.isNull(2)) {
            style.authorName = cursor.getString(2);
        }

        style.version = cursor.getInt(3);

        if (!cursor.isNull(4)) {
            style.styleIcon = cursor.getString(4);
        }

        if (!cursor.isNull(5)) {
            style.popupWidget = cursor.getString(5);
        }

        if (!cursor.isNull(6)) {
            style.frameWidget = cursor.getString(6);
        }

        if (!cursor.isNull(7)) {
            style.notifyWidget = cursor.getString(7);
        }

        if (!cursor.isNull(8)) {
            style.mainView = cursor.getString(8);
        }

        if (!cursor.isNull(9)) {
            style.icon = cursor.getString(9);
        }

        // Downloaded is stored as an integer, and toBoolean treats 0 as false and any other value
        // as true.
        style.downloaded = BooleanUtils.toBoolean(cursor.getInt(10));

        return style;
    }
}
