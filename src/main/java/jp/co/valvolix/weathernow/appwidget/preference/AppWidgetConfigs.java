/*
 * Hosts the settings screen for one home-screen app widget. It reads the widget's data from the
 * fragment arguments and fills in a default view type. It then loads a style on a worker thread
 * and builds a fixed set of preferences, attaching only those that the widget's category, size,
 * view type and license allow. Each preference is kept in the preferences map under a string key,
 * wrapped in a CategoryAttachment, so it can later be shown or hidden by attaching or detaching
 * it. Child preferences report changes through onEvent, which reapplies the visibility rules or
 * passes the event to a sibling. Done saves in a SaveTask and schedules updates, and Delete
 * removes the widget's stored state and registration.
 */
package jp.co.valvolix.weathernow.appwidget.preference;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import app.settings.AppSettings;
import jp.co.valvolix.preference.BasePreferenceFragment;
import app.widget.AppWidgetSize;
import app.widget.AppWidgetStorage;
import app.widget.WidgetKind;
import app.widget.WidgetType;
import app.widget.event.EventListener;
import app.settings.CategoryAttachment;
import app.style.StyleXmlReader;
import app.style.WidgetStyleStore;
import appwidget.job.PeriodicJobs;
import appwidget.job.WidgetJobs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.preference.Preference;
import jp.co.valvolix.preference.PreferenceCategory;
import jp.co.valvolix.preference.SelectableIntPreference;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.co.valvolix.weathernow.content.DatabaseProvider;
import jp.co.valvolix.weathernow.license.LicenseService;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;

/**
 * AppWidgetの設定環境
 */
