/*
 * Supplies weather icon images by index. They come from drawable arrays or, when a custom style is
 * selected and its icon table file exists, from bitmaps decoded from the style's zip archive. The
 * drawable arrays come from a separate icon package when it is installed, and otherwise from this
 * app. Archive bitmaps are looked up in the given LRU cache and otherwise decoded on one
 * background thread, then posted to the main thread only if the ImageView still carries that
 * task's tag. close shuts the executor, releases the table, archive and arrays, and nulls the
 * fields, so tasks that run later return early.
 */
package app.weather.forecast;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import app.settings.AppSettings;
import app.style.IconTable;
import app.style.WidgetStyleStore;
import app.style.ZipStyleArchive;
import app.util.BitmapLruCache;
import app.util.DeviceUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.style.ApplicationStyle;

import org.apache.commons.lang3.RandomStringUtils;

public final class WeatherIconLoader implements Closeable
{
  public static final String TAG = WeatherIconLoader.class.getSimpleName();
  public BitmapLruCache<String> cache;
  /**
   * Maps an icon index to an entry name in the style archive. It is null when the default style is
   * active or opening failed, which sends loadIcon to the resource arrays.
   */
  public IconTable diskCache;
  public ExecutorService executor;
  public TypedArray largeIcons;
  public Handler mainHandler;
  public Resources iconResources;
  public Resources resources;
  public ZipStyleArchive styleReader;
  public TypedArray smallIcons;
  
  public static class IconLoadTask implements Runnable
  {
    public Bitmap bitmap = null;
    public final int iconIndex;
    /**
     * Weak references let the loader and view be collected while the task waits in the queue; a
     * collected loader makes run return at once.
     */
    public final WeakReference<WeatherIconLoader> loaderRef;
    /**
     * Random tag written onto the ImageView. If another task later takes over the same view, the
     * view's tag changes and this task's result is not shown.
     */
    public final String tag = RandomStringUtils.randomAlphanumeric(10);
    public final WeakReference<ImageView> viewRef;
    
    public IconLoadTask(WeatherIconLoader loader, ImageView view, int iconIndex)
    {
      view.setTag(tag);
      loaderRef = new WeakReference<WeatherIconLoader>(loader);
      viewRef = new WeakReference<ImageView>(view);
      this.iconIndex = iconIndex;
    }
    
