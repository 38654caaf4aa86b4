/*
 * Abstract, so it is never made directly; subclasses get the platform DialogPreference's behaviour
 * unchanged, since these two constructors only pass their arguments up.
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A preference that opens a dialog: the platform's DialogPreference does the work.
 */
public abstract class DialogPreference extends android.preference.DialogPreference {
    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