public class AppWidgetConfigs extends BasePreferenceFragment
        implements EventListener {
    public static final String TAG = AppWidgetConfigs.class.getSimpleName();

    /**
     * ウィジェット情報
     */
    public AppWidgetData widgetData;

    /**
     * ウィジェットスタイル
     */
    public AppWidgetStyle widgetStyle;

    /**
     * ウィジェットスタイルローダー
     */
    public WidgetStyleStore styleLoader;

    /**
     * ベースカテゴリ
     */
    public PreferenceCategory baseCategory;

    /**
     * スタイルカテゴリ
     */
    public PreferenceCategory styleCategory;

    /**
     * 詳細カテゴリ
     */
    public PreferenceCategory detailsCategory;

    /**
     * Preference一覧
     */
    public Map<String, CategoryAttachment> preferences = new HashMap<String, CategoryAttachment>();

    /**
     * アプリケーションシステム設定
     */
    public AppSettings settings;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuitem_done:
                // A location id of 0 counts as unset: saving is refused with a toast, and the menu
                // event is still reported as handled.
                if (widgetData.getLocationId() == 0) {
                    Toast.makeText(getActivity(), R.string.message_location_is_not_set, Toast.LENGTH_SHORT).show();
                } else {
                    // Saving runs off the UI thread. The activity is finished by the task once it
                    // completes, not here.
                    new SaveTask().execute();
                }
                return true;

            case R.id.menuitem_delete:
                deleteWidget();
                return true;

            default:
                // Returning false lets other handlers see menu items this fragment does not own.
                return false;
        }
    }

    /**
     * Frameタイプか？
     *
     * @return Frameタイプの場合はtrue
     */
    public boolean isFrameType() {
        return widgetData.getCategory() == WidgetType.FRAME;
    }

    /**
     * 線スタイルの設定を表示するか？
     *
     * @return 表示する場合はtrue
     */
    public boolean showLineStyle() {
        // Popup widgets never show the line-alpha preference, whatever their size.
        if (widgetData.getCategory() == WidgetType.POPUP) {
            return false;
        }

        // For non-popup widgets, 1x1 hides it, 2x1 shows it only for the WEATHER view type, and
        // every other size shows it.
        switch (widgetData.getSize()) {
            case APPWIDGET_1x1:
                return false;
            case APPWIDGET_2x1:
                return widgetData.getViewType() == WidgetKind.WEATHER;
            default:
                return true;
        }
    }

    /**
     * アメダス設定を表示するか？
     *
     * @return 表示する場合はtrue
     */
    public boolean hasCalsatro() {
        // True for the CALSATRO and MIXED view types, which edit the first Calsatro slot. Only
        // MIXED also shows the second slot, through isMixed.
        switch (widgetData.getViewType()) {
            case CALSATRO:
            case MIXED:
                return true;

            default:
                return false;
        }
    }

    public boolean isMixed() {
        return widgetData.getViewType() == WidgetKind.MIXED;
    }

    /**
     * ライセンス済みか？
     *
     * @return ライセンス済みの場合はtrue
     */
    public boolean isLicensed() {
        return LicenseService.isLicensed(getActivity());
    }

    /**
     * 2つ目のIntent設定を表示するか？
     *
     * @return 表示する場合はtrue
     */
    public boolean showSecondIntent() {
        // Unlicensed installs never get the second intent, whatever the view type or size.
        if (!LicenseService.isLicensed(getActivity())) {
            return false;
        }

        // For licensed installs, LARGE always shows it, MIXED shows it except at 1x1 and 2x1, and
        // every other view type hides it. For example, MIXED at 4x2 gives true and MIXED at 2x1
        // gives false.
        switch (widgetData.getViewType()) {
            case MIXED:
                switch (widgetData.getSize()) {
                    case APPWIDGET_1x1:
                    case APPWIDGET_2x1:
                        return false;

                    default:
                        return true;
                }

            case LARGE:
                return true;

            default:
                return false;
        }
    }

    /**
     * 更新日時を表示するか？
     *
     * @return 表示する場合はtrue
     */
    public boolean showRefreshTime() {
        switch (widgetData.getViewType()) {
            case WEATHER:
            case FIVE_DAYS:
                return true;

            default:
                return false;
        }
    }

    /**
     * スタイル設定可能か？
     *
     * @return 可能な場合はtrue
     */
    public boolean showStyleConfigure() {
        return LicenseService.isLicensed(getActivity());
    }

    /**
     * 表示タイプを表示するか？
     *
     * @return 表示する場合はtrue
     */
    public boolean showViewType() {
        // Popup widgets show the view-type choice only at 1x1, 3x1 and 4x1. Any other category
        // hides it only at 4x2. For example, a FRAME widget at 4x2 returns false, while a FRAME
        // widget at 2x1 falls through to true.
        if (widgetData.getCategory() == WidgetType.POPUP) {
            switch (widgetData.getSize()) {
                case APPWIDGET_1x1:
                case APPWIDGET_3x1:
                case APPWIDGET_4x1:
                    return true;
                default:
                    return false;
            }
        } else if (widgetData.getSize() == AppWidgetSize.APPWIDGET_4x2) {
            return false;
        }

        return true;
    }

    /**
     * Event to a preference
     */
    @Override
    public void onEvent(String eventId, Object param) {
        // A null event id is ignored here.
        if (eventId == null) {
            return;
        }

        // A view-type change is forwarded first to the location and refresh-interval preferences,
        // whose classes must implement EventListener or the cast throws. Then the visibility rules
        // are rerun, each reading the view type from widgetData. A change in either Calsatro slot
        // is passed to the other slot's preference, because a pick can swap the two values.
        if (eventId.equals("appwidget.config.viewtype")) {
            ((EventListener) preferences.get("appwidget.config.location").getPreference()).onEvent(eventId, param);
            ((EventListener) preferences.get("appwidget.config.refreshinterval").getPreference()).onEvent(eventId, param);

            // スタイル
            setPreferenceVisible("appwidget.config.style.line", showLineStyle(), styleCategory);
            // 詳細設定
            setPreferenceVisible("appwidget.config.refreshtime", showRefreshTime(), detailsCategory);
            // Only line style, refresh time, the two Calsatro slots and the two intents follow a
            // view-type change. Background alpha, style configure and the view-type entry keep the
            // state that buildPreferences gave them.
            setPreferenceVisible("appwidget.config.calsatro.0", hasCalsatro(), detailsCategory);
            setPreferenceVisible("appwidget.config.calsatro.1", isMixed(), detailsCategory);
            setPreferenceVisible("appwidget.config.intent_0", isLicensed(), detailsCategory);
            setPreferenceVisible("appwidget.config.intent_1", showSecondIntent(), detailsCategory);
        } else if (eventId.equals("appwidget.config.calsatro.0")) {
            ((EventListener) preferences.get("appwidget.config.calsatro.1").getPreference()).onEvent(eventId, param);
        } else if (eventId.equals("appwidget.config.calsatro.1")) {
            ((EventListener) preferences.get("appwidget.config.calsatro.0").getPreference()).onEvent(eventId, param);
        }
    }

    /**
     * Preferenceの表示/非表示を設定します
     *
     * @param category      カテゴリID
     * @param show          表示状態
     * @param appendedGroup 追加するPreferenceGroup
     */
    public final void setPreferenceVisible(String category, boolean show, PreferenceCategory appendedGroup) {
        // The key must be one stored by buildPreferences; an unknown key gives a null holder and
        // the next line throws.
        CategoryAttachment holder = preferences.get(category);

        // The group changes only when the current state differs, so repeating a call with the same
        // flag does nothing.
        if (holder.isAttached() != show) {
            if (show) {
                holder.attach(appendedGroup);
            } else {
                holder.detach();
            }
        }
    }

    /**
     * スタイルの透明度を適用します
     */
    public void applyDefaultAlpha() {
        // 背景色の透明度
        if (widgetStyle.backgroundAlpha == null) {
            // Only alphas that the loaded style leaves null are filled, from app settings, with
            // fallbacks of 30 for background and 0 for line. Values already in the style are kept.
            widgetStyle.backgroundAlpha = settings.getInt("appwidget.alpha.background.default", 30);
        }
        // 線色の透明度
        if (widgetStyle.lineAlpha == null) {
            widgetStyle.lineAlpha = settings.getInt("appwidget.alpha.line.default", 0);
        }
    }

    /**
     * 指定IDのAppWidgetを削除します
     */
    public void deleteWidget() {
        Activity activity = getActivity();

        int appWidgetId = widgetData.getAppWidgetId();

        AppWidgetManager wm = AppWidgetManager.getInstance(activity);

        // Widget管理情報が存在しない場合は処理しない
        if (wm.getAppWidgetInfo(appWidgetId) == null) {
            // Without provider info for this id, only a cancel result is returned and nothing is
            // deleted.
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            // Widget関連ファイルの削除
            AppWidgetStorage.deleteFiles(activity, appWidgetId);

            // 削除
            activity.getContentResolver().delete(DatabaseProvider.AppWidgetTable.CONTENT_URI, "AppWidgetId=?",
                    new String[]{String.valueOf(appWidgetId)});

            // Widget登録を解除
            AppWidgetHost host = new AppWidgetHost(activity, 0);
            // Stored files and the database row are removed first, then the host id is released.
            // The periodic job is cancelled before the result is set.
            host.deleteAppWidgetId(appWidgetId);

            // 結果を返す
            Intent result = new Intent();
            // The result carries the removed widget's id under appWidgetId.
            result.putExtra("appWidgetId", appWidgetId);

            // ジョブをキャンセル
            PeriodicJobs.cancelWidgetJob(activity, appWidgetId);

            activity.setResult(Activity.RESULT_OK, result);
        }

        // The activity finishes in both branches.
        activity.finish();
    }

    /**
     * Preferenceの作成
     */
    public void buildPreferences() {
        // 地域設定
        LocationPreference locationPref = new LocationPreference(this, widgetData);
        // Location, refresh interval and style are given a category when they are wrapped. The
        // rest are wrapped without one, and only the checks at the end of this method attach them.
        preferences.put("appwidget.config.location", new CategoryAttachment(locationPref, baseCategory));

        // 表示設定
        ViewTypePreference viewTypePref = new ViewTypePreference(this, widgetData);
        preferences.put("appwidget.config.viewtype", new CategoryAttachment(viewTypePref));

        // 更新間隔
        RefreshIntervalPreference refreshIntervalPref = new RefreshIntervalPreference(this, widgetData);
        preferences.put("appwidget.config.refreshinterval", new CategoryAttachment(refreshIntervalPref, baseCategory));

        // スタイル
        StylePreference stylePref = new StylePreference(this, widgetData);
        preferences.put("appwidget.config.style", new CategoryAttachment(stylePref, styleCategory));

        // 更新日時
        RefreshTimePreference refreshTimePref = new RefreshTimePreference(this, widgetData);
        preferences.put("appwidget.config.refreshtime", new CategoryAttachment(refreshTimePref));

        // アメダス(0)
        CalsatroPreference calsatro0Pref = new CalsatroPreference(this, widgetData, "appwidget.config.calsatro.0");
        preferences.put("appwidget.config.calsatro.0", new CategoryAttachment(calsatro0Pref));
        // アメダス(1)
        CalsatroPreference calsatro1Pref = new CalsatroPreference(this, widgetData, "appwidget.config.calsatro.1");
        preferences.put("appwidget.config.calsatro.1", new CategoryAttachment(calsatro1Pref));

        // 背景色の透明度
        SelectableIntPreference backgroundAlphaPref = new SelectableIntPreference(getActivity(), null);
        backgroundAlphaPref.setTitle(R.string.pref_appwidget_style_background);
        backgroundAlphaPref.setDialogTitle(R.string.pref_appwidget_style_background);
        backgroundAlphaPref.setMinSummary(R.string.summary_appwidget_style_alpha_min);
        backgroundAlphaPref.setMaxSummary(R.string.summary_appwidget_style_background_max);
        backgroundAlphaPref.setSummary(R.string.summary_appwidget_style_alpha);
        // applyDefaultAlpha has already run on the worker thread, so this value is never left null
        // by a style that lacks an alpha.
        backgroundAlphaPref.setValue(widgetStyle.backgroundAlpha);
        // Orders 10 and 11 put background before line alpha within their group. The
        // style-configure entry uses 100 so that it sorts after both.
        backgroundAlphaPref.setOrder(10);
        backgroundAlphaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The listener writes straight into widgetStyle; returning true lets the
                // preference keep the new value.
                widgetStyle.backgroundAlpha = (Integer) newValue;
                return true;
            }
        });
        preferences.put("appwidget.config.style.background", new CategoryAttachment(backgroundAlphaPref));

        // 線色の透明度
        SelectableIntPreference lineAlphaPref = new SelectableIntPreference(getActivity(), null);
        lineAlphaPref.setTitle(R.string.pref_appwidget_style_line);
        lineAlphaPref.setDialogTitle(R.string.pref_appwidget_style_line);
        lineAlphaPref.setMinSummary(R.string.summary_appwidget_style_alpha_min);
        lineAlphaPref.setMaxSummary(R.string.summary_appwidget_style_line_max);
        lineAlphaPref.setSummary(R.string.summary_appwidget_style_alpha);
        lineAlphaPref.setValue(widgetStyle.lineAlpha);
        lineAlphaPref.setOrder(11);
        lineAlphaPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                widgetStyle.lineAlpha = (Integer) newValue;
                return true;
            }
        });
        preferences.put("appwidget.config.style.line", new CategoryAttachment(lineAlphaPref));

        // スタイル設定コンフィグレーション
        Preference styleConfigurePref = new Preference(getActivity());
        styleConfigurePref.setTitle(R.string.pref_appwidget_style_configure);
        styleConfigurePref.setSummary(R.string.summary_appwidget_style_configure);
        styleConfigurePref.setOrder(100);
        styleConfigurePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The current style goes out as a parcelable extra, and request code 3 routes the
                // edited style back through onActivityResult.
                Intent intent = new Intent("sample.weathernow.action.APPWIDGET_STYLE_CONFIGURE");
                intent.putExtra("appWidgetStyle", widgetStyle);
                startActivityForResult(intent, 3);
                // Returning false leaves the click to the default Preference handling as well.
                return false;
            }
        });
        preferences.put("appwidget.config.style.configure", new CategoryAttachment(styleConfigurePref));

        // インテント（0）
        IntentPreference intent0Pref = new IntentPreference(this, widgetData, "appwidget.config.intent_0");
        preferences.put("appwidget.config.intent_0", new CategoryAttachment(intent0Pref));
        // インテント（１）
        IntentPreference intent1Pref = new IntentPreference(this, widgetData, "appwidget.config.intent_1");
        preferences.put("appwidget.config.intent_1", new CategoryAttachment(intent1Pref));

        // 追加／削除
        if (showViewType())
            preferences.get("appwidget.config.viewtype").attach(baseCategory);

        // Each optional preference is attached at most once here, using the same rules that
        // onEvent reapplies later. Background alpha appears only for FRAME widgets and is not
        // rechecked on events.
        if (isFrameType()) {
            preferences.get("appwidget.config.style.background").attach(styleCategory);
        }

        if (showLineStyle()) {
            preferences.get("appwidget.config.style.line").attach(styleCategory);
        }

        if (showRefreshTime()) {
            preferences.get("appwidget.config.refreshtime").attach(detailsCategory);
        }

        if (hasCalsatro()) {
            preferences.get("appwidget.config.calsatro.0").attach(detailsCategory);
        }

        if (isMixed()) {
            preferences.get("appwidget.config.calsatro.1").attach(detailsCategory);
        }

        if (showStyleConfigure()) {
            preferences.get("appwidget.config.style.configure").attach(styleCategory);
        }

        if (isLicensed()) {
            preferences.get("appwidget.config.intent_0").attach(detailsCategory);
        }

        if (showSecondIntent()) {
            preferences.get("appwidget.config.intent_1").attach(detailsCategory);
        }
    }

    /**
     * Copies the alpha values now held in widgetStyle into the two alpha preferences, so their
     * dialogs show the current style's numbers.
     */
    public void updateStyleAlpha(AppWidgetStyle style) {
        // 背景色の透明度
        ((SelectableIntPreference) preferences
                .get("appwidget.config.style.background").getPreference())
                .setValue(widgetStyle.backgroundAlpha);
        // 線色の透明度
        ((SelectableIntPreference) preferences
                .get("appwidget.config.style.line").getPreference())
                .setValue(widgetStyle.lineAlpha);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results with data are handled, so a cancelled pick changes nothing.
        // Request code 1 is location, 2 is the style list and 3 is the style editor started from
        // the configure entry.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 1: // 地域選択
                    // A missing extra gives 0, the same value that Done treats as no location.
                    int locationId = data.getIntExtra("locationId", 0);
                    LocationPreference locationPref = (LocationPreference) preferences
                            .get("appwidget.config.location").getPreference();
                    locationPref.setLocationId(locationId);
                    break;

                case 2: // スタイル選択
                    String styleId = data.getStringExtra("noxi.weathernow.extra.STYLE_ID");
                    if (styleId != null) {
                        widgetData.setStyleId(styleId);

                        // スタイル選択を更新
                        ((EventListener) preferences.get("appwidget.config.style").getPreference()).onEvent(null, null);

                        // スタイルを変更 ＆ Alphaを適用
                        if (styleId.equals("DefaultStyleId")) {
                            // DefaultStyleId maps to a new empty AppWidgetStyle and the default
                            // store.
                            widgetStyle = new AppWidgetStyle();
                            styleLoader = new WidgetStyleStore(getActivity());
                        } else {
                            try {
                                styleLoader = new WidgetStyleStore(getActivity(), styleId);
                                widgetStyle = styleLoader.getWidgetStyle(widgetData.getCategory());
                            } catch (Exception e) {
                                // If the named style fails to load, the default store and an empty
                                // style are used, so the screen keeps a usable style.
                                styleLoader = new WidgetStyleStore(getActivity());
                                widgetStyle = new AppWidgetStyle();
                            }
                        }

                        // A newly loaded style may lack alphas, so defaults are filled before the
                        // preferences are refreshed.
                        applyDefaultAlpha();

                        updateStyleAlpha(widgetStyle);
                    }
                    break;

                case 3: // スタイル設定
                    AppWidgetStyle style = data.getParcelableExtra("appWidgetStyle");
                    if (style != null) {
                        // The edited style replaces the current one entirely.
                        widgetStyle = style;
                        updateStyleAlpha(style);
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppWidgetData取得
        Bundle b = getArguments();
        if (b != null) {
            widgetData = b.getParcelable("appWidgetData");
        }
        // Without widget data nothing can be configured, so the activity is finished and setup
        // stops here.
        if (widgetData == null) {
            Log.e(TAG, "AppWidgetData is null");
            getActivity().finish();
            return;
        }

        // This default view type is set before the preferences are built, because their visibility
        // rules switch on it. Popup 1x1 gets CALSATRO and other popups get WEATHER. Other categories
        // get MIXED at 4x2 and WEATHER otherwise.
        if (widgetData.getViewType() == null) {
            if (widgetData.getCategory() == WidgetType.POPUP) {
                if (widgetData.getSize() == AppWidgetSize.APPWIDGET_1x1) {
                    widgetData.setViewType(WidgetKind.CALSATRO);
                } else {
                    widgetData.setViewType(WidgetKind.WEATHER);
                }
            } else {
                if (widgetData.getSize() == AppWidgetSize.APPWIDGET_4x2) {
                    widgetData.setViewType(WidgetKind.MIXED);
                } else {
                    widgetData.setViewType(WidgetKind.WEATHER);
                }
            }
        }

        // applyDefaultAlpha reads settings on the worker thread, so settings is assigned before
        // that thread starts.
        settings = AppSettings.getInstance(getActivity());

        // Preference読み込み
        addPreferencesFromResource(R.xml.appwidget_configure);

        // 各カテゴリ
        baseCategory = findPreference("appwidget.base");
        styleCategory = findPreference("appwidget.style");
        detailsCategory = findPreference("appwidget.details");

        // The style loader and the style are set up on this separate thread. The preferences and
        // the menu (Done reads the style) follow on the UI thread, only when isAdded() is true and
        // isRemoving() is false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // スタイルローダーを作成
                if (widgetData.getStyleId() == null || widgetData.getStyleId().equals("DefaultStyleId")) {
                    styleLoader = new WidgetStyleStore(getActivity());
                } else {
                    try {
                        styleLoader = new WidgetStyleStore(getActivity(), widgetData.getStyleId());
                    } catch (Exception e) {
                        styleLoader = new WidgetStyleStore(getActivity());
                    }
                }

                // 前回保存されたスタイルを復元する
                File file = AppWidgetStorage.getStyleFile(getActivity(), widgetData.getAppWidgetId());
                // A style saved earlier for this widget id takes priority. It is used only if
                // parseStyle returns non-zero, and a parse error is logged and skipped.
                if (file.exists()) {
                    StyleXmlReader reader = null;
                    try {
                        reader = new StyleXmlReader(file);
                        if (reader.parseStyle() != 0) {
                            widgetStyle = (AppWidgetStyle) reader.getStyle().parse();
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Error at loading internal AppWidgetStyle file");
                    } finally {
                        if (reader != null) {
                            try {
                                // An IOException from close is ignored and does not change what
                                // was loaded.
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                // 存在しなければ初期化する
                if (widgetStyle == null) {
                    // With no saved style, or after a failed load, an empty style is used.
                    widgetStyle = new AppWidgetStyle();
                }

                applyDefaultAlpha();

                // Building preferences touches the view hierarchy, so it is posted to the main
                // looper rather than run here.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && !isRemoving()) {
                            buildPreferences();
                            setHasOptionsMenu(true);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.appwidget_configs, menu);
    }

    @Override
    public void onDestroy() {
        // All held references are dropped once the fragment is destroyed.
        super.onDestroy();

        widgetData = null;
        widgetStyle = null;
        styleLoader = null;

        baseCategory = null;
        styleCategory = null;
        detailsCategory = null;

        preferences = null;
        settings = null;
    }

    /**
     * Saves in the background behind a non-cancelable spinner, then schedules updates and finishes
     * the activity on the UI thread.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;

        /**
         * The style is written through styleLoader before the widget data goes to
         * AppWidgetStorage. Both writes run off the UI thread.
         */
        @Override
        public Void doInBackground(Void... voids) {
            // スタイル保存
            styleLoader.saveWidget(widgetData, widgetStyle);

            // 設定保存
            AppWidgetStorage.getInstance(getActivity()).save(widgetData);

            return null;
        }

        /**
         * An immediate update is scheduled with a 0 delay. Any existing periodic job is then
         * cancelled before a new one is scheduled with the widget's interval, so a changed
         * interval replaces the old schedule.
         */
        public void finishWithResult() {
            // Widgetを更新
            WidgetJobs.scheduleWidgetUpdate(getActivity(), widgetData.getAppWidgetId(), 0L, null);

            // 定期更新のJobをキャンセル
            PeriodicJobs.cancelWidgetJob(getActivity(), widgetData.getAppWidgetId());

            // 定期更新のJobをスケジュールする
            PeriodicJobs.schedulePeriodicWidgetUpdate(getActivity(), widgetData.getAppWidgetId(), widgetData.getInterval());

            // 結果を返す
            Intent result = new Intent();
            result.putExtra("appWidgetId", widgetData.getAppWidgetId());
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }

        @Override
        public void onPostExecute(Void unused) {
            // The dialog is dismissed before the activity that owns it is finished.
            progressDialog.dismiss();

            finishWithResult();
        }

        @Override
        public void onPreExecute() {
            // The spinner is shown on the UI thread before doInBackground starts.
            // setCancelable(false) keeps back presses from closing it mid-save.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.message_in_processed));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
