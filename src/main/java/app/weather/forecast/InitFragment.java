/*
 * Runs the app's first-launch setup as a retained, headless fragment that drives a full-screen
 * dialog through a chain of numbered steps. mStep holds the current step, and nextStep()
 * dispatches on it: positioning settings, location database, holidays, permission check, then
 * completion, or one of three error states. Slow steps run on plain threads and then post a
 * message to InitHandler, whose main-looper call to nextStep() moves the chain on. applyStep()
 * writes the UI state into mState and asks the attached InitDialog to redraw. The dialog finds
 * this fragment by tag and redraws from mState, which lets the UI survive being recreated.
 */
package app.weather.forecast;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calsatro.factory.CalsatroFactoryKt;
import app.jma.calsatro.permission.LocationPermissions;
import app.jma.error.NetworkException;
import android.content.SharedPreferences.Editor;
import app.location.LocationPreferencesKt;
import app.settings.AppSettings;
import app.util.DeviceUtils;
import app.util.HolidayConfig;
import app.util.NetworkTimeouts;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.ref.WeakReference;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.app.RestartActivity;

/**
 * Has no view of its own; start() adds it by tag and onCreate() shows the dialog.
 */
public final class InitFragment extends Fragment {

    /**
     * Plain UI snapshot kept by the retained fragment; the defaults describe the first screen: an
     * enabled OK, a visible cancel, the intro message, and a hidden indeterminate bar.
     */
    public static class InitState {

        /* 「キャンセル」ボタンの表示 */
        public int cancelVisibility = View.VISIBLE;

        /* メッセージの表示 */
        public int messageVisibility = View.VISIBLE;

        /* 進捗バーの表示 */
        public int progressVisibility = View.INVISIBLE;

        /* 「OK」ボタンの有効／無効 */
        public boolean okEnabled = true;

        /* 「キャンセル」ボタンの有効/無効 */
        public boolean cancelEnabled = true;

        /* 「OK」ボタンのテキスト */
        public int okText = android.R.string.ok;

        /* メッセージのテキスト */
        public int messageText = R.string.init_first_message;

        /* 進捗バーの値 */
        public int progressValue = 0;

        /* 進捗が unknown かどうか */
        public boolean indeterminate = true;
    }

    /**
     * Full-screen view of the setup; it holds no progress state of its own and forwards button
     * clicks to its owner fragment.
     */
    public static class InitDialog extends DialogFragment implements View.OnClickListener {

        public Button mOkButton;

        public Button mCancelButton;

        public TextView mMessage;

        public ProgressBar mProgressBar;

        /**
         * Found by tag in onCreate; null when no setup fragment exists.
         */
        public InitFragment mOwner;

        /**
         * The dialog redraws from the owner's state each time it resumes, so it matches the step
         * after a recreation.
         */
        @Override
        public void onResume() {
            super.onResume();
            // A dialog with no setup fragment has nothing to drive it, so it closes and takes the
            // activity down too.
            if (mOwner == null) {
                dismiss();
                getActivity().finish();
            } else {
                updateViews();
            }
        }

        @Override
        public void onClick(View src) {
            InitFragment f = mOwner;
            if (f != null) {
                f.onButtonClick(src.getId());
            }
        }

        /**
         * The owner is looked up by the tag "weathernow:init", which must match the tag used in
         * start(). The back-reference set here is cleared again in onDestroyView.
         */
        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            // Full-screen Holo theme with no title bar; InitTabletDialog applies its own style
            // after this call.
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo);
            // Back cannot close the dialog; the buttons are the way out.
            setCancelable(false);

            mOwner = (InitFragment) getActivity().getSupportFragmentManager().findFragmentByTag("weathernow:init");
            if (mOwner != null) {
                mOwner.mDialog = this;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            final View frame = inflater.inflate(R.layout.init_fragment, container, false);

            mOkButton = frame.findViewById(R.id.btn_ok);
            mCancelButton = frame.findViewById(R.id.btn_cancel);
            mMessage = frame.findViewById(R.id.text);
            mProgressBar = frame.findViewById(R.id.progress);

            mOkButton.setOnClickListener(this);
            mCancelButton.setOnClickListener(this);
            // Max 40 matches applyStep's values 10, 20 and 30, so the bar reads 25%, 50% and 75%
            // during the database, holiday and permission steps.
            mProgressBar.setMax(40);

            ImageView icon = frame.findViewById(R.id.app_icon);
            icon.setImageResource(R.drawable.ic_launcher);

            TextView title = frame.findViewById(R.id.app_name);
            title.setText(R.string.init_title);

            return frame;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Unlinking stops applyStep from updating views that have been torn down; a new dialog
            // links itself again in onCreate.
            if (mOwner != null) {
                mOwner.mDialog = null;
            }

            mOkButton = null;
            mCancelButton = null;
            mMessage = null;
            mProgressBar = null;
        }

