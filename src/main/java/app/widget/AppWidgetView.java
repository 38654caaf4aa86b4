/*
 * Base class for widget renderers. create picks a concrete subclass from the widget's category,
 * size and view type. The constructor prepares everything before calling the subclass's
 * createViews: it picks font colors by category, loads a custom style only when the style file's
 * flags match the category, opens an icon table and, for styles other than the default, a zip
 * archive of icons, then clears cached icons. Subclasses then call saveWeatherIcon to copy icons
 * out of the archive, and use the intent and view helpers here to build RemoteViews.
 */
package app.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import app.style.FontColors;
import app.style.IconTable;
import app.style.StyleKey;
import app.style.StyleXmlReader;
import app.style.WidgetStyleStore;
import app.style.ZipStyleArchive;

import app.widget.controller.CalsatroWidgetController;
import app.widget.controller.CalsatroWidgetView;
import app.widget.controller.CompactWidgetController;
import app.widget.controller.CurrentWidgetView;
import app.widget.controller.DailyWidgetView;
import app.widget.controller.ForecastWidgetView;
import app.widget.controller.HourlyWidgetView;
import app.widget.controller.LargeWidgetController;
import app.widget.controller.WeatherWidgetController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.analysis.WeatherData;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.co.valvolix.weathernow.content.LoopReceiver;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;
import jp.valvolix.weathernow.location.model.LocationData;

