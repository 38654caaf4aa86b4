/*
 * Keeps one bitmap LRU cache and one key-value map alive across activity recreation inside a
 * retained fragment with no UI, found or added under a fixed tag. Callers obtain it through
 * getOrCreate and then read and store values. On destroy it empties the bitmap cache, closes or
 * clears stored values that support it, and drops both containers. After that, puts are ignored
 * and getValue returns null.
 */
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
  /**
   * Set in onDestroy; it tells getBitmapCache to throw instead of rebuilding the cache.
   */
  public boolean destroyed = false;
  
  public static BitmapCacheFragment getOrCreate(FragmentActivity activity){
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("weathernow:memcache");
    // A fragment of another type under the same tag is ignored, and a new cache fragment is added
    // under that tag.
    if (fragment != null && (fragment instanceof BitmapCacheFragment)) {
      return (BitmapCacheFragment)fragment;
    }
    BitmapCacheFragment cacheFragment = new BitmapCacheFragment();
    cacheFragment.setRetainInstance(true);
    // Both containers are filled before the transaction is committed, so the returned fragment is
    // usable at once, even before the add has run.
    cacheFragment.bitmapCache = BitmapLruCache.createForContext(activity);
    cacheFragment.valueCache = new HashMap<String, Object>();
    android.support.v4.app.FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
    fragmentTransaction.add(cacheFragment, "weathernow:memcache");
    fragmentTransaction.commit();
    return cacheFragment;
  }
  
  /**
   * After onDestroy the map is gone, so puts are ignored and getValue returns null.
   */
  public void putValue(String key, Object value)
  {
    if (valueCache != null) {
      this.valueCache.put(key, value);
    }
  }
  
  public BitmapLruCache<String> getBitmapCache()
  {
    // The cache is recreated on demand until onDestroy has run. After that this throws
    // NullPointerException.
    if (bitmapCache == null)
    {
      if (!destroyed)
      {
        bitmapCache = BitmapLruCache.createForContext(getActivity());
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
  public void onDestroy()
  {
    super.onDestroy();
    destroyed = true;
    if (bitmapCache != null) {
      bitmapCache.evictAll();
    }
    if (valueCache != null && valueCache.size() > 0)
    {
      // Closeable values are closed with IOException ignored, Clearable ones are cleared, and any
      // other value is simply dropped with the map.
      for (Map.Entry<String, Object> entry : valueCache.entrySet()) {
        Object value = entry.getValue();
        if ((value instanceof Closeable)) {
          try
          {
            ((Closeable)value).close();
          }
          catch (IOException e) {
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
