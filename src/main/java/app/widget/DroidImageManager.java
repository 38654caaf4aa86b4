/*
 * Keeps a daily set of PNG illustrations in a private "droid_img" directory and gives a widget
 * image view one of them at random. updateWidget drives the flow. At most once per successful day,
 * recorded as a day key in the default shared preferences, it runs downloadImages on a separate
 * thread and waits for it. downloadImages empties the directory, fetches a zip into the cache
 * directory and extracts only the droid*.png entries. setDroidImage then points the view at one
 * extracted file through a content URI, or falls back to a random bundled drawable; the singleton
 * shares checkTime and the Random across callers.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.util.AppServer;
import app.util.DeviceUtils;
import app.util.NetworkTimeouts;

import jp.co.valvolix.weathernow.R;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Androidオリジナルイラストを管理するマネージャ。
 * イラストの一覧をzipにまとめてサーバから取得する。
 * 
 *
 */
public final class DroidImageManager {

    public static DroidImageManager instance;

    public final Context context;

    public final File imageDir;

    /**
     * Day key of the last successful download, in the year*10000+month*100+day form that
     * updateWidget computes. It is read from preferences at construction and is 0 when never
     * stored, so the first updateWidget always downloads.
     */
    public int checkTime;

    public final Random random;

    /**
     * ファイルフィルタとして使うオブジェクト。
     */
    public final FileFilter imageFilter = new FileFilter() {

        @Override
        public boolean accept(File file) {
            // Directories are rejected; regular files pass only when their name starts with
            // "droid" and ends with ".png".
            return file.isDirectory() ? false : isDroidFile(file.getName());
        }
    };

    /**
     * コンストラクタ。
     * @param context コンテキスト
     */
    public DroidImageManager(Context context) {
        this.context = context;
        this.imageDir = new File(context.getFilesDir(), "droid_img");
        this.checkTime = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("droidmanager.checktime", 0);
        this.random = new Random();
    }

    /**
     * サーバから取得するzipに含まれる対象ファイルかどうか判断する
     * @param filename ファイル名
     * @return 対象の場合はtrue
     */
    public static boolean isDroidFile(String filename) {
        return matchesDroidName(filename);
    }

    /**
     * ファクトリーメソッド。
     * @param context コンテキスト
     * @return インスタンス
     */
    public static synchronized DroidImageManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so the long-lived
            // singleton does not keep an activity or service.
            instance = new DroidImageManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 有効なイラストファイルパターンかどうか判断する。
     * @param fileName ファイル名
     * @return 有効にファイルならtrue
     */
    public static final boolean matchesDroidName(String fileName) {
        // Case-sensitive test on the whole string; for zip entries that is the full entry path, so
        // "droid_01.png" and "droid/a.png" match, but "img/droid_01.png" does not.
        return fileName.startsWith("droid") && fileName.endsWith(".png");
    }

    /**
     * イラストを描画対象にセットする。
     */
    public final void setDroidImage(RemoteViews views, int rid) {
        if (imageDir.exists()) {
            final File files[] = imageDir.listFiles(imageFilter);
            if (files != null && files.length > 0) {
                // With a single file the random draw is skipped; otherwise nextInt(length) picks
                // each file with equal chance, e.g. index 0 to 2 for three files.
                File setFile = files.length == 1 ? files[0]
                        : files[random.nextInt(files.length)];
                // The intent only carries data: its type and the chosen file path are encoded by
                // toUri(0) and appended to the content URI that the image view loads.
                Intent viewIntent = new Intent();
                viewIntent.setType("jp.valvolix.weathernow.image/droid");
                viewIntent.putExtra("image", setFile.getPath());
                Uri uri = Uri.parse("content://image.weathernow.valvolix.jp/"
                        + viewIntent.toUri(0));
                views.setImageViewUri(rid, uri);
                return;
            }
        }

        // 無ければデフォルト画像を設定する。
        TypedArray images = context.getResources()
                .obtainTypedArray(R.array.droid_images);
        // When the directory is missing or holds no matching file, one entry of droid_images is
        // drawn at random, with ic_droid_default if that entry has no resource; the array is
        // recycled before the view is set.
        int resourceId = images.getResourceId(
                random.nextInt(images.length()), R.drawable.ic_droid_default);
        images.recycle();
        views.setImageViewResource(rid, resourceId);
    }

