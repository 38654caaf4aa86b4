package app.weather.forecast;

import app.style.FontColors;
import app.util.BitmapLruCache;

import jp.co.valvolix.weathernow.style.ApplicationStyle;

/**
 * BaseControllerFragment.getActivityHost casts the result of getActivity() to this interface, so that object
 * must implement it.
 */
public abstract interface ActivityHost
{
  public abstract BitmapLruCache<String> getBitmapCache();
  
  public abstract ApplicationStyle getApplicationStyle();
  
  public abstract FontColors getFontColors();
  
  public abstract Object getCacheValue(String key);
  
  public abstract void putCacheValue(String key, Object value);

  public abstract boolean isActive();
  
  public abstract void setTitle(CharSequence title);
}
