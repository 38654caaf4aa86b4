package app.widget.builder;

import android.widget.RemoteViews;

/**
 * 表示用のウィジットを生成するビルダー。
 */
public interface ViewBuilder {
    /**
     * 表示用のウィジットを生成する。
     *
     * @return 表示用のウィジットを生成する
     */
    public RemoteViews build();
}
