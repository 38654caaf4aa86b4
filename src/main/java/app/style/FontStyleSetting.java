/*
 * One colour override per StyleKey. setValue stores a colour and enables it; disable turns it off
 * but keeps the value. StyleWriter writes only enabled settings.
 */
package app.style;

/**
 * あるテキストの色設定
 */
public final class FontStyleSetting {
    public final StyleKey key;
    public boolean enabled = false;
    public int value;

    public FontStyleSetting(StyleKey key) {
        super();
        this.key = key;
    }

    /**
     * Builds one setting per StyleKey in declaration order, so index i matches the ordinal of the
     * key; all start disabled.
     */
    public static FontStyleSetting[] createAll() {
        StyleKey[] keys = StyleKey.values();
        int length = keys.length;
        FontStyleSetting[] settings = new FontStyleSetting[length];
        for (int i = 0; i < length; i++) {
            settings[i] = new FontStyleSetting(keys[i]);
        }
        return settings;
    }

    public int getValue() {
        return value;
    }

    public StyleKey getKey() {
        return key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The value is kept, so a later check of isEnabled alone decides whether it is written.
     */
    public void disable() {
        enabled = false;
    }

    public void setValue(int newValue) {
        value = newValue;
        enabled = true;
    }

    /**
     * Two settings are equal when they share a key, whatever their value or enabled state.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FontStyleSetting)) {
            return false;
        }
        return key == ((FontStyleSetting) obj).key;
    }
}
