/*
 * An integer preference whose value is picked in a dialog with plus and minus buttons, a text
 * field and a seek bar, all kept in step. Opening the dialog creates a PickerDialog that copies
 * the current value, and the controls edit only that copy. Only a positive close passes the copy
 * through the change listener, persists it and calls setValue, which rebuilds the summary. The
 * summary shows the min or max text at those bounds and otherwise formats the summary resource
 * with the value. When the preference is not persistent, the value survives recreation in a
 * SavedState parcel.
 */
package jp.co.valvolix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import app.resources.Id;
import app.resources.Layout;
import app.resources.Styleable;

/**
 * Showing preference about integer value.
 */
public class SelectableIntPreference extends DialogPreference {
    /**
     * Returned by getSummary instead of the formatted text when value equals maxValue; null falls
     * back to the formatted text.
     */
    public CharSequence maxSummary;
    /**
     * Same role as maxSummary, for value equal to minValue.
     */
    public CharSequence minSummary;
    /**
     * Resource id of a format string that takes the value as its argument; 0 means no summary
     * apart from the bound texts.
     */
    public int summaryResId;
    public int value;
    public int maxValue;
    public int minValue;
    /**
     * Step size used by the plus and minus buttons.
     */
    public int jumpValue;

    /**
     * Recreated each time the dialog is prepared; null until then.
     */
    public PickerDialog pickerDialog;