        /**
         * Copies every field of the owner's InitState onto the widgets; called from onResume and
         * after each applyStep.
         */
        public void updateViews() {
            InitFragment f = mOwner;
            if (f != null) {
                mOkButton.setEnabled(f.mState.okEnabled);
                mOkButton.setText(f.mState.okText);
                mCancelButton.setVisibility(f.mState.cancelVisibility);
                mCancelButton.setEnabled(f.mState.cancelEnabled);
                mMessage.setVisibility(f.mState.messageVisibility);
                mMessage.setText(f.mState.messageText);
                mProgressBar.setVisibility(f.mState.progressVisibility);
                mProgressBar.setIndeterminate(f.mState.indeterminate);
                mProgressBar.setProgress(f.mState.progressValue);
            }
        }
    }

    /**
     * setStyle is called again after super.onCreate, so Theme_Holo_DialogWhenLarge comes after the Theme_Holo
     * passed there.
     */
    public static class InitTabletDialog extends InitDialog {

        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_DialogWhenLarge);
        }
    }

    /**
     * Moves work from worker threads back onto the main thread; the weak reference lets the
     * fragment be collected.
     */
    public static class InitHandler extends Handler {

        public final WeakReference<InitFragment> owner;

        public InitHandler(InitFragment owner) {
            // Bound to the main looper, so nextStep and applyStep, which touch views and start
            // activities, run on the UI thread whichever thread posts.
            super(owner.getContext().getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            InitFragment f = owner.get();
            if (f != null) {
                // arg2 == 1 means "move to the next step"; any other message applies the step in
                // arg1 to the UI only.
                if (msg.arg2 == 1) {
                    f.nextStep();
                } else {
                    f.applyStep(msg.arg1);
                }
            }
        }
    }

    /**
     * The tag must match the one InitDialog.onCreate looks up.
     */
    public static void start(FragmentManager fm) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(new InitFragment(), "weathernow:init");
        transaction.commit();
    }

    /**
     * Current step: 0 to 4 are the stages in order, -1 to -3 are pending errors, MIN_VALUE means
     * finish on the next OK, and MAX_VALUE means setup is done.
     */
    public int mStep = 0;

    public final InitState mState = new InitState();

    /**
     * Nulled in onStop when the fragment is removed.
     */
    public Handler mHandler;

    /**
     * Set and cleared by InitDialog itself; null while no dialog view exists.
     */
    public InitDialog mDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denial closes the activity; a grant continues the chain through nextStep.
        if (requestCode == 100) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                getActivity().finish();
                return;
            }

            nextStep();

        } else if (requestCode == 101) {

            // This request needs both permissions in the result array granted.
            if ((grantResults[0] != PackageManager.PERMISSION_GRANTED) ||
                    (grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                getActivity().finish();
                return;
            }

            // From Android 10 on, background location is a separate permission, so the explanation
            // dialog comes before asking for it.
            if (DeviceUtils.isAtLeastQ()) {
                showBackgroundDialog();
            } else {
                nextStep();
            }

        } else if (requestCode == 102) {

            // Result of requestBackgroundPermission; declining "always allow" here also ends the
            // activity.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                getActivity().finish();
                return;
            }

            nextStep();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropped only when the fragment is really leaving, not on a plain stop such as a screen
        // rotation.
        if (isRemoving()) {
            mHandler = null;
        }
    }

    /**
     * ボタンを押した場合。
     *
     * @param viewId View.getId()
     */
    public void onButtonClick(int viewId) {
        // OK is the one user action that moves the steps on; it is enabled again after each error
        // and at completion.
        if (viewId == R.id.btn_ok) {
            nextStep();
        } else if (viewId == R.id.btn_cancel) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Retained, so mStep, mState and mHandler live through configuration changes while the
        // dialog is recreated.
        setRetainInstance(true);

        // Created before the dialog is shown, because the dialog's steps post back through it.
        mHandler = new InitHandler(this);

        // A boolean resource chooses the tablet variant, so the dialog style follows the device's
        // resource qualifiers.
        if (getResources().getBoolean(R.bool.isTablet)) {
            new InitTabletDialog().show(getFragmentManager(), "weathernow:init.dialog");
        } else {
            new InitDialog().show(getFragmentManager(), "weathernow:init.dialog");
        }
    }

    /**
     * Signature fits DialogInterface.OnClickListener so it can be passed as a method reference to
     * the OK button.
     */
    private void requestBackgroundPermission(DialogInterface dialog, int id) {
        requestPermissions(new String[]{
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        }, 102);
    }

    /**
     * Dispatches on mStep to start the next stage. For example, when mStep is 1 after
     * savePositioning posts, this runs startNetwork; when a worker has set -2, it runs
     * markNetworkError, which shows the error and arms MIN_VALUE so the next OK closes the
     * activity.
     */
    public final void nextStep() {
        int step = mStep;
        // Reached by pressing OK on an error screen.
        if (step == Integer.MIN_VALUE) {
            getActivity().finish();
        } else if (step == Integer.MAX_VALUE) {
            Editor editor = AppSettings.getInstance(getActivity()).edit();
            editor.putBoolean("weathernow.init.completed-v2", true);
            editor.commit();
            startActivity(RestartActivity.createIntent(getActivity()));
        } else {
            switch (step) {
                case -3:
                    markUnknownError();
                    break;
                case -2:
                    markNetworkError();
                    break;
                case -1:
                    markTimeout();
                    break;
                case 0:
                    startPositioning();
                    break;
                case 1:
                    startNetwork();
                    break;
                case 2:
                    startHolidays();
                    break;
                case 3:
                    checkPermissions();
                    break;
                case 4:
                    markComplete();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only updates mState and the view for the given code; it never changes mStep. Each case sets
     * just the fields that change, and the rest carry over from earlier steps.
     */
    public final void applyStep(int step) {
        switch (step) {
            case -3:
                mState.messageText = R.string.init_error_unknown;
                mState.okEnabled = true;
                mState.cancelVisibility = View.GONE;
                mState.progressVisibility = View.GONE;
                break;
            case -2:
                mState.messageText = R.string.init_error_network;
                mState.okEnabled = true;
                mState.cancelVisibility = View.GONE;
                mState.progressVisibility = View.GONE;
                break;
            case -1:
                mState.messageText = R.string.init_error_timeout;
                mState.okEnabled = true;
                mState.cancelVisibility = View.GONE;
                mState.progressVisibility = View.GONE;
                break;
            // First working step: both buttons are disabled, so the user cannot interrupt the
            // background work.
            case 1:
                mState.messageText = R.string.init_message_common;
                mState.okEnabled = false;
                mState.cancelEnabled = false;
                mState.progressVisibility = View.VISIBLE;
                break;
            // From here on the bar shows progress out of the dialog's max of 40 instead of
            // spinning.
            case 2:
                mState.messageText = R.string.init_message_location_database;
                mState.progressValue = 10;
                mState.indeterminate = false;
                break;
            case 3:
                mState.messageText = R.string.init_message_holiday;
                mState.progressValue = 20;
                break;
            case 4:
                mState.messageText = R.string.init_message_permission_location;
                mState.progressValue = 30;
                break;
            // Final screen: OK is enabled again, so the next press runs nextStep's completion
            // branch.
            case Integer.MAX_VALUE:
                mState.okEnabled = true;
                mState.cancelVisibility = View.GONE;
                mState.messageText = R.string.init_last_message;
                mState.progressVisibility = View.GONE;
                break;
            default:

        }

        // With no dialog attached, the change waits in mState until the next onResume redraw.
        if (mDialog != null) {
            mDialog.updateViews();
        }
    }

    /**
     * Runs on a worker thread; it stores which positioning sources are enabled and then posts the
     * next-step message.
     */
    private void savePositioning() {
        FragmentActivity a = getActivity();
        SharedPreferences.Editor editor = AppSettings.getInstance(a).edit();
        boolean hasNetwork = LocationPreferencesKt.hasNetworkFeature(a);
        // GPS is recorded as enabled only on devices with the network location feature; without
        // it, both sources are turned off.
        if (hasNetwork) {
            editor.putBoolean("location.positioning.network",
                    LocationPreferencesKt.hasNetworkFeature(a));
            editor.putBoolean("location.positioning.gps",
                    LocationPreferencesKt.hasGpsFeature(a));
        } else {
            editor.putBoolean("location.positioning.network", false);
            editor.putBoolean("location.positioning.gps", false);
        }

        editor.commit();

        // arg2 = 1 makes InitHandler call nextStep on the main thread; mStep is still 1, so
        // startNetwork follows.
        Message message = new Message();
        message.arg2 = 1;

        mHandler.sendMessage(message);
    }

    /**
     * Runs on a worker thread; on success mStep stays 3, which leads to checkPermissions.
     */
    private void loadHolidays() {
        try {
            HolidayConfig holidays = HolidayConfig.getInstance(getActivity());
            holidays.reload();
        } catch (Exception e) {
            // Any failure changes the next step to the unknown-error screen.
            mStep = -3;
        }
        Message message = new Message();
        message.arg2 = 1;

        mHandler.sendMessage(message);
    }

    /**
     * NetworkException is caught first so it maps to the network error (-2) rather than the
     * general -3. On success mStep stays 2, which leads to startHolidays.
     */
    private void loadLocationDatabase() {
        try {
            CalsatroFactoryKt.createAreaService(getActivity()).updateIfInvalidBlocking(true);

        } catch (NetworkException e) {
            mStep = -2;
        } catch (Exception e) {
            mStep = -3;
        }
        // The next step is posted whether the load worked or not; mStep chooses between going on
        // and an error.
        Message message = new Message();
        message.arg2 = 1;

        mHandler.sendMessage(message);
    }

    /**
     * Step 0 → 1: the UI changes before the thread starts, so the buttons are already disabled
     * while work runs.
     */
    public final void startPositioning() {
        mStep = 1;
        applyStep(mStep);

        new Thread(this::savePositioning).start();
    }

    /**
     * Step 2 → 3, with the holiday reload done off the main thread.
     */
    public final void startHolidays() {
        mStep = 3;
        applyStep(mStep);

        new Thread(this::loadHolidays).start();
    }

    /**
     * Only moves to the completion screen; the preference write and restart wait for OK in
     * nextStep.
     */
    public final void markComplete() {
        mStep = Integer.MAX_VALUE;
        applyStep(mStep);
    }

    /**
     * Step 1 → 2, but only with a network connection; otherwise the network-error path runs at
     * once, on this thread.
     */
    public final void startNetwork() {
        if (!NetworkTimeouts.isNetworkAvailable(getActivity())) {
            // Setting -2 and calling nextStep directly runs markNetworkError at once.
            mStep = -2;
            /* ネットワークを利用できない場合はエラーを表示する */
            nextStep();
            return;
        }

        mStep = 2;
        applyStep(mStep);

        new Thread(this::loadLocationDatabase).start();
    }

    /**
     * Shows the network error screen and arms MIN_VALUE, so the next OK closes the activity.
     */
    public final void markNetworkError() {
        mStep = Integer.MIN_VALUE;
        applyStep(-2);
    }

    /**
     * If positioning is disabled, or Android is older than 10, this goes straight on to
     * completion. On 10 and later a missing background permission shows the explanation dialog
     * instead. The result for code 102 is handled in onRequestPermissionsResult.
     */
    public final void checkPermissions() {
        mStep = 4;
        applyStep(mStep);

        if (!LocationPreferencesKt.isPositioningEnabled(getContext())) {
            // 無効な場合
            nextStep();
            return;
        }

        if (!DeviceUtils.isAtLeastQ()) {
            nextStep();
            return;
        }

        // Android 10 以降でバックグラウンド位置情報の権限チェックを行う
        LocationPreferencesKt.clearLastTime(getContext());
        // When the permission is already granted, the dialog is skipped and setup completes at
        // once.
        boolean hasBgPermission = LocationPermissions.hasBackgroundLocation(getContext());
        if (hasBgPermission) {
            nextStep();
        } else {
            showBackgroundDialog();
        }
    }

    /**
     * Same pattern as markNetworkError, with the timeout message.
     */
    public final void markTimeout() {
        mStep = Integer.MIN_VALUE;
        applyStep(-1);
    }

    public final void markUnknownError() {
        mStep = Integer.MIN_VALUE;
        applyStep(-3);
    }

    /**
     * Explains the background location request; its one button asks for the permission with code
     * 102, and the result returns to onRequestPermissionsResult.
     */
    public final void showBackgroundDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("現在地の自動更新")
                .setMessage("ウィジェットの定期更新時に最新の現在地を取得するにはバックグラウンド位置情報の権限が必要です。" +
                        "希望される場合は次に表示される画面で「常に許可」を選択して下さい。\n\n" +
                        "「常に許可」を選択しなくてもアプリを開くことで" +
                        "最新の現在地をご利用頂けます。")
                .setPositiveButton(android.R.string.ok, this::requestBackgroundPermission)
                .show();
    }
}