import org.apache.commons.io.FileUtils;
import org.threeten.bp.LocalDate;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AppWidgetView {
    
    /**
     * Order matters. Notification widgets are chosen first, whatever their size. Next, every 4x2
     * widget becomes large, whatever its category. Popups are split by content and size. Other
     * categories take CALSATRO or MIXED controllers. Everything else falls back to compact.
     */
    public static final AppWidgetView create(Context context, AppWidgetData widgetData) {
        if (widgetData.category == WidgetType.NOTIFICATION) {
            // Within notifications, MIXED gives the hourly view and every other view type gives
            // the daily one.
            if (widgetData.viewType == WidgetKind.MIXED) {
                return new HourlyWidgetView(context, widgetData);
            } else {
                return new DailyWidgetView(context, widgetData);
            }
        }
        
        if (widgetData.size == AppWidgetSize.APPWIDGET_4x2) {
            return new LargeWidgetController(context, widgetData);
        } else {
            if (widgetData.category == WidgetType.POPUP) {
                if (widgetData.viewType == WidgetKind.CALSATRO) {
                    return new CalsatroWidgetView(context, widgetData);
                }
                
                if (widgetData.size == AppWidgetSize.APPWIDGET_1x1) {
                    return new CurrentWidgetView(context, widgetData);                    
                }
                
                // Popups that are neither CALSATRO nor 1x1 get the forecast view.
                return new ForecastWidgetView(context, widgetData);
            }
            
            if (widgetData.viewType == WidgetKind.CALSATRO) {
                return new CalsatroWidgetController(context, widgetData);
            } else if (widgetData.viewType == WidgetKind.MIXED) {
                return new WeatherWidgetController(context, widgetData);
            }
        }
        
        // Reached by non-popup widgets whose view type is neither CALSATRO nor MIXED.
        return new CompactWidgetController(context, widgetData);
    }
    
    // bit 4: frame, bit 2: popup, bit 8: notification
    public final boolean isStyleFlagSet(int flag) {
        // A zero mask matches nothing. Otherwise the result is true when any set bit names the
        // widget's category; for example, flag 6 matches FRAME and POPUP widgets but not
        // NOTIFICATION. MANAGEMENT and APPLICATION widgets never match, and bits other than 2, 4
        // and 8 are ignored.
        if (flag == 0) {
            return false;
        }
        
        if ((flag & 4) != 0 && widgetData.category == WidgetType.FRAME) {
            return true;
        }
        if ((flag & 2) != 0 && widgetData.category == WidgetType.POPUP) {
            return true;
        }
        if ((flag & 8) != 0 && widgetData.category == WidgetType.NOTIFICATION) {
            return true;
        }
        return false;
    }
    
    public final Context appContext;
    
    public final AppWidgetData widgetData;
    
    public final FontColors colors;
    
    /**
     * Never null once construction finishes: it is either parsed from the style file or a default
     * AppWidgetStyle.
     */
    public AppWidgetStyle style;
    
    public IconTable iconStore;
    
    /**
     * Stays null for the default style id or when the archive cannot be opened. downloadIcon then
     * throws.
     */
    public ZipStyleArchive iconSource;
    
    public RemoteViews views;
    
    public Integer iconIndex;
    
    public AppWidgetView(Context context, AppWidgetData widgetData) {
        this.appContext = context.getApplicationContext();
        this.widgetData = widgetData;
        
        Resources res = context.getResources();
        // Popups get black text with the light blue and red; every other category gets white text
        // with the dark variants. The three entries are in the same order in both cases.
        if (widgetData.category == WidgetType.POPUP) {
            this.colors = new FontColors(new int[]{
                    Color.BLACK,
                    res.getColor(R.color.blue_light),
                    res.getColor(R.color.red_light),
            });
        } else {
            this.colors = new FontColors(new int[]{
                    Color.WHITE,
                    res.getColor(R.color.blue_dark),
                    res.getColor(R.color.red_dark),
            });
        }
        
        File styleFile = AppWidgetStorage.getStyleFile(context, widgetData.appWidgetId);
        if (styleFile.exists()) {
            StyleXmlReader reader = null;
            try {
                reader = new StyleXmlReader(styleFile);
                // The style is parsed only when the file's flags name this widget's category;
                // otherwise the default below applies. Any parse failure is logged and also leaves
                // the default in place.
                if (isStyleFlagSet(reader.parseStyle())) {
                    this.style = (AppWidgetStyle) reader.getStyle().parse();
                }
            } catch (IOException e) {
                Log.w("AppWidgetView", "Error at parse AppWidgetStyle XML file");
            } catch (XmlPullParserException e) {
                Log.w("AppWidgetView", "Error at parse AppWidgetStyle XML file");
            } catch (Exception e) {
                Log.w("AppWidgetView", "Unexpected error at parse AppWidgetStyle XML file");
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ignored) {
                }
            }
        }
        
        if (this.style == null) {
            this.style = new AppWidgetStyle();
        }
        
        try {
            iconStore = new IconTable(context, widgetData.appWidgetId);
        } catch (IOException ex) {
            // If the icon table cannot be read, it falls back to the no-argument IconTable so
            // construction can continue.
            iconStore = new IconTable();
        }

        // load icon data source
        if (!"DefaultStyleId".equals(widgetData.styleId)) {
            // Any failure, not only an I/O error, leaves iconSource null.
            try {
                iconSource = new ZipStyleArchive(WidgetStyleStore.getStyleZipFile(context, widgetData.styleId));
            } catch (Exception ex) {
            }
        }
        
        // downloadIcon skips files that already exist. Clearing the cache on every construction
        // makes icons be copied afresh from the current style's archive.
        deleteIconCache();
        
        // createViews is a subclass method called from this constructor. Fields the subclass sets
        // in its own constructor are not yet assigned when it runs, so it can rely only on the
        // state set above.
        this.views = createViews();
    }
    
    public void deleteIconCache() {
        File iconDir = AppWidgetStorage.getIconDir(this.appContext, this.widgetData.appWidgetId);
        if (iconDir.exists() && iconDir.isDirectory()) {
            try {
                FileUtils.deleteDirectory(iconDir);
            } catch (IOException ignore) {
            }
        }
    }

    public final PendingIntent createCalsatroIntent() {
        Intent intent = new Intent("noxi.weathernow.action.CALSATRO_VIEWER");
        intent.putExtra("locationId", widgetData.locationId);
        
        // The request code is the widget id, so each widget keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces only that widget's extras.
        return PendingIntent.getActivity(appContext, widgetData.appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final PendingIntent createWeatherIntent() {
        Intent intent = new Intent("noxi.weathernow.action.WEATHER_VIEWER");
        intent.putExtra("locationId", widgetData.locationId);
        
        return PendingIntent.getActivity(appContext, widgetData.appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public final PendingIntent createUpdateIntent() {
        // Sent as an explicit broadcast to LoopReceiver, carrying the widget id and a refresh flag
        // set to true.
        Intent intent = new Intent("jp.valvolix.weathernow.action.APPWIDGET_UPDATE");
        intent.setClassName(appContext, LoopReceiver.class.getName());
        intent.putExtra("appWidgetId", widgetData.appWidgetId);
        intent.putExtra("weathernow:refreshData", true);
        
        return PendingIntent.getBroadcast(appContext, widgetData.appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Returns the first element in list order whose date isEqual(time). When none does, it
     * returns an empty WeatherData, not null.
     */
    public final WeatherData findWeatherData(List<WeatherData> list, LocalDate time) {
        for (WeatherData dat : list) {
            if (dat.getDate().isEqual(time)) {
                return dat;
            }
        }
        return new WeatherData();
    }
    
    public final AppWidgetData getWidgetData() {
        return widgetData;
    }
    
    public final AppWidgetStyle getStyle() {
        return style;
    }
    
    public final IconTable getIconStore() {
        return iconStore;
    }
    
    public final FontColors getColors() {
        return colors;
    }
    
    public final Context getContext() {
        return appContext;
    }
    
    /**
     * Copies one icon entry from the style archive into the widget's icon directory, and skips the
     * copy when the file already exists. With no archive it throws FileNotFoundException before
     * touching the disk.
     */
    public void downloadIcon(String file) throws IOException {
        File imageFile = AppWidgetStorage.getIconFile(appContext, widgetData.appWidgetId, file);
        if (imageFile.exists()) {
            return;
        }
        
        // A style whose archive could not be opened has no source to copy from.
        if (iconSource == null) {
            throw new FileNotFoundException("No style archive for " + widgetData.styleId);
        }
        
        // mkdirs creates icon/ and any missing parents, such as the widget directory. Its result
        // is not checked, so a failure only shows up when the output stream is opened.
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        
        InputStream in = null;
        OutputStream out = null;
        try {
            in = iconSource.openEntry(file);
            out = new BufferedOutputStream(new FileOutputStream(imageFile));

            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] buff = new byte[4096];
            for (int size; (size = in.read(buff)) >= 0;) {
                out.write(buff, 0, size);
            }
            out.flush();
        } catch (IOException e) {
            // A partial copy would pass for the whole icon on later calls.
            imageFile.delete();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
    
    public void saveWeatherIcon(Integer code) {
        // Null and negative codes are skipped, as are codes the icon table maps to no file. Copy
        // I/O errors are logged rather than thrown.
        if (code == null || code < 0) {
            return;
        }
        
        final String file = iconStore.getIcon(code);
        if (file == null) {
            return;
        }
        
        try {
            downloadIcon(file);
        } catch (IOException ex) {
            Log.w("AppWidgetView", "Save weather icon error: " + ex.getMessage());
        }
    }
    
    public abstract RemoteViews createDefaultViews();
    
    public abstract RemoteViews createViews();
    
    public abstract RemoteViews buildViews(LocalDate time);    
    
    public final void setClickIntent(RemoteViews rv, int layoutId, Intent intent, PendingIntent pendingIntent) {
        // With no intent, the given PendingIntent is used. Otherwise the intent is wrapped in an
        // activity PendingIntent keyed by the widget id, and pendingIntent is ignored.
        if (intent == null) {
            rv.setOnClickPendingIntent(layoutId, pendingIntent);
        } else {
            rv.setOnClickPendingIntent(layoutId, PendingIntent.getActivity(appContext, widgetData.getAppWidgetId(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
    
    public RemoteViews createLocationViews(int index) {
        int layout = style.isBold() ? R.layout.appwidget_location_bold : R.layout.appwidget_location;
        RemoteViews rv = new RemoteViews(appContext.getPackageName(), layout);
        
        TypedArray dimens = appContext.getResources().obtainTypedArray(R.array.appwidget_dimens_location);
        float density = appContext.getResources().getDisplayMetrics().scaledDensity;
        // The pixel dimension at index is turned back into sp by dividing by scaledDensity,
        // because setTextSize takes sp by default. For example, a 24px entry with scaledDensity
        // 2.0 gives 12. The fallback of 9 pixels applies when the entry is missing.
        float size = dimens.getDimension(index, 9) / density;
        dimens.recycle();

        // .set fonts to location
        rv.setFloat(R.id.location, "setTextSize", size);
        rv.setTextColor(R.id.location, style.resolveColor(StyleKey.LOCATION, colors));
        
        return rv;
    }
    
    public RemoteViews createLoadingViews(int index) {
        // FRAME widgets use the light loading layout; all other categories use the dark one.
        int layout = widgetData.category == WidgetType.FRAME ? R.layout.appwidget_loading_light : R.layout.appwidget_loading_dark;
        RemoteViews loading = new RemoteViews(appContext.getPackageName(), layout);

        // 1x1 widgets show the loading layout without text. Larger sizes get a sized "Loading..."
        // label, scaled as in createLocationViews but with a fallback of 10.
        if (widgetData.size != AppWidgetSize.APPWIDGET_1x1) {
            TypedArray dimens = appContext.getResources().obtainTypedArray(R.array.appwidget_dimens_text);
            float density = appContext.getResources().getDisplayMetrics().scaledDensity;
            float size = dimens.getDimension(index, 10) / density;
            dimens.recycle();

            //  .set fonts to text
            loading.setFloat(R.id.text, "setTextSize", size);
            loading.setTextViewText(R.id.text, "Loading...");
            loading.setTextColor(R.id.text, style.resolveColor(StyleKey.DEFAULT, colors));
        }
        return loading;
    }
    
    public abstract void onUpdate();

    public abstract void onDataChanged();
    
    public final void setLocation(LocationData location) {
        // The constructor does not set location, so it stays null until this method is called.
        this.location = location;
    }
    
    public void setIconIndex(int index) {
        this.iconIndex = index;
    }
    
    public LocationData location;
}