    public SelectableIntPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleable.SelectableIntPreference, 0, 0);

        // Defaults used when the attributes are absent: a range of 0 to 100 with a step of 10.
        this.maxValue = a.getInt(Styleable.SelectableIntPreference_max, 100);
        this.minValue = a.getInt(Styleable.SelectableIntPreference_min, 0);
        this.jumpValue = a.getInt(Styleable.SelectableIntPreference_jumpValue, 10);

        maxSummary = a.getString(Styleable.SelectableIntPreference_maxSummary);

        minSummary = a.getString(Styleable.SelectableIntPreference_minSummary);

        a.recycle();

        // The summary attribute is read as a resource id rather than as text, so getSummary can
        // format it with the current value.
        a = context.obtainStyledAttributes(attrs, Styleable.Preference, 0, 0);

        this.summaryResId = a.getResourceId(Styleable.Preference_summary, 0);

        a.recycle();
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = null;

        // Bound texts take priority: with min 0 and value 0, minSummary is returned if it is set.
        // If min equals max, the min text is checked first.
        if (this.value == this.minValue) {
            summary = getMinSummary();
        } else if (this.value == this.maxValue) {
            summary = getMaxSummary();
        }

        if (summary != null) {
            return summary;
        }

        if (this.summaryResId != 0) {
            // For example, a resource holding "Level %d" with value 40 gives "Level 40".
            return getContext().getString(this.summaryResId, this.value);
        }

        return null;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        // A cancelled dialog leaves the stored value untouched.
        if (positiveResult && this.pickerDialog != null) {
            int value = this.pickerDialog.getValue();

            // An unchanged value skips the listener and storage, and a listener returning false
            // vetoes the change. Otherwise the value is persisted, then setValue updates the field
            // and the summary.
            if (this.value != value && callChangeListener(Integer.valueOf(value))) {
                persistInt(value);
                setValue(value);
            }
        }
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // A fresh picker starts from the current value, so edits made in an earlier cancelled
        // dialog are discarded.
        this.pickerDialog = new PickerDialog(builder);
        this.pickerDialog.buildView();
    }

    public CharSequence getMaxSummary() {
        return this.maxSummary;
    }

    public CharSequence getMinSummary() {
        return this.minSummary;
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The default-value attribute is read as an int, giving 0 if it is absent.
        return a.getInt(index, 0);
    }

    public int getValue() {
        return this.value;
    }

    public void setMaxSummary(int maxSummaryResId) {
        setMaxSummary(getContext().getString(maxSummaryResId));
    }

    public void setMaxSummary(CharSequence maxSummary) {
        // Null-aware inequality test: the view refreshes only when the text really changes,
        // including a change from text to null.
        if (maxSummary == null && this.maxSummary != null || maxSummary != null
                && !maxSummary.equals(this.maxSummary)) {
            this.maxSummary = maxSummary;
            notifyChanged();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the exact SavedState class is unwrapped; anything else, including null, goes to the
        // superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setValue(myState.value);
    }

    public void setMinSummary(int minSummaryResId) {
        setMinSummary(getContext().getString(minSummaryResId));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its value from storage through onSetInitialValue, so
        // only the base state is saved.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.value = getValue();
        return myState;
    }

    public void setMinSummary(CharSequence minSummary) {
        if (minSummary == null && this.minSummary != null || minSummary != null
                && !minSummary.equals(this.minSummary)) {
            this.minSummary = minSummary;
            notifyChanged();
        }
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted int is read with the current field as the fallback;
        // otherwise the Integer from onGetDefaultValue is unboxed.
        setValue(restoreValue ? getPersistedInt(this.value) : (Integer) defaultValue);
    }

    public final void updateSummary() {
        // Pushes the text computed by the overridden getSummary into the base class summary.
        super.setSummary(getSummary());
    }

    public void setValue(int value) {
        this.value = value;
        updateSummary();
    }

    @Override
    public void setSummary(int summaryResId) {
        // Only records the format resource; the displayed summary changes on the next setValue or
        // updateSummary call.
        this.summaryResId = summaryResId;
    }

    /**
     * Carries the value across recreation; writeToParcel and the parcel constructor must handle
     * the fields in the same order.
     */
    public static class SavedState extends BaseSavedState {
        public int value;

        public SavedState(Parcel source) {
            super(source);
            // Read after the base state, mirroring writeToParcel.
            this.value = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.value);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SelectableIntPreference.SavedState> CREATOR = new Parcelable.Creator<SelectableIntPreference.SavedState>() {
            @Override
            public SelectableIntPreference.SavedState createFromParcel(Parcel in) {
                return new SelectableIntPreference.SavedState(in);
            }

            @Override
            public SelectableIntPreference.SavedState[] newArray(int size) {
                return new SelectableIntPreference.SavedState[size];
            }
        };
    }

    /**
     * Holds the value being edited while the dialog is open; the preference value is written only
     * in onDialogClosed.
     */
    public class PickerDialog {
        public AlertDialog.Builder builder;
        public int value;
        public Button plusButton;
        public Button minusButton;
        public EditText textField;
        public SeekBar seekBar;

        public PickerDialog(AlertDialog.Builder builder) {
            this.builder = builder;
            this.value = SelectableIntPreference.this.value;
        }

        public int getValue() {
            return this.value;
        }

        public AlertDialog.Builder buildView() {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(Layout.dialog_preference_alpha, null, false);
            this.plusButton = ((Button) view.findViewById(Id.btn_plus));

            this.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps through multiples of jumpValue up to maxValue and takes the first one
                    // above the current value: with step 10, max 100 and value 37 the value
                    // becomes 40. If no multiple is larger, the value stays.
                    for (int count = SelectableIntPreference.this.jumpValue; count <= SelectableIntPreference.this
                            .maxValue; count = count
                            + SelectableIntPreference.this.jumpValue) {
                        if (count > SelectableIntPreference.PickerDialog.this.getValue()) {
                            SelectableIntPreference.PickerDialog.this.value = count;
                            break;
                        }
                    }
                    SelectableIntPreference.PickerDialog.this.updateViews(null);
                }
            });

            this.minusButton = ((Button) view.findViewById(Id.btn_minus));
            this.minusButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Counts down from maxValue minus jumpValue and takes the first step below the
                    // current value: with max 100, step 10, min 0 and value 37 it tries 90, 80 and
                    // so on, then picks 30. If no step is found, the value stays.
                    int count = SelectableIntPreference.this.maxValue
                            - SelectableIntPreference.this.jumpValue;

                    while (count >= SelectableIntPreference.this.minValue) {
                        if (count < SelectableIntPreference.PickerDialog.this.getValue()) {
                            SelectableIntPreference.PickerDialog.this.value = count;
                            break;
                        }

                        count = count - SelectableIntPreference.this.jumpValue;
                    }

                    SelectableIntPreference.PickerDialog.this.updateViews(null);
                }

            });

            this.textField = ((EditText) view.findViewById(Id.text));
            this.textField.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An emptied field means minValue, but the field itself is passed as the
                    // source so the empty text is not overwritten while the user types.
                    if (TextUtils.isEmpty(s)) {
                        SelectableIntPreference.PickerDialog.this.value = SelectableIntPreference.this
                                .minValue;
                        SelectableIntPreference.PickerDialog.this
                                .updateViews(SelectableIntPreference.PickerDialog.this
                                        .textField);
                    } else {
                        // Unparsable text, such as a lone minus sign or a number too large for an
                        // int, leaves the value unchanged. Out-of-range numbers are clamped by
                        // updateViews, which rewrites the field. That rewrite fires this watcher
                        // again with an in-range value, so it stops there.
                        try {
                            SelectableIntPreference.PickerDialog.this.value = Integer.parseInt(s
                                    .toString());
                            SelectableIntPreference.PickerDialog.this
                                    .updateViews(SelectableIntPreference.PickerDialog.this
                                            .textField);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            this.seekBar = ((SeekBar) view.findViewById(Id.seekbar));
            // Progress maps directly to the value; positions below minValue are clamped by
            // updateViews, which then moves the bar back.
            this.seekBar.setMax(SelectableIntPreference.this.maxValue);
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags count; setProgress calls from updateViews also fire this
                    // callback and are ignored here, so there is no feedback loop.
                    if (fromUser) {
                        SelectableIntPreference.PickerDialog.this.value = progress;
                        SelectableIntPreference.PickerDialog.this
                                .updateViews(SelectableIntPreference.PickerDialog.this.seekBar);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            // A null source refreshes every control from the initial value.
            updateViews(null);
            return this.builder.setView(view);
        }

        /**
         * Clamps the value to the range, disables plus at maxValue and minus at minValue, then
         * writes the value to the text field and seek bar, skipping whichever view caused the
         * change. For example, with min 0 and max 100, a typed 150 becomes 100 and plus is
         * disabled; because 150 was out of range, the text field is rewritten too.
         */
        public final void updateViews(View v) {
            boolean outOfRange = false;
            if (this.value < SelectableIntPreference.this.minValue) {
                this.value = SelectableIntPreference.this.minValue;
                outOfRange = true;
            } else if (this.value > SelectableIntPreference.this.maxValue) {
                this.value = SelectableIntPreference.this.maxValue;
                outOfRange = true;
            }

            if (this.value == SelectableIntPreference.this.maxValue) {
                this.plusButton.setEnabled(false);
            } else if (!this.plusButton.isEnabled()) {
                this.plusButton.setEnabled(true);
            }

            if (this.value == SelectableIntPreference.this.minValue) {
                this.minusButton.setEnabled(false);
            } else if (!this.minusButton.isEnabled()) {
                this.minusButton.setEnabled(true);
            }

            if ((v != this.textField) || (outOfRange == true)) {
                String str = String.valueOf(this.value);
                this.textField.setText(str);
                // Puts the cursor at the end of the rewritten text.
                this.textField.setSelection(str.length());
            }

            if ((v != this.seekBar) || (outOfRange == true)) {
                this.seekBar.setProgress(this.value);
            }
        }
    }
}
