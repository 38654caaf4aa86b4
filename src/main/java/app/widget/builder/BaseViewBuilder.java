/*
 * Shared base for the widget view builders. The constructor copies the controller's application
 * context, widget data, style, icon table and font colours into final fields once, and each
 * subclass's build() reads them. setWeatherIcon lets subclasses fill an image view either from a
 * downloaded icon file or from a bundled drawable.
 */
package app.widget.builder;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.RemoteViews;

import app.style.FontColors;
import app.style.IconTable;
import app.widget.AppWidgetStorage;
import app.widget.AppWidgetView;

import java.io.IOException;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;

/**
 * 表示用のウィジットを生成するビルダー。
 */
public abstract class BaseViewBuilder implements ViewBuilder {
    public final AppWidgetView controller;

    /** コンテキスト */
    public final Context context;

    /** ウィジット設定情報 */
    public final AppWidgetData appWidgetData;

    /** アプリウィジットのスタイル */
    public final AppWidgetStyle style;

    /** アイコンのテーブル */
    public final IconTable iconSet;

    /** フォント色一覧 */
    public final FontColors fontColors;

    /**
     * コンストラクタ。
     *
     * @param controller コントローラ
     */
    public BaseViewBuilder(AppWidgetView controller) {
        this.controller = controller;
        // Holds the application context taken from the controller's context. Subclasses use it for
        // the package name, resources and image URIs.
        this.context = controller.getContext().getApplicationContext();
        this.appWidgetData = controller.getWidgetData();
        this.style = controller.getStyle();
        this.iconSet = controller.getIconStore();
        this.fontColors = controller.getColors();
    }

    /**
     * 指定したインデックスの天気アイコンを表示させる。
     *
     * @param remoteView 表示対象となるビュー
     * @param viewId ビューに対応付けられたID
     * @param iconIndex 天気アイコンのインデックス
     *
     * @return 設定された後のリモートビュー
     */
    public RemoteViews setWeatherIcon(RemoteViews remoteView, int viewId, int iconIndex) {
        // A negative index leaves the view untouched, so the layout's own image stays.
        if ( iconIndex < 0 )
            return remoteView;

        // A non-null name means the icon table supplies a named icon. Null falls back to the
        // bundled array at the same index.
        String drawable = iconSet.getIcon(iconIndex);
        if ( drawable != null ) {
            try {
                // A failed download is swallowed, and the URI on the next line is set even when
                // this throws.
                controller.downloadIcon(drawable);
            } catch (IOException e) {
                // ignore
            }
            remoteView.setImageViewUri(viewId, AppWidgetStorage.WidgetImageUris.iconUri(context, appWidgetData.getAppWidgetId(), drawable));
        } else {
            TypedArray icons = context.getResources().obtainTypedArray(R.array.weathericon_small);

            // getResourceId returns 0 when the array has no resource at iconIndex. The array is
            // recycled right after the read.
            remoteView.setImageViewResource(viewId, icons.getResourceId(iconIndex, 0));
            icons.recycle();
        }
        return remoteView;
    }
}
