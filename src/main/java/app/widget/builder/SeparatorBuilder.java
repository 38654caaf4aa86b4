/*
 * Builds the vertical separator line. The layout's default image is kept unless the style has a
 * line alpha other than 100; in that case a per-widget separator image URI is set.
 */
package app.widget.builder;

import android.widget.RemoteViews;

import app.widget.AppWidgetStorage;
import app.widget.AppWidgetView;

import jp.co.valvolix.weathernow.R;

/**
 * 区切り線のウィジットを表示させるビルダー。
 */
public final class SeparatorBuilder extends BaseViewBuilder {

    /**
     * コンストラクタ。
     *
     * @param view コントローラ
     */
    public SeparatorBuilder(AppWidgetView view) {
        super(view);
    }

    /**
     * 表示用のウィジットを生成する。
     *
     * @return 表示用のウィジットを生成する
     */
    @Override
    public RemoteViews build() {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_line_vertical);
        // A null lineAlpha or exactly 100 keeps the default image. A value such as 60 switches to
        // the stored image.
        if ( style.lineAlpha != null && style.lineAlpha != 100 )
            views.setImageViewUri(R.id.separator, AppWidgetStorage.WidgetImageUris.separatorUri(context, appWidgetData.getAppWidgetId()));
        return views;
    }
}
