package app.shared.core.weather;

import jp.co.valvolix.weathernow.R;

/**
 * The attribute arrays of the widget viewer, as aapt generates them (res/values/attrs.xml).
 */
public final class AttrIds {
    public static final int[] WidgetView = R.styleable.WidgetView;

    private AttrIds() {
    }
}
