/*
 * Behaves as CheckBoxPreference; its only constructor takes attrs, so it is made by inflating
 * preference XML.
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A check box preference whose row also leads on to its settings.
 */
public class CheckBoxAndSettingPreference extends CheckBoxPreference {
    public CheckBoxAndSettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
