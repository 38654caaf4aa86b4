package app.resources;

import jp.co.valvolix.weathernow.R;

/**
 * The attribute arrays of SelectableIntPreference, as aapt generates them (res/values/attrs.xml).
 */
public final class Styleable {
    public static final int[] SelectableIntPreference = R.styleable.SelectableIntPreference;
    public static final int SelectableIntPreference_jumpValue = R.styleable.SelectableIntPreference_jumpValue;
    public static final int SelectableIntPreference_max = R.styleable.SelectableIntPreference_max;
    public static final int SelectableIntPreference_maxSummary = R.styleable.SelectableIntPreference_maxSummary;
    public static final int SelectableIntPreference_min = R.styleable.SelectableIntPreference_min;
    public static final int SelectableIntPreference_minSummary = R.styleable.SelectableIntPreference_minSummary;
    public static final int[] Preference = R.styleable.Preference;
    public static final int Preference_summary = R.styleable.Preference_android_summary;

    private Styleable() {
    }
}
