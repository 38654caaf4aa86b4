/*
 * Adds nothing to the platform EditTextPreference; its two constructors serve XML inflation and
 * building in code.
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextPreference extends android.preference.EditTextPreference {
    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreference(Context context) {
        super(context);
    }
}
