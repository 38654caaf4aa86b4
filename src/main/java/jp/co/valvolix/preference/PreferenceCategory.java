/*
 * Adds nothing to the platform PreferenceCategory; its two constructors serve XML inflation and
 * building in code.
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends android.preference.PreferenceCategory {
    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategory(Context context) {
        super(context);
    }
}
