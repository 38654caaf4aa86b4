package app.weather.forecast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.util.BitmapLruCache;
import app.util.Clearable;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Retained fragment that holds the bitmap cache and other shared values.
 */
public final class BitmapCacheFragment extends Fragment
{
  public BitmapLruCache<String> bitmapCache;
  public Map<String, Object> valueCache;
  public boolean destroyed = false;
  
  /**
   * Returns the fragment already added under this tag. Otherwise it adds a new one with fresh
   * caches.
   */
  public static BitmapCacheFragment getOrCreate(FragmentActivity activity){
    Fragment fragment = activity.v().e("weathernow:memcache");
    if (fragment != null && (fragment instanceof BitmapCacheFragment)) {
      return (BitmapCacheFragment)fragment;
    }
    BitmapCacheFragment cacheFragment = new BitmapCacheFragment();
    cacheFragment.B1(true);
    cacheFragment.bitmapCache = BitmapLruCache.createForContext(activity);
    cacheFragment.valueCache = new HashMap<String, Object>();
    e.b.c.a.k_2 fragmentTransaction = activity.v().a();
    fragmentTransaction.d(cacheFragment, "weathernow:memcache");
    fragmentTransaction.g();
    return cacheFragment;
  }
  
  /**
   * After v0 the map is gone, so puts are ignored and getValue returns null.
   */
  public void putValue(String key, Object value)
  {
    if (valueCache != null) {
      this.valueCache.put(key, value);
    }
  }
  
  public BitmapLruCache<String> getBitmapCache()
  {
    // The cache is recreated on demand until v0 has run. After that this throws
    // NullPointerException.
    if (bitmapCache == null)
    {
      if (!destroyed)
      {
        bitmapCache = BitmapLruCache.createForContext(s());
      }
      else
      {
        throw new NullPointerException("BitmapCache is null.");
      }
    }
    return bitmapCache;
  }

  public Object getValue(String key)
  {
    if (valueCache != null) {
      return valueCache.get(key);
    }
    return null;
  }
  
  @Override
  public void v0()
  {
    super.v0();
    destroyed = true;
    if (bitmapCache != null) {
      bitmapCache.c();
    }
    if (valueCache != null && valueCache.size() > 0)
    {
      // Values are released before the map is cleared. Closeable values are closed, ignoring
      // errors; otherwise Clearable values are cleared. Closeable takes precedence when a value is
      // both.
      for (Map.Entry<String, Object> entry : valueCache.entrySet()) {
        Object value = entry.getValue();
        if ((value instanceof Closeable)) {
          try
          {
            ((Closeable)value).close();
          }
          catch (IOException localIOException) {
          }
        } else if ((value instanceof Clearable)) {
          ((Clearable)value).clear();
        }
      }
      valueCache.clear();
    }
    bitmapCache = null;
    valueCache = null;
  }
}
