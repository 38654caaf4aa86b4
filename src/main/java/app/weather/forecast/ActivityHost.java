package app.weather.forecast;

import app.style.FontColors;
import app.util.BitmapLruCache;

import jp.co.valvolix.weathernow.style.ApplicationStyle;

/**
 * BaseControllerFragment.getActivityHost casts the result of getActivity() to this interface, so that object
 * must implement it.
 */
public interface ActivityHost
{
  BitmapLruCache<String> getBitmapCache();
  
  ApplicationStyle getApplicationStyle();
  
  FontColors getFontColors();
  
  Object getCacheValue(String key);
  
  void putCacheValue(String key, Object value);

  boolean isActive();
  
  void setTitle(CharSequence title);
}