    /**
     * ディレクトリの中身を再帰的に削除する。
     * @param fileOrDirectory 対象のファイルまたはディレクトリ
     * @return 成功時はtrue
     */
    public final boolean deleteRecursively(File fileOrDirectory) {
        // Only the contents are removed, never the directory itself, so downloadImages can write
        // into imageDir right after clearing it. Subdirectories are emptied before they are
        // deleted, the first failed delete stops the walk with false, and a plain-file argument
        // returns true untouched.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isDirectory() && !deleteRecursively(child)) {
                    return false;
                }
                if (!child.delete()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * イラストをダウンロードする。
     * @param month 月
     * @param day 日
     * @return 成功時はtrue
     */
    public final boolean downloadImages(int month, int day) {
        // The cache directory holds the temporary zip and imageDir the results; if either cannot
        // be created, the method fails before touching the network.
        if (!ensureDirectory(context.getCacheDir())) {
            return false;
        }
        if (!ensureDirectory(imageDir)) {
            return false;
        }

        // Checked before anything is deleted, so an offline device keeps the illustrations it
        // already has.
        if (!NetworkTimeouts.isNetworkAvailable(context)) {
            return false;
        }

        // Old illustrations are cleared before the request; if the request then fails, the
        // directory stays empty and setDroidImage uses bundled drawables.
        if (!deleteRecursively(imageDir)) {
            return false;
        }

        DefaultHttpClient httpClient = new DefaultHttpClient();

        // HTTP設定
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params,
                NetworkTimeouts.getConnectionTimeout(context));
        HttpConnectionParams.setSoTimeout(params,
                NetworkTimeouts.getImageTimeout(context));

        HttpProtocolParams.setUserAgent(params,
                DeviceUtils.getAppVersionInfo(context));

        final HttpGet httpGet = new HttpGet(AppServer.url(
                "http://www.app-server.example/droidimage.php?month=" + month
                        + "&day=" + day));

        // The millisecond timestamp gives each call its own temporary zip name; the outer finally
        // deletes the file on every outcome.
        final File zipCacheFile = new File(context.getCacheDir(), "droid_"
                + System.currentTimeMillis() + ".zip");

        try {
            HttpResponse response = httpClient.execute(httpGet);
            final int statusCode = response.getStatusLine().getStatusCode();

            // 204 No Content counts as success with nothing to extract, so updateWidget still
            // records the day; any status other than 200 is a failure.
            if (statusCode == HttpStatus.SC_NO_CONTENT) {
                return true;
            }
            if (statusCode != HttpStatus.SC_OK) {
                return false;
            }
            InputStream in = response.getEntity().getContent();

            BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(zipCacheFile));
            // copyStream closes both streams, so the zip is complete on disk before ZipFile opens
            // it.
            copyStream(in, out);

            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(zipCacheFile);
                for (Enumeration<? extends ZipEntry> iterator = zipFile
                        .entries(); iterator.hasMoreElements();) {
                    ZipEntry entry = iterator.nextElement();
                    // Directory entries are skipped, and only file entries whose full path passes
                    // matchesDroidName are extracted.
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (matchesDroidName(entry.getName())) {
                        // エントリ名の最後の要素をファイル名として使う。
                        String names[] = entry.getName().split(File.separator);
                        // Extracted files are flattened into imageDir by base name, so two entries
                        // with the same last path element write to the same file.
                        File targetFile = new File(imageDir,
                                names[names.length - 1]);
                        in = zipFile.getInputStream(entry);
                        out = new BufferedOutputStream(new FileOutputStream(
                                targetFile));
                        copyStream(in, out);
                    }
                }
            } finally {
                // A close error is swallowed so it cannot turn a finished extraction into a
                // failure.
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException ioe) {
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception during request, copy or extraction is logged and reported as false;
            // files already extracted stay in imageDir.
            Log.w("DroidImageManager", "Droid image download failed", e);
            return false;
        } finally {
            // Runs on every exit, including the 204 and non-200 returns: the client's connections
            // are shut down and the temporary zip is removed.
            httpClient.getConnectionManager().shutdown();

            if (zipCacheFile.exists()) {
                zipCacheFile.delete();
            }
        }
    }

    /**
     * ディレクトリを確認する
     * @param dir ディレクトリ
     * @return すでに存在するか作成に成功でTRUE
     */
    public final boolean ensureDirectory(File dir) {
        // True when the path already exists or mkdirs creates it together with its parents; an
        // existing plain file at that path also counts.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * 本日分のイラストを取得して、対象画像を設定する。
     * @param views リモートビュー
     * @param rid リソースID
     */
    public synchronized void updateWidget(RemoteViews views, int rid) {
        // 今日のイラストか確認
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence +1; month 3 and day 5 contribute 305 to the day key.
        int month = today.get(Calendar.MONTH) + 1;
        int date = today.get(Calendar.DATE);
        int ndate = today.get(Calendar.YEAR) * 10000
                + month * 100 + date;

        // A failed download leaves checkTime unchanged, so every later call on the same day
        // retries.
        if (checkTime != ndate) {
            // The download runs on a worker thread (no network on the main thread); this thread
            // waits for it.
            FutureTask<Boolean> download = new FutureTask<Boolean>(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return downloadImages(month, date);
                }
            });
            // get() blocks this thread until downloadImages returns; since updateWidget is
            // synchronized, concurrent callers wait behind it.
            new Thread(download).start();
            boolean downloaded;
            try {
                // An interruption while waiting, or an exception from the task, is treated the
                // same as a failed download.
                downloaded = download.get();
            } catch (Exception e) {
                Log.w("DroidImageManager", "Droid image download interrupted", e);
                downloaded = false;
            }
            if (!downloaded) {
                // 取得に失敗した場合は本日分として記録しない。
            } else {
                // The day key is kept in memory and written synchronously with commit(), so a new
                // process also skips today's download.
                checkTime = ndate;
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putInt("droidmanager.checktime", checkTime).commit();
            }
        }
        // Runs whatever the download result, so the view always receives an image.
        setDroidImage(views, rid);
    }

    /**
     * ストリームをコピーする。
     * @param in 入力ストリーム
     * @param out アウトプットストリーム
     * @throws IOException 例外
     */
    public final void copyStream(InputStream in, OutputStream out)
            throws IOException {
        // Both streams are closed in finally, whether the copy succeeds or fails; close errors are
        // ignored, while a copy error still reaches the caller.
        try {
            IOUtils.copy(in, out);
            out.flush();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
        }
    }
}