    public void run()
    {
      WeatherIconLoader loader = loaderRef.get();
      if (loader == null) {
        return;
      }
      // close nulls these fields, so a task still queued after close stops here. Each is read
      // once, since close may run on the main thread while this task runs.
      final IconTable diskCache = WeatherIconLoader.getDiskCache(loader);
      final BitmapLruCache cache = WeatherIconLoader.getBitmapCache(loader);
      final ZipStyleArchive styleReader = WeatherIconLoader.getStyleReader(loader);
      if ((diskCache == null) || (cache == null) || (styleReader == null)) {
        return;
      }
      final String iconName = diskCache.getIcon(iconIndex);
      final String key = WeatherIconLoader.getCacheKey(loader, iconName);
      bitmap = (Bitmap)cache.get(key);
      // On a cache miss the entry is decoded from the archive. A missing entry, a failed decode or
      // an IOException leaves bitmap null, and the posted runnable then shows the empty drawable.
      if (bitmap == null) {
        InputStream stream = null;
        try
        {
          stream = styleReader.openEntry(iconName);
          if (stream != null)
          {
            bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap != null) {
              cache.put(key, bitmap);
            }
          }
        }
        catch (IOException e) {}finally {
          if (stream != null) {
            try
            {
              stream.close();
            }
            catch (IOException e) {}
          }
        }
      }
      final ImageView view = viewRef.get();
      final Handler mainHandler = WeatherIconLoader.getMainHandler(loader);
      if ((view != null) && (tag.equals(view.getTag())) && 
          (mainHandler != null)) {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
          {
            if (bitmap == null) {
              view.setImageResource(R.drawable.empty);
            } else {
              view.setImageBitmap(bitmap);
              // Clearing the field drops the task's hold on the bitmap once the view has it.
              bitmap = null;
            }
          }
        });
      }
    }
  }
  
  public WeatherIconLoader(Context context, BitmapLruCache<String> cache)
  {
    this(context, cache, false);
  }
  
  public WeatherIconLoader(Context context, BitmapLruCache<String> cache, boolean enableSmallSizeWeatherIcon)
  {
    this.cache = cache;
    resources = context.getResources();
    // One thread means archive decodes run one at a time, in submission order.
    executor = Executors.newFixedThreadPool(1);
    mainHandler = new Handler(context.getMainLooper());
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo("jp.co.valvolix.weathernow.largeicon", 0);
      
      Context packageContext = 
          DeviceUtils.createPackageContext(context, "jp.co.valvolix.weathernow.largeicon");
      // The arrays are looked up by name in the icon package, whose resource ids are not known to
      // this app.
      iconResources = packageContext.getResources();
      if (packageInfo.versionCode < 4)
      {
        // older icon packages: large icons from the package, small icons from this app
        largeIcons = iconResources.obtainTypedArray(
                iconResources.getIdentifier("iconLargeImage", "array", "jp.co.valvolix.weathernow.largeicon"));
        smallIcons = context.getResources().obtainTypedArray(R.array.weathericon_small);
      }
      else
      {
        largeIcons = iconResources.obtainTypedArray(
            iconResources.getIdentifier("weathericon_large", "array", "jp.co.valvolix.weathernow.largeicon"));
        smallIcons = iconResources.obtainTypedArray(
            iconResources.getIdentifier("weathericon_small", "array", "jp.co.valvolix.weathernow.largeicon"));
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // Without the icon package, both arrays point to the small icon set, so large requests also
      // get small icons.
      iconResources = context.getResources();
      largeIcons = context.getResources().obtainTypedArray(R.array.weathericon_small);
      smallIcons = context.getResources().obtainTypedArray(R.array.weathericon_small);
    }
    AppSettings settings = AppSettings.getInstance(context);
    
    String styleId = settings.getString(
        enableSmallSizeWeatherIcon ? "style.main.translucent" : "style.main.current", "DefaultStyleId");
    // Archive loading is enabled only for a non-default style whose icon table file exists.
    if (styleId != null && !"DefaultStyleId".equals(styleId))
    {
      File iconTableFile = ApplicationStyle.getWeatherIconFile(context, enableSmallSizeWeatherIcon);
      if (iconTableFile.exists()) {
        try
        {
          diskCache = new IconTable(iconTableFile);
          styleReader = new ZipStyleArchive(WidgetStyleStore.getStyleZipFile(context, styleId));
        }
        catch (IOException e)
        {
          // Whatever was opened before the IOException is released, and both fields end up null,
          // so the loader falls back to the resource arrays.
          if (diskCache != null)
          {
            diskCache.clear();
            diskCache = null;
          }
          if (styleReader != null)
          {
            styleReader.close();
            styleReader = null;
          }
        }
      }
    }
  }
  
  /**
   * These static accessors let IconLoadTask read each loader field once into a local.
   */
  public static IconTable getDiskCache(WeatherIconLoader loader) {
    return loader.diskCache;
  }

  public static BitmapLruCache getBitmapCache(WeatherIconLoader loader) {
    return loader.cache;
  }

  public static String getCacheKey(WeatherIconLoader loader, String key) {
    return loader.toCacheKey(key);
  }

  public static ZipStyleArchive getStyleReader(WeatherIconLoader loader) {
    return loader.styleReader;
  }

  public static Handler getMainHandler(WeatherIconLoader loader) {
    return loader.mainHandler;
  }

  public Drawable getLargeIcon(int iconIndex)
  {
    try
    {
      // A resource id of 0 or any exception here falls back to R.drawable.empty.
      return iconResources.getDrawable(largeIcons.getResourceId(iconIndex, 0));
    }
    catch (Exception e) {
      return resources.getDrawable(R.drawable.empty);
    }
  }
  
  public Drawable getSmallIcon(int iconIndex)
  {
    try
    {
      return smallIcons.getResources().getDrawable(smallIcons.getResourceId(iconIndex, 0));
    }
    catch (Exception e) {
      return resources.getDrawable(R.drawable.empty);
    }
  }
  
  public void loadIcon(ImageView view, int imageIndex, boolean largeSize)
  {
    // Indices outside 0 to 43 show the empty drawable immediately, without touching the table or
    // arrays.
    if ((imageIndex < 0) || (43 < imageIndex))
    {
      view.setImageResource(R.drawable.empty);
      return;
    }
    if (diskCache != null)
    {
      String iconId = diskCache.getIcon(imageIndex);
      // A cache hit is set at once. On a miss, a task sets the view later, and a shut-down
      // executor leaves the view unchanged. An index the table does not name falls through to the
      // arrays.
      if (iconId != null)
      {
        Bitmap bitmap = cache.get(toCacheKey(iconId));
        if (bitmap != null) {
          view.setImageBitmap(bitmap);
        } else if ((executor != null) && (!executor.isShutdown())) {
          executor.execute(new IconLoadTask(this, view, imageIndex));
        }
        return;
      }
    }
    view.setImageDrawable(largeSize ? getLargeIcon(imageIndex) : getSmallIcon(imageIndex));
  }
  
  public void close()
    throws IOException {
    // After a first close the executor is null, so a second close throws.
    if ((executor == null) || (executor.isShutdown()))
    {
      throw new IOException(TAG + " was already closed.");
    }
    executor.shutdown();
    // shutdownNow interrupts a running decode and drops queued tasks; any task that still runs
    // finds the fields nulled below and returns.
    executor.shutdownNow();
    executor = null;
    if (diskCache != null)
    {
      diskCache.clear();
      diskCache = null;
    }
    if (styleReader != null)
    {
      styleReader.close();
      styleReader = null;
    }
    if (largeIcons != null)
    {
      largeIcons.recycle();
      largeIcons = null;
    }
    if (smallIcons != null)
    {
      smallIcons.recycle();
      smallIcons = null;
    }
    resources = null;
    iconResources = null;
    cache = null;
    mainHandler = null;
  }
  
  /**
   * The prefix keeps icon entries apart from any other keys stored in the same bitmap cache.
   */
  public final String toCacheKey(String iconId)
  {
    return "weathericon:" + iconId;
  }
}
