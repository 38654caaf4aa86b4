/*
 * Lets a host activity share its icon cache and be refreshed.
 */
package app.style.cloud;

import app.util.BitmapLruCache;

public interface IconSourceProvider extends StyleRefreshable {
    BitmapLruCache<String> getIconSource();
}
