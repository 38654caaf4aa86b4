/*
 * Loads the locally stored styles on a background thread, keeps those usable by the given widget
 * type and sorts them by name. It enables the style whose id matches selectedStyleId and puts a
 * built-in default entry first. Each start of loading forces a fresh query, and stopping or
 * resetting cancels the one in flight.
 */
package app.style.cloud;

import android.content.Context;

import app.style.DatabaseStyleRepository;
import app.widget.WidgetType;

import java.util.ArrayList;

import jp.co.valvolix.weathernow.style.StyleData;

/**
 * スタイル一覧を読み込む。
 *
 */
public final class StyleListLoader extends android.support.v4.content.AsyncTaskLoader<ArrayList<StyleData>> {

    public String selectedStyleId;
    public WidgetType widgetType;

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     */
    public StyleListLoader(Context context, String selectedStyleId, WidgetType widgetType) {
        super(context);
        this.selectedStyleId = selectedStyleId;
        this.widgetType = widgetType;
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<StyleData> loadInBackground() {
        DatabaseStyleRepository repository = DatabaseStyleRepository.getInstance(getContext());

        String where = null;
        // Each widget type picks a column name, and the clause then keeps rows where that column
        // or Icon is non-null; any type without a case here, MANAGEMENT included, leaves where as
        // null.
        switch (widgetType) {
        case FRAME:
            where = "FrameWidget";
            break;
        case POPUP:
            where = "PopupWidget";
            break;
        case NOTIFICATION:
            where = "NotifyWidget";
            break;
        case APPLICATION:
            where = "MainView";
            break;
        default:
            where = null;
            break;
        }
        // Example: POPUP gives "PopupWidget IS NOT NULL OR Icon IS NOT NULL".
        if (where != null) {
            where += " IS NOT NULL OR Icon IS NOT NULL";
        }

        ArrayList<StyleData> styles =
            repository.queryStyles(where, null, "StyleName ASC");

        // Only the first match is enabled, and selected records whether any match was found, so
        // the default entry is enabled only when none was.
        boolean selected = false;
        if (selectedStyleId != null) {
            for (StyleData style : styles) {
                if (selectedStyleId.equals(style.getDefineId())) {
                    // チェック済みにする。
                    style.setEnabled(true);
                    selected = true;
                    break;
                }
            }
        }

        // The default entry is left out for MANAGEMENT and when the query returned no rows, so an
        // empty result stays empty.
        if (widgetType != WidgetType.MANAGEMENT && styles.size() > 0) {
            StyleData defaultStyle = createDefaultStyle();
            if (!selected) {
                defaultStyle.setEnabled(true);
            }
            styles.add(0, defaultStyle);
        }

        return styles;
    }

    public final StyleData createDefaultStyle() {
        StyleData data = new StyleData();
        data.setDefineId("DefaultStyleId");
        data.setStyleName("標準スタイル");
        data.setAuthorName("sample-author");
        return data;
    }

    /** {@inheritDoc} */
    @Override
    public void onReset() {
        super.onReset();
        onStopLoading();
    }

    /** {@inheritDoc} */
    @Override
    public void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    /** {@inheritDoc} */
    @Override
    public void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }
}
