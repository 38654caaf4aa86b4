/*
 * Wraps a ProgressDialog in a DialogFragment so that its settings survive recreation, and lets
 * callers update it from any thread. The fields are the source of truth: onCreateDialog builds the
 * dialog from them, onSaveInstanceState and onCreate store and restore them, and the setters
 * change them. After changing a field, a setter posts message 0 to ProgressHandler unless one is
 * already pending, so bursts of updates merge into one refresh of the showing dialog. A fixed tag
 * is forced in show(), so find() can locate the instance again.
 */
package app.weather.forecast;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Created in onCreate with the default constructor, so it runs on that thread's looper. It copies
     * the current fields into a showing dialog. style is applied only in onCreateDialog, when the dialog is
     * built.
     */
    public static class ProgressHandler extends Handler {

        public final WeakReference<ProgressDialogFragment> owner;

        public ProgressHandler(ProgressDialogFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment may have been collected while a message waited; then there is nothing
            // to update.
            ProgressDialogFragment f = owner.get();
            if (f == null) {
                return;
            }

            // Values set while no dialog is showing stay in the fields and are used when
            // onCreateDialog next builds one.
            if ((f.dialog != null) && f.dialog.isShowing()) {
                f.dialog.setIndeterminate(f.indeterminate);
                f.dialog.setMessage(f.message);
                f.dialog.setMax(f.max);
                f.dialog.setProgress(f.progress);
                f.dialog.setSecondaryProgress(f.secondaryProgress);
            }
        }
    }

    /**
     * Set in onCreateDialog and cleared in onDestroyView, so it is non-null only while the dialog
     * exists.
     */
    public ProgressDialog dialog;

    /**
     * Null before onCreate and after onDestroy; the setters then only store the value.
     */
    public Handler handler;

    /**
     * Read only when the dialog is built, so a change after show() has no effect on the current
     * dialog.
     */
    public int style = ProgressDialog.STYLE_SPINNER;

    public int max = 100;

    public int progress = 0;

    public int secondaryProgress = 0;

    /**
     * Null means no message text; setMessage never sets it back to null.
     */
    public String message = null;

    public boolean indeterminate = false;

    /**
     * Relies on show() having used the fixed tag; returns null when no such fragment is attached.
     */
    public static ProgressDialogFragment find(FragmentManager fm) {
        return (ProgressDialogFragment) fm.findFragmentByTag("weathernow:fragment.progressDialog");
    }

    /**
     * Sets the style before the dialog exists, which is the only time it takes effect.
     */
    public static ProgressDialogFragment newInstance(int style) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        f.style = style;
        return f;
    }

    /**
     * This fragment adds no items to the options menu.
     */
    public ProgressDialogFragment() {
        setHasOptionsMenu(false);
        setMenuVisibility(false);
    }

    /**
     * Keys and defaults must match those read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putInt("weathernow:progress.style", style);
        state.putInt("weathernow:progress.max", max);
        state.putInt("weathernow:progress.value", progress);
        state.putInt("weathernow:progress.secondary_value", secondaryProgress);
        state.putString("weathernow:progress.message", message);
        state.putBoolean("weathernow:progress.indeterminate", indeterminate);
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // Starts from the current fields, which may hold values restored in onCreate, so a
        // recreated dialog looks like the one it replaces.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        this.dialog = dialog;

        dialog.setProgressStyle(style);
        dialog.setIndeterminate(indeterminate);
        dialog.setMax(max);
        dialog.setProgress(progress);
        dialog.setSecondaryProgress(secondaryProgress);
        dialog.setMessage(message);

        return dialog;
    }

    /* 指定されたタグは使わず、常に固定のタグで表示する */
    @Override
    public final void show(FragmentManager fm, String tag) {
        super.show(fm, "weathernow:fragment.progressDialog");
    }

    /**
     * Shortcut that uses the same fixed tag as the overridden show.
     */
    public final void show(FragmentManager fm) {
        super.show(fm, "weathernow:fragment.progressDialog");
    }

    public void setIndeterminate(boolean indeterminate) {
        // No refresh is posted for an unchanged value.
        if (this.indeterminate == indeterminate) {
            return;
        }

        this.indeterminate = indeterminate;
        // Checking hasMessages first keeps at most one refresh pending; that refresh reads every
        // field, so no update is lost.
        if ((handler != null) && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    public void setMax(int max) {
        this.max = max;
        if ((handler != null) && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    public void setMessage(String message) {
        // A null or equal message is ignored, so repeated calls with the same text cost nothing.
        if ((message == null) || message.equals(this.message)) {
            return;
        }

        this.message = message;
        if ((handler != null) && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    public void setProgress(int value) {
        this.progress = value;
        if ((handler != null) && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * When getParentFragment() returns a fragment, only that fragment is considered, even if it is not an
     * OnCancelListener. The activity is told only when getParentFragment() returns null.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Fragment owner = getParentFragment();
        if (owner != null) {
            if (owner instanceof DialogInterface.OnCancelListener) {
                ((DialogInterface.OnCancelListener) owner).onCancel(dialog);
            }
            return;
        }

        FragmentActivity activity = getActivity();
        if ((activity != null) && (activity instanceof DialogInterface.OnCancelListener)) {
            ((DialogInterface.OnCancelListener) activity).onCancel(dialog);
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // The handler is created on the thread running onCreate, the main thread in normal
        // fragment use.
        handler = new ProgressHandler(this);
        // A null bundle means a fresh instance, which keeps the field defaults and any style set
        // by newInstance.
        if (state != null) {
            style = state.getInt("weathernow:progress.style", ProgressDialog.STYLE_SPINNER);
            max = state.getInt("weathernow:progress.max", 100);
            progress = state.getInt("weathernow:progress.value", 0);
            secondaryProgress = state.getInt("weathernow:progress.secondary_value", 0);
            message = state.getString("weathernow:progress.message");
            indeterminate = state.getBoolean("weathernow:progress.indeterminate", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Later setter calls find no handler and post nothing; clearing message also stops it
        // being kept past destruction.
        handler = null;
        message = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets ProgressHandler skip refreshes once the dialog is gone.
        dialog = null;
    }
}
