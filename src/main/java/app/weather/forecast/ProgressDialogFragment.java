package app.weather.forecast;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import e.b.c.a.d;
import e.b.c.a.h_2;

import java.lang.ref.WeakReference;

/**
 * The progress values live in fields, so they can be set before the dialog exists and survive
 * recreation through the saved state.
 */
public class ProgressDialogFragment extends d {

    /**
     * Created in q0 with the default constructor, so it runs on that thread's looper. It copies
     * the current fields into a showing dialog. style is applied only in N1, when the dialog is
     * built.
     */
    public static class ProgressHandler extends Handler {

        public final WeakReference<ProgressDialogFragment> owner;

        public ProgressHandler(ProgressDialogFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressDialogFragment f = owner.get();
            if (f == null) {
                return;
            }

            if ((f.dialog != null) && f.dialog.isShowing()) {
                f.dialog.setIndeterminate(f.indeterminate);
                f.dialog.setMessage(f.message);
                f.dialog.setMax(f.max);
                f.dialog.setProgress(f.progress);
                f.dialog.setSecondaryProgress(f.secondaryProgress);
            }
        }
    }

    public ProgressDialog dialog;

    public Handler handler;

    public int style = ProgressDialog.STYLE_SPINNER;

    public int max = 100;

    public int progress = 0;

    public int secondaryProgress = 0;

    public String message = null;

    public boolean indeterminate = false;

    public static ProgressDialogFragment find(h_2 fm) {
        return (ProgressDialogFragment) fm.e("weathernow:fragment.progressDialog");
    }

    public static ProgressDialogFragment newInstance(int style) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        f.style = style;
        return f;
    }

    public ProgressDialogFragment() {
        t1(false);
        x1(false);
    }

    /**
     * Keys and defaults must match those read back in q0.
     */
    @Override
    public void L0(Bundle state) {
        super.L0(state);
        state.putInt("weathernow:progress.style", style);
        state.putInt("weathernow:progress.max", max);
        state.putInt("weathernow:progress.value", progress);
        state.putInt("weathernow:progress.secondary_value", secondaryProgress);
        state.putString("weathernow:progress.message", message);
        state.putBoolean("weathernow:progress.indeterminate", indeterminate);
    }

    @Override
    public Dialog N1(Bundle state) {
        ProgressDialog dialog = new ProgressDialog(s());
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
    public final void R1(h_2 fm, String tag) {
        super.R1(fm, "weathernow:fragment.progressDialog");
    }

    public final void show(h_2 fm) {
        super.R1(fm, "weathernow:fragment.progressDialog");
    }

    public void setIndeterminate(boolean indeterminate) {
        if (this.indeterminate == indeterminate) {
            return;
        }

        this.indeterminate = indeterminate;
        // Updates are merged: a message is posted only when none is pending. The handler reads the
        // latest fields when it runs, so several setter calls give one refresh.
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
        // null is ignored, so the message cannot be cleared through this setter.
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
     * When K() returns a fragment, only that fragment is considered, even if it is not an
     * OnCancelListener. The activity is told only when K() returns null.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Fragment owner = K();
        if (owner != null) {
            if (owner instanceof DialogInterface.OnCancelListener) {
                ((DialogInterface.OnCancelListener) owner).onCancel(dialog);
            }
            return;
        }

        FragmentActivity activity = s();
        if ((activity != null) && (activity instanceof DialogInterface.OnCancelListener)) {
            ((DialogInterface.OnCancelListener) activity).onCancel(dialog);
        }
    }

    @Override
    public void q0(Bundle state) {
        super.q0(state);

        handler = new ProgressHandler(this);
        if (state != null) {
            style = state.getInt("weathernow:progress.style", ProgressDialog.STYLE_SPINNER);
            max = state.getInt("weathernow:progress.max", 100);
            progress = state.getInt("weathernow:progress.value", 0);
            secondaryProgress = state.getInt("weathernow:progress.secondary_value", 0);
            message = state.getString("weathernow:progress.message");
            indeterminate = state.getBoolean("weathernow:progress.indeterminate", false);
        }
    }

    /**
     * With the handler cleared, setters change the fields but no longer post updates.
     */
    @Override
    public void v0() {
        super.v0();

        handler = null;
        message = null;
    }

    @Override
    public void x0() {
        super.x0();
        dialog = null;
    }
}
