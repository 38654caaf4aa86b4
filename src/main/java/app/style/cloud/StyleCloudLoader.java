package app.style.cloud;

import android.content.Context;

import app.style.DatabaseStyleRepository;
import app.style.StyleCloudParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import app.util.AppServer;
import app.util.NetworkTimeouts;
import jp.co.valvolix.weathernow.style.StyleCloudData;
import jp.co.valvolix.weathernow.style.StyleData;

/**
 * クラウドのスタイル一覧を取得する。
 *
 */
public final class StyleCloudLoader extends android.support.v4.content.AsyncTaskLoader<ArrayList<StyleCloudData>> {

    /**
     * Last list passed to deliverResult. onStartLoading() re-delivers it and starts a fetch only when it is null or takeContentChanged() is
     * true.
     */
    public ArrayList<StyleCloudData> styles;

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     */
    public StyleCloudLoader(Context context) {
        super(context);
    }

    /** {@inheritDoc} */
    @Override
    public void deliverResult(ArrayList<StyleCloudData> data) {
        if (data == null) {
            // A failed fetch is passed on, so the list stops loading and shows its error text.
            if (isStarted()) {
                super.deliverResult(null);
            }
            return;
        }
        // When isReset() holds and a list is already cached, the new data is not marked or delivered,
        // and the cache is dropped.
        if (isReset() && styles != null) {
            // キャッシュ済みデータを破棄して終了する。
            styles = null;
            return;
        }
        // まず、既にダウンロード済みのスタイルを取得する。
        // データベースからローカルのスタイルを読み込む。
        DatabaseStyleRepository repository = DatabaseStyleRepository.getInstance(getContext());
        Map<String, StyleData> downloaded = repository.loadDownloaded();

        // With no downloaded styles, every entry keeps installed and updateAvailable as the parser
        // left them.
        if (downloaded.size() != 0) {
            // ダウンロード済み件数が1件以上の場合
            for (StyleCloudData cloudData : data) {
                if (downloaded.containsKey(cloudData.id)) {
                    cloudData.installed = true;
                    // バージョンをチェックしてアップデートの可能性を示す
                    StyleData d = downloaded.get(cloudData.id);
                    // Only a strictly higher cloud version flags an update. An equal or lower one
                    // does not.
                    if (d.getVersion() < cloudData.version) {
                        cloudData.updateAvailable = true;
                    }
                }

            }
        }
        styles = data;
        if (isStarted()) {
            super.deliverResult(styles);
        }
    }

    /** {@inheritDoc} */
    @Override
    public ArrayList<StyleCloudData> loadInBackground() {
        URLConnection connection = null;
        StyleCloudParser parser = null;
        try {
            URL url = new URL(AppServer.url("http://www.style-server.example/style/query.php?version=2"));
            connection = url.openConnection();
            connection.setConnectTimeout(NetworkTimeouts.getConnectionTimeout(getContext()));
            connection.setReadTimeout(NetworkTimeouts.getTextTimeout(getContext()));
            parser = new StyleCloudParser(
                    new BufferedReader(new InputStreamReader(connection.getInputStream())));
            return parser.parseStyles();
        } catch (Exception e) {
            return null;
        } finally {
            if (parser != null) {
                try {
                    parser.close();
                } catch (IOException e) {
                    /* Ignore */
                }
            }
        }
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
        if (styles != null) {
            deliverResult(styles);
        }
        if (takeContentChanged() || styles == null) {
            forceLoad();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }
}
