/*
 * Shows style icons for cloud style IDs, using a PNG file per ID under the app's cache directory.
 * CacheTask decodes that file. If the file does not decode, CacheTask deletes it and queues a
 * DownloadTask on the same executor. DownloadTask fetches the icon over HTTP into the same file,
 * decodes it and caches either the icon or a placeholder. isOnDisk checks whether that file
 * exists, and the two task-class getters tell the ImageLoader base which task types to use.
 */
package app.style.cloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.ui.widgets.ImageLoader;
import app.util.BitmapLruCache;
import app.util.NetworkTimeouts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;

public final class CloudIconLoader extends ImageLoader<String> {

	/**
	 * Set once in the constructor. Each icon file sits directly under it as <styleId>.png.
	 */
	public final String iconCacheDir;
	
	// ctor
	public CloudIconLoader(Activity activity, BitmapLruCache<String> cache) {
		super(activity, cache, 3);
		
		// getExternalCacheDir exists only from API 8 and is null while shared storage is
		// unavailable; the internal cache serves then. The path ends in a separator.
		this.iconCacheDir = new StringBuilder()
				.append(Build.VERSION.SDK_INT >= 8 && activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir())
				.append(File.separator)
				.append("style")
				.append(File.separator)
				.append("icon")
				.append(File.separator)
				.toString();
	}

	@Override
	public Class<? extends BitmapTask> getDiskTaskClass() {
		return CacheTask.class;
	}

	@Override
	public Class<? extends BitmapTask> getDownloadTaskClass() {
		return DownloadTask.class;
	}

	@Override
	public boolean isOnDisk(String data) {
		// キャッシュにある場合か
		return iconFileFor(data).exists();
	}

	@Override
	public String getKeyPrefix() {
		return "cloud:";
	}
	
	/**
	 * The ID is used unchanged: for example, "abc" gives <iconCacheDir>abc.png. isOnDisk and both
	 * tasks resolve the same path through this method.
	 */
	public final File iconFileFor(String styleId) {
		return new File(iconCacheDir, new StringBuilder()
			.append(styleId)
			.append(".png").toString());
	}
	
	public final class CacheTask extends BitmapTask {

		public CacheTask(ProgressBar progressBar, ImageView imageView, String key) {
			super(progressBar, imageView, key);
		}

		@Override
		public Bitmap decodeBitmap() {
			File iconFile = iconFileFor(getData());
			Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getPath());
			
			if (bitmap != null) {
				cacheBitmap(getData(), bitmap);
			} else {
				// A file that fails to decode is removed so the download writes a fresh copy
				// instead of decoding the same bytes again.
				iconFile.delete();
				
				ExecutorService executor = getExecutor();
				// Once the executor is shut down, nothing more is submitted and the null bitmap is
				// returned.
				if (!executor.isShutdown()) {
					ProgressBar progressBar = getBarRef().get();
					ImageView imageView = getViewRef().get();
					// The views are held through references that can come back null. Without
					// either view there is nothing to show a result in, so no download is queued.
					if (progressBar == null || imageView == null)
						return bitmap;
					
					// The download runs later and fills the cache itself. This task still returns
					// null.
					executor.execute(new DownloadTask(progressBar, imageView, getData()));
				}
			}
			
			return bitmap;
		}
		
	}
	
	public final class DownloadTask extends BitmapTask {

		public DownloadTask(ProgressBar progressBar, ImageView imageView, String key) {
			super(progressBar, imageView, key);
		}

		@Override
		public Bitmap decodeBitmap() {
			File iconFile = iconFileFor(getData());
			// The first download creates the whole style/icon directory chain.
			if (!iconFile.getParentFile().exists()) iconFile.getParentFile().mkdirs();
			
			Bitmap bitmap = null;
			InputStream is = null;
			OutputStream os = null;
			
			try {
				URL iconUrl = new URL(app.util.AppServer.url(
						"http://styles.example/style/styleicon.php?id=" + getData()));
				URLConnection conn = iconUrl.openConnection();
				conn.setConnectTimeout(NetworkTimeouts.getConnectionTimeout(getContext()));
				conn.setReadTimeout(NetworkTimeouts.getImageTimeout(getContext()));
				
				is = new BufferedInputStream(conn.getInputStream());
				os = new BufferedOutputStream(new FileOutputStream(iconFile));
				// The response is saved to the icon file and then decoded from it, so a later
				// CacheTask finds the same bytes.
				org.apache.commons.io.IOUtils.copy(is, os);
				os.flush();
				
				bitmap = BitmapFactory.decodeFile(iconFile.getPath());
				
			} catch (Exception ex) {
				
			} catch (Throwable th) {
				// Only non-Exception throwables reach here. The placeholder is cached under the
				// key before the throwable is rethrown.
				cacheBitmap(getData(), getPlaceholder());
				throw th;
			} finally {
				if (os != null) {
					try { os.close(); }	catch (IOException ioex1) {}
				}
				if (is != null)	{
					try { is.close(); } catch (IOException ioex1) {}
				}
			}
			
			// After a failed request or an undecodable file the placeholder is cached, so each run
			// that gets here leaves a bitmap under the key.
			if (bitmap != null) {
				cacheBitmap(getData(), bitmap);
			} else {
				bitmap = getPlaceholder();
				cacheBitmap(getData(), bitmap);
			}
			
			return bitmap;
		}
	}
	
}
