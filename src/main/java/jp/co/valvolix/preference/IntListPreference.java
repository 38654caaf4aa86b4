/*
 * Stores the value as an int while the ListPreference base keeps working with strings.
 * persistString parses on the way in, and getPersistedString and onGetDefaultValue turn ints back
 * into strings. An entry value of "3" is therefore kept as int 3 and read back as "3".
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list preference whose value is stored as an int (its entry values are numbers).
 */
public class IntListPreference extends ListPreference {
    private boolean summaryFromValue;

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntListPreference(Context context) {
        super(context);
    }

    /** Shows the chosen entry as the summary. */
    public void setSummaryFromValue(boolean summaryFromValue) {
        this.summaryFromValue = summaryFromValue;
    }

    @Override
    public CharSequence getSummary() {
        return summaryFromValue && getEntry() != null ? getEntry() : super.getSummary();
    }

    @Override
    protected boolean persistString(String value) {
        // A null value persists nothing and returns false; a non-numeric value throws
        // NumberFormatException.
        return value != null && persistInt(Integer.parseInt(value));
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // Without this check a missing key would read as 0, which cannot be told apart from a
        // stored 0, and the default would never apply.
        if (!getSharedPreferences().contains(getKey())) return defaultReturnValue;
        return Integer.toString(getPersistedInt(0));
    }

    @Override
    protected Object onGetDefaultValue(android.content.res.TypedArray a, int index) {
        return Integer.toString(a.getInt(index, 0));
    }

    @Override
    public void setDefaultValue(Object defaultValue) {
        super.setDefaultValue(defaultValue == null ? null : defaultValue.toString());
    }
}
