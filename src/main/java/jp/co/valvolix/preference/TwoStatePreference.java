/*
 * A boolean preference toggled by clicks, which persists its state, notifies dependent preferences
 * and shows separate on and off summaries. onClick offers the new state to the change listener,
 * and setChecked applies it. updateSummaryView picks the text for the current state and hides the
 * summary view when there is none. When the preference is not persistent, the state travels in a
 * SavedState parcel across recreation.
 */
package jp.co.valvolix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public abstract class TwoStatePreference extends Preference {
    public boolean checked;
    public CharSequence offSummary;
    public CharSequence onSummary;
    /**
     * When true, dependents are disabled while checked rather than while unchecked.
     */
    public boolean inverted;

    public TwoStatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same state again does nothing: nothing is persisted, and neither dependents
        // nor the view are refreshed.
        if (this.checked != checked) {
            this.checked = checked;
            persistBoolean(checked);
            notifyDependencyChange(shouldDisableDependents());
            notifyChanged();
        }
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setOffSummary(int summaryResId) {
        setOffSummary(getContext().getString(summaryResId));
    }

    public void setOffSummary(CharSequence summary) {
        // The view refreshes only when the off text is the one currently shown.
        this.offSummary = summary;
        if (!isChecked()) {
            notifyChanged();
        }
    }

    public void setOnSummary(int summaryResId) {
        setOnSummary(getContext().getString(summaryResId));
    }

    public void setOnSummary(CharSequence summary) {
        this.onSummary = summary;
        if (isChecked()) {
            notifyChanged();
        }
    }

    public void updateSummaryView(View view) {
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        boolean setSummaryToNull = true;

        if (summaryView != null) {
            // The text for the current state wins; otherwise the general summary is used, and with
            // neither the view is hidden. For example, checked with onSummary null and
            // getSummary() returning "Sync" shows "Sync".
            if ((this.checked) && (this.onSummary != null)) {
                summaryView.setText(this.onSummary);
                setSummaryToNull = false;
            } else if ((!this.checked) && (this.offSummary != null)) {
                summaryView.setText(this.offSummary);
                setSummaryToNull = false;
            }

            if (setSummaryToNull == true) {
                CharSequence summary = getSummary();
                if (summary != null) {
                    summaryView.setText(summary);
                    setSummaryToNull = false;
                }
            }

            // The summary is hidden when no text was set.
            int newVisibility = View.GONE;
            if (!setSummaryToNull) {
                newVisibility = View.VISIBLE;
            }
            // Visibility is changed only when it differs from the current one.
            if (newVisibility != summaryView.getVisibility()) {
                summaryView.setVisibility(newVisibility);
            }
        }
    }

    @Override
    public void onClick() {
        super.onClick();

        boolean newValue = !isChecked();
        // A false from the listener cancels the toggle.
        if (!callChangeListener(Boolean.valueOf(newValue))) {
            return;
        }

        setChecked(newValue);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return Boolean.valueOf(a.getBoolean(index, false));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setChecked(myState.checked);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Persistent state is reloaded from storage, so only the base state is saved.
        if (isPersistent()) {
            return superState;
        }

        SavedState myState = new SavedState(superState);
        myState.checked = isChecked();
        return myState;
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted boolean is read with the current field as the fallback;
        // otherwise the Boolean from onGetDefaultValue is used.
        setChecked(restoreValue ? getPersistedBoolean(this.checked)
                : ((Boolean) defaultValue).booleanValue());
    }

    @Override
    public boolean shouldDisableDependents() {
        // Not inverted: unchecked disables dependents. Inverted: checked disables them. The base
        // class can also disable them.
        boolean shouldDisable = this.inverted ? this.checked : !this.checked;
        return shouldDisable || super.shouldDisableDependents();
    }

    public static class SavedState extends BaseSavedState {
        public boolean checked;

        public SavedState(Parcel source) {
            super(source);
            // writeToParcel stores the flag as 1 or 0; any int other than 1 reads back as false.
            this.checked = (source.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.checked ? 1 : 0);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public TwoStatePreference.SavedState createFromParcel(Parcel in) {
                return new TwoStatePreference.SavedState(in);
            }

            @Override
            public TwoStatePreference.SavedState[] newArray(int size) {
                return new TwoStatePreference.SavedState[size];
            }
        };
    }
}
