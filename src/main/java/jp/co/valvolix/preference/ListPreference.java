/*
 * Adds nothing to the platform ListPreference; IntListPreference builds on it, and both
 * constructors only pass their arguments through.
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference {
    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListPreference(Context context) {
        super(context);
    }
}
