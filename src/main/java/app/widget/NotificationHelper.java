/*
 * Shows an app widget's content as an ongoing notification and cancels it again. Each notification
 * uses a shared tag and the widget id. showNotification builds the tap intent and works out which
 * date the view should show. On Android 8 and later it makes sure the notification channel exists,
 * then posts the RemoteViews built by the AppWidgetView with a small icon chosen from the weather
 * icon index. getInstance keeps one helper bound to the application context.
 */
package app.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;

import app.util.DeviceUtils;

import android.support.v4.app.NotificationCompat;

import jp.co.valvolix.weathernow.R;

import org.threeten.bp.LocalDateTime;

/**
 * 通知ヘルパ(シングルトン)
 *  通知ウィジェット表示
 */
public final class NotificationHelper {

    public static NotificationHelper instance;

    public final NotificationManager notificationManager;

    public final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * ファクトリーメソッド
     * 
     * @param context コンテキスト
     * @return インスタンス
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * ウィジッドIDを指定して通知を消す。
     * 
     * @param appWidgetId ウィジェットID
     */
    public void cancelNotification(int appWidgetId) {
        // Tag and id must match those used by showNotification for that widget's notification to
        // be removed.
        notificationManager.cancel("appwidget_notify", appWidgetId);
    }

    /**
     * 通知表示
     * @param appWidgetView 通知ウィジェット
     */
    public void showNotification(AppWidgetView appWidgetView) {
        Intent launchIntent = appWidgetView.getWidgetData().getIntent0();
        if (launchIntent == null) { // タップ時の起動インテントがない場合は、メイン画面を起動する。
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        // The widget id is used as the request code, so each widget gets its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, appWidgetView.getWidgetData().getAppWidgetId(),
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        LocalDateTime now = LocalDateTime.now();

        WidgetKind viewType = appWidgetView.widgetData.viewType;
        // For weather and five-day views, time -11 always moves the shown date to tomorrow.
        // Another hour value moves it once the current hour reaches it, e.g. time 18 at 19:00,
        // while -10 keeps today; other kinds always show today.
        if (viewType == WidgetKind.WEATHER || viewType == WidgetKind.FIVE_DAYS) {
            if (appWidgetView.widgetData.time != -10) {
                if (appWidgetView.widgetData.time == -11) {
                    now = now.plusDays(1L);
                } else if (now.getHour() >= appWidgetView.widgetData.time) {
                    now = now.plusDays(1L);
                }
            }
        }

        String channelId;

        // When isShowNotifyIcon is true the default channel is used, otherwise the silent one.
        if (appWidgetView.style.isShowNotifyIcon()) {
            // 音ありのチャンネルの場合
            channelId = "weathernow:notification_widget:default";
        } else {
            channelId = "weathernow:notification_widget:silent";
        }

        // Android8以上で使う場合は、通知チャンネルが必要
        if (DeviceUtils.isAtLeastO()) {
            // An existing channel is reused as is. Only a missing one is created: low importance
            // for the default channel, minimum importance for the silent one, public on the lock
            // screen and without a badge.
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                String name = channelId.equals("weathernow:notification_widget:default") ? "通知ウィジェット"
                        : "通知ウィジェット（アイコンなし）";
                int importance = channelId.equals("weathernow:notification_widget:default") ? NotificationManager.IMPORTANCE_LOW
                        : NotificationManager.IMPORTANCE_MIN;
                channel = new NotificationChannel(channelId, name, importance);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContent(appWidgetView.buildViews(now.toLocalDate()));
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        // A non-negative index selects an entry of stat_notify_weathers, with stat_weather_unknown
        // if that entry has no resource; a null or negative index uses stat_weather_unknown
        // directly.
        if (appWidgetView.iconIndex != null && appWidgetView.iconIndex.intValue() >= 0) {
            TypedArray images = context.getResources().obtainTypedArray(R.array.stat_notify_weathers);
            int resourceId = images.getResourceId(appWidgetView.iconIndex, R.drawable.stat_weather_unknown);
            builder.setSmallIcon(resourceId);
            images.recycle();
        } else { // 天気アイコンなし
            builder.setSmallIcon(R.drawable.stat_weather_unknown);
        }

        // Reusing the same tag and widget id replaces that widget's previous notification instead
        // of adding another.
        notificationManager.notify("appwidget_notify", appWidgetView.getWidgetData().getAppWidgetId(), builder.build());
    }
}
