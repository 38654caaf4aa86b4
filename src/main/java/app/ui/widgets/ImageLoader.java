/*
 * Loads bitmaps for data items into an ImageView and ProgressBar pair, from the memory cache, a
 * disk task or a download task. load tags both views with the data, and each task checks those
 * tags before every posted UI change, so a view reused for other data is left alone. Subclasses
 * supply the task classes, disk check, decoding and key prefix, and tasks are built by reflection.
 * When offline, the placeholder is cached and shown. close stops the executor and drops the cache
 * and placeholder, and a second close throws.
 */
package app.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.BitmapLruCache;
import app.util.NetworkTimeouts;
import jp.co.valvolix.weathernow.R;

/**
 * 一定の上限数のスレッド範囲内にて画像の非同期の読み込みを行う抽象クラスです。<br>
 * 
 * @param <T>
 *            読み込み対象のデータのクラス
 */
abstract public class ImageLoader<T> implements Closeable {
	public Context context;
	/**
	 * Entries are keyed by getKeyPrefix() followed by keyOf(data).
	 */
	public BitmapLruCache<String> cache;
	public Bitmap placeholder;
	public ExecutorService executor;

	/**
	 * Shows the bar and hides the view while they still carry this data, then decodes on the
	 * calling worker thread. All UI changes are posted to the views.
	 */
	abstract public class BitmapTask implements Runnable {
		/**
		 * Weak references let a queued task run without keeping its views alive; a collected view
		 * is skipped.
		 */
		public final WeakReference<ProgressBar> barRef;
		public final WeakReference<ImageView> viewRef;
		public final T data;

		public BitmapTask(ProgressBar bar, ImageView view, T data) {
			this.barRef = new WeakReference<ProgressBar>(bar);
			this.viewRef = new WeakReference<ImageView>(view);
			this.data = data;
		}

		public final T getData() {
			return this.data;
		}

		public final WeakReference<ImageView> getViewRef() {
			return this.viewRef;
		}

		public final WeakReference<ProgressBar> getBarRef() {
			return this.barRef;
		}

		public abstract Bitmap decodeBitmap();

		@Override
		public final void run() {
			if (null != this.barRef) {
				final ProgressBar bar = this.barRef.get();
				// this.data.equals is called, so data must not be null.
				if (null != bar && this.data.equals(bar.getTag())) {
					bar.post(new Runnable() {

						@Override
						public void run() {
							bar.setVisibility(View.VISIBLE);

						}
					});
				}
			}
			if (null != this.viewRef) {
				final ImageView view = this.viewRef.get();
				if (null != view && this.data.equals(view.getTag())) {
					view.post(new Runnable() {

						@Override
						public void run() {
							view.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
			// Decoding runs on the worker thread; a null result leaves the view invisible and only
			// hides the bar.
			final Bitmap bitmap = decodeBitmap();
			if (bitmap != null) {
				if (null != this.viewRef) {
					final ImageView view = this.viewRef.get();
					if (null != view && data.equals(view.getTag())) {
						view.post(new Runnable() {

							@Override
							public void run() {
								view.setImageBitmap(bitmap);
								view.setVisibility(View.VISIBLE);
							}
						});
					}
				}
			}

			// The bar is hidden whether or not decoding succeeded, if it still carries this data.
			if (null != this.barRef) {
				final ProgressBar bar = this.barRef.get();
				if (null != bar && this.data.equals(bar.getTag())) {
					bar.post(new Runnable() {

						@Override
						public void run() {
							bar.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}
	}

	public ImageLoader(Context context, BitmapLruCache<String> cache,
			int threadLimit) {
		// Holding the application context keeps the loader from retaining an Activity.
		this.context = context.getApplicationContext();
		// Decoded once here; load shows and caches it for uncached items when no network is
		// available.
		this.placeholder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.empty);
		this.cache = cache;
		// threadLimit must be positive. It bounds only download tasks; each disk task gets its own
		// thread.
		this.executor = Executors.newFixedThreadPool(threadLimit);
	}

	public abstract boolean isOnDisk(T data);

	public abstract Class<? extends BitmapTask> getDownloadTaskClass();

	public abstract Class<? extends BitmapTask> getDiskTaskClass();

	public final BitmapTask createTask(Class<? extends BitmapTask> clazz,
			ProgressBar bar, ImageView view, T data) throws IllegalAccessException,
			InstantiationException, NoSuchMethodException,
			InvocationTargetException {
		// The lookup needs exact types: the outer loader's runtime class, then ProgressBar,
		// ImageView and data's runtime class, e.g. an Integer datum needs an Integer parameter,
		// not Number.
		Constructor<? extends BitmapTask> constructor = clazz
				.getDeclaredConstructor(getClass(), ProgressBar.class,
						ImageView.class, data.getClass());
		constructor.setAccessible(true);
		return constructor.newInstance(this, bar, view, data);
	}

	public abstract String getKeyPrefix();

	/**
	 * Items with equal toString results share one cache entry.
	 */
	public String keyOf(T data) {
		return data.toString();
	}

	public Bitmap getCachedBitmap(T data) {
		return this.cache.get(getKeyPrefix() + keyOf(data));
	}

	public void cacheBitmap(T data, Bitmap bitmap){
		this.cache.put(getKeyPrefix() + keyOf(data), bitmap);
	}

	/**
	 * Synchronized on the loader, so load calls on one instance run one at a time.
	 */
	synchronized public void load(ProgressBar bar, ImageView view, T data) {
		// Tagging first makes any older task for these views see a mismatch and stop updating
		// them.
		bar.setTag(data);
		view.setTag(data);
		Bitmap bitmap = getCachedBitmap(data);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			view.setVisibility(View.VISIBLE);
			bar.setVisibility(View.INVISIBLE);
		} else if (isOnDisk(data)) {
			try {
				// Failures creating or starting the task are ignored, leaving the views as they
				// were.
				new Thread(createTask(getDiskTaskClass(), bar, view, data)).start();
			} catch (Exception e) {
				// 例外は無視する
			}
		} else {
			// Download tasks run only when the network is available.
			if(NetworkTimeouts.isNetworkAvailable(this.context)){
				try {
					executor.execute(createTask(getDownloadTaskClass(), bar, view, data));
				} catch (Exception e) {
					// 例外は無視する
				}
			}else{
				// Cached under the item's key, so later loads of that item find the placeholder in
				// the cache.
				cacheBitmap(data, placeholder);
				view.setImageBitmap(placeholder);
				view.setVisibility(View.VISIBLE);
				bar.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void close() throws IOException {
		// Only all three fields being null counts as already closed; context is not checked.
		if (null == this.executor && null == this.cache && null == this.placeholder) {
			throw new IOException(getClass().getSimpleName()
					+ " was already closed.");
		}
		if (null != this.executor) {
			this.executor.shutdown();
			// shutdownNow also interrupts running tasks and drops queued ones that shutdown alone
			// would let finish.
			this.executor.shutdownNow();
			this.executor = null;
		}
		if (null != this.cache) {
			this.cache = null;
		}
		if (null != this.placeholder) {
			this.placeholder.recycle();
			this.placeholder = null;
		}
		this.context = null;
	}

	public final Context getContext() {
		return this.context;
	}

	public final Bitmap getPlaceholder() {
		return this.placeholder;
	}

	public final ExecutorService getExecutor() {
		return this.executor;
	}

}
