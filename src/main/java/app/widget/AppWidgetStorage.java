/*
 * Locates each widget's files and reads and writes widget rows through the app's content provider.
 * The static helpers build every path under files/appwidget/<appWidgetId>, so deleting that one
 * directory removes the widget's images, icons, separator and style file together. WidgetImageUris
 * wraps those paths in content URIs. A lazily created shared instance holds the application
 * context and runs delete, query and insert calls keyed by AppWidgetId.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.co.valvolix.weathernow.content.DatabaseProvider;

public final class AppWidgetStorage {
    
    public static AppWidgetStorage instance;
    
    /**
     * Synchronized so that concurrent first calls build only one instance. The instance keeps the
     * application context, not the caller's context, so the shared object does not hold an
     * activity.
     */
    public static synchronized AppWidgetStorage getInstance(Context context) {
        if (instance == null) {            
            instance = new AppWidgetStorage(context.getApplicationContext());
        }
        return instance;        
    }
    
    public static File getPortraitFile(Context context, int appWidgetId) {
        return buildPortraitFile(context, appWidgetId);
    }
    
    public static File getLandscapeFile(Context context, int appWidgetId) {
        return buildLandscapeFile(context, appWidgetId);
    }
    
    public static final String getWidgetDir(Context context, int appWidgetId) {
        // For widget 7 this gives <filesDir>/appwidget/7. Every other path in this class starts
        // from this directory.
        return context.getFilesDir() + File.separator + "appwidget" + File.separator + appWidgetId;
    }
    
    public static final File buildLandscapeFile(Context context, int appWidgetId) {
        StringBuilder b = new StringBuilder();
        b.append(getWidgetDir(context, appWidgetId));
        b.append(File.separator);
        b.append("landscape.png");

        return new File(b.toString());
    }

    public static final File buildPortraitFile(Context context, int appWidgetId) {
        StringBuilder b = new StringBuilder();
        b.append(getWidgetDir(context, appWidgetId));
        b.append(File.separator);
        b.append("portrait.png");

        return new File(b.toString());
    }
    
    public static final File getIconDir(Context context, int appWidgetId) {
        StringBuilder b = new StringBuilder();
        b.append(getWidgetDir(context, appWidgetId));
        b.append(File.separator);
        b.append("icon");

        return new File(b.toString());
    }

    /**
     * f is appended unchanged. For example, "sun.png" for widget 7 gives
     * <filesDir>/appwidget/7/icon/sun.png.
     */
    public static final File getIconFile(Context context, int appWidgetId, String f) {
        StringBuilder b = new StringBuilder();
        b.append(getIconDir(context, appWidgetId));
        b.append(File.separator);
        b.append(f);
        
        return new File(b.toString());
    }
    
    public static final File getSeparatorFile(Context context, int appWidgetId) {
        StringBuilder b = new StringBuilder();
        b.append(getWidgetDir(context, appWidgetId));
        b.append(File.separator);
        b.append("separator.png");
        
        return new File(b.toString());
    }
    
    public static final File getStyleFile(Context context, int appWidgetId) {
        StringBuilder b = new StringBuilder();
        b.append(getWidgetDir(context, appWidgetId));
        b.append(File.separator);
        b.append("appwidgetstyle.xml");
        
        return new File(b.toString());
    }

    public static final File getImageFile(Context context, int appWidgetId, Orientation orientation) {
        // Any orientation other than PORTRAIT, including null, maps to the landscape file.
        if (orientation == Orientation.PORTRAIT) {
            return buildPortraitFile(context, appWidgetId);
        } else {
            return buildLandscapeFile(context, appWidgetId);            
        }
    }

    public static final void deleteFiles(Context context, int appWidgetId) {
        // Removes the whole per-widget directory. An IOException is swallowed, so callers cannot
        // tell whether files remain.
        try {
            org.apache.commons.io.FileUtils.deleteDirectory(new File(getWidgetDir(context, appWidgetId)));
        } catch (IOException ignored) {
        }
    }
    
    /**
     * Each URI carries the file paths as intent extras, serialized by Intent.toUri(0) after a
     * fixed content authority prefix. The intent type selects which kind of image is meant.
     */
    public static class WidgetImageUris {
        
        public static final Uri portraitUri(Context context, int appWidgetId) {
            Intent intent = new Intent();
            intent.setType("jp.valvolix.weathernow.image/background");
            
            // Both orientation paths travel in one URI, under the keys portrait and landscape.
            intent.putExtra("portrait", getPortraitFile(context, appWidgetId).getPath());
            intent.putExtra("landscape", getLandscapeFile(context, appWidgetId).getPath());
            
            return Uri.parse("content://image.weathernow.valvolix.jp/" + intent.toUri(0));
        }

        public static final Uri iconUri(Context context, int appWidgetId, String name) {
            Intent intent = new Intent();
            intent.setType("jp.valvolix.weathernow.image/icon");
            
            intent.putExtra("image", getIconFile(context, appWidgetId, name).getPath());
            
            return Uri.parse("content://image.weathernow.valvolix.jp/" + intent.toUri(0));
        }
        
        public static final Uri separatorUri(Context context, int appWidgetId) {
            Intent intent = new Intent();
            intent.setType("jp.valvolix.weathernow.image/separator");
            
            intent.putExtra("image", getSeparatorFile(context, appWidgetId).getPath());
            
            return Uri.parse("content://image.weathernow.valvolix.jp/" + intent.toUri(0));
        }
    }
    
    public Context context;
    
    public AppWidgetStorage(Context context) {
        this.context = context;
    }
    
    public boolean deleteWidget(int appWidgetId) {
        // Returns true when at least one row with this AppWidgetId was deleted; if no row matches,
        // it returns false.
        return context.getContentResolver().delete(DatabaseProvider.AppWidgetTable.CONTENT_URI, "AppWidgetId=?",
                new String[]{Integer.toString(appWidgetId)}) > 0;        
    }

    public List<AppWidgetData> loadAll() {
        Cursor c = null;
        try {
            // Rows with AppWidgetId 0 or below are left out. Each remaining row becomes one
            // AppWidgetData, in the order the provider returns the rows.
            c = context.getContentResolver().query(DatabaseProvider.AppWidgetTable.ALL_URI,
                    null, "AppWidgetId>0", null, null);
            
            // The list is sized from the row count up front. It is empty, not null, when no rows
            // match.
            List<AppWidgetData> result = new ArrayList<AppWidgetData>(c.getCount());
            while (c.moveToNext()) {
                result.add(new AppWidgetData(c));
            }
            return result;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public AppWidgetData load(int appWidgetId) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(DatabaseProvider.AppWidgetTable.SINGLE_URI,
                    null, "AppWidgetId=?", new String[]{Integer.toString(appWidgetId)}, null);
            
            // Null means no row is stored for this id. Otherwise the cursor is handed to
            // AppWidgetData without being moved first.
            if (c.getCount() == 0) {
                return null;
            }
            
            return new AppWidgetData(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean exists(String selection, String[] selectionArgs) {
        Cursor c = null;
        try {
            // The selection and its arguments go straight to the provider's single-row URI. The
            // method returns true when the query returns any row.
            c = context.getContentResolver().query(DatabaseProvider.AppWidgetTable.SINGLE_URI,
                    null, selection, selectionArgs, null);
            return c.getCount() > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    public void save(AppWidgetData data) {
        // Inserts a new row from data.toContentValues(). No existing row for the same id is
        // deleted first.
        context.getContentResolver().insert(DatabaseProvider.AppWidgetTable.CONTENT_URI, data.toContentValues());
    }
}
