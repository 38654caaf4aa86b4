/*
 * Declares the calls a screen host accepts: switching by screen type, paging, reloading,
 * refreshing and exposing content. It also holds the ScreenType enum, which maps between
 * constants, ordinal indexes and lower-case names.
 */
package app.weather.forecast;

import java.util.Objects;

public interface ScreenNavigator {
    
    public static enum ScreenType {
        CALSATRO,
        WEATHER,
        NOWCAST,
        RAINFALL,
        RADAR_IMAGE,
        RADAR_CONTROLL,
        TYPHOON,
        ENVIRONMENT,
        CALSATRO_VIEWER,
        WEATHER_VIEWER,
        TYPHOON_IMAGE,
        TYPHOON_INFO,
        TYPHOON_DETAIL,
        SETTINGS;
        
        /**
         * Looks up by declaration position, so fromIndex(0) is CALSATRO and fromIndex(13) is
         * SETTINGS. Reordering or inserting constants changes every stored index, and an
         * out-of-range index throws.
         */
        public static ScreenType fromIndex(int index) {
            for (ScreenType value : values()) {
                if (value.ordinal() == index) {
                    return value;
                }
            }
            throw new IllegalArgumentException("Unknown index: " + index);
        }
        
        /**
         * Matching ignores case, so fromName(type.toString()) returns the same constant. A null
         * name throws NullPointerException, and an unknown name gives null.
         */
        public static ScreenType fromName(String name) {
            Objects.requireNonNull(name, "name is null");
            for (ScreenType value : values()) {
                if (name.equalsIgnoreCase(value.name())) {
                    return value;
                }
            }
            return null;
        }
        
        @Override
        public String toString() {
            // Gives for example "weather_viewer". fromName compares against name(), not this text.
            return name().toLowerCase();
        }
        
    }
    
    public abstract void switchTag(ScreenType type);
    
    public abstract void setPage(int position);
    
    public abstract void reload();
    
    public abstract void refresh();
    
    public Object getContent();
}
