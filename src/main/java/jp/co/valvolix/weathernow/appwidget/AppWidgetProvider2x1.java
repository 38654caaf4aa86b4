/*
 * Empty subclass that reuses every AppWidgetProvider1x1 callback under a separate provider class.
 */
package jp.co.valvolix.weathernow.appwidget;

public final class AppWidgetProvider2x1 extends AppWidgetProvider1x1 {
}
