/*
 * Shows the styles published on the server in a list and installs the one the user picks.
 * StyleCloudLoader fetches the list through the LoaderManager. The rows are sorted by a
 * StyleComparator whose key is kept in preferences and can be changed from the options menu.
 * Tapping a row opens a dialog that adds a retained StyleDownloadFragment as a child. On its first
 * resume it starts a worker thread that downloads a zip into a temporary file, extracts it into a
 * WidgetStyleStore, posts the result to the main thread and then removes itself. The list and the
 * loading flag are saved in the state bundle so they survive the activity being recreated.
 */
package app.style.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppSettings;
import app.style.StyleComparator;
import app.style.WidgetStyleStore;
import app.style.StyleDataException;
import app.ui.widgets.ImageLoader;
import app.ui.widgets.ItemAdapter;
import app.util.AppServer;
import app.util.BitmapLruCache;
import app.util.NetworkTimeouts;
import app.weather.forecast.ChoiceBuilder;
import app.weather.forecast.ProgressDialogFragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipException;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.style.StyleCloudData;

/**
 * クラウドの天気予報スタイルのリストを表示するフラグメントです。
 */
public final class StyleCloudFragment extends ListFragment implements LoaderManager.LoaderCallbacks<ArrayList<StyleCloudData>>, StyleSource {
	/**
	 * 天気予報スタイルのタスクを表します。
	 */
	public static class StyleDownloadFragment extends Fragment implements
			DialogInterface.OnCancelListener, Runnable {
		/**
		 * The style to download, read from the arguments in onCreate; its id selects the file
		 * requested from the server.
		 */
		public StyleCloudData styleData;
		/**
		 * Absolute path of the temporary zip in a "style" folder under the app's external files
		 * directory; extractStyle deletes it whether or not extraction succeeds.
		 */
		public String tempFilePath;
		/**
		 * Bound to the main looper so run can post the result dialog from the worker thread.
		 */
		public Handler handler;
		/**
		 * Null until the first onResume. Because the instance is retained, a non-null value after
		 * recreation means the download has already started and must not start again.
		 */
		public FutureTask<?> downloadTask = null;
		/**
		 * Weak so a destroyed dialog is not kept alive; when the referent is gone, callers look
		 * the dialog up again with find and cache the new one.
		 */
		public WeakReference<ProgressDialogFragment> progressRef;
		/**
		 * Set on any failure by downloadFile or extractStyle; with the two ids below it decides
		 * whether showResultDialog shows an error dialog or a success toast. An id of 0 means no
		 * title or message is set.
		 */
		public boolean failed = false;
		public int titleResId = 0;
		public int messageResId = 0;

		/**
		 * このクラスの新しいインスタンスを初期化します。
		 */
		public StyleDownloadFragment() {
			super();

			// Keeps these fields and the running task across activity recreation, which onResume
			// depends on to avoid starting a second download.
			setRetainInstance(true);
		}

		private void notifyResult(final Activity activity) {
			this.showResultDialog(activity);
		}

		/**
		 * このクラスの新しいインスタンスを作成します。
		 * 
		 * @param data
		 *            天気予報スタイルの情報
		 * @return {@link StyleDownloadFragment}
		 */
		public static StyleDownloadFragment newInstance(final StyleCloudData data) {
			StyleDownloadFragment instance = new StyleDownloadFragment();
			Bundle arguments = new Bundle();
			arguments.putParcelable("weathernow:style.cloud.task.data", data);
			instance.setArguments(arguments);
			return instance;
		}

		/**
		 * Streams the style file into toFile and reports progress in kilobytes. It returns true
		 * only when the stream was read to its end without cancellation; on failure it records the
		 * error ids. Example: a content length of 10240 gives a maximum of 10, and after 6144
		 * bytes the progress is 6. An unknown length (-1) gives a maximum of 0.
		 */
		public final boolean downloadFile(final File toFile) {
			File parentDir = toFile.getParentFile();
			// The directory is created first, since FileOutputStream needs the parent folder to
			// exist.
			if (!parentDir.exists()) {
				if (!parentDir.mkdirs()) {
					this.failed = true;
					this.titleResId = R.string.title_style_error_storage;
					this.messageResId = R.string.message_style_error_save_file;
					return false;
				}
			}
			InputStream input = null;
			OutputStream output = null;
			try {
				String address = AppServer.url("https://styles.example/style/stylefile.php?id=" + this.styleData.id);
				URLConnection connection = (new URL(address)).openConnection();
				connection.setConnectTimeout(NetworkTimeouts.getConnectionTimeout(this.getActivity()));
				// The read timeout is fixed at 180 seconds, while the connect timeout comes from
				// NetworkTimeouts.
				connection.setReadTimeout(180000);
				connection.connect();
				input = new BufferedInputStream(connection.getInputStream());
				output = new BufferedOutputStream(new FileOutputStream(toFile));

				int downloadedSize = 0;
	 			int fileSize = connection.getContentLength();
	 			ProgressDialogFragment progressDialog = this.progressRef.get();
	 			if (progressDialog == null) {
	 				progressDialog = ProgressDialogFragment.find(this.getChildFragmentManager());
	 				if (progressDialog != null) {
	 					this.progressRef = new WeakReference<ProgressDialogFragment>(progressDialog);
	 				}
	 			}
	 			if (progressDialog != null) {
					progressDialog.setIndeterminate(false);
					progressDialog.setMax(fileSize / 1024);
					progressDialog.setProgress(0);
	 			}
				byte[] buffer = new byte[4096];
				int length;
				// The loop ends when read returns -1 at the end of the stream.
				while ((length = input.read(buffer)) > 0) {
					// Cancellation is polled once per 4 KB chunk; this return leaves failed unset,
					// because run reports nothing for a cancelled task.
					if (this.downloadTask.isCancelled()) {
						return false;
					}
					output.write(buffer, 0, length);
					downloadedSize += length;
					progressDialog = this.progressRef.get();
					if (progressDialog == null) {
						progressDialog = ProgressDialogFragment.find(this.getChildFragmentManager());
						if (progressDialog != null) {
							this.progressRef = new WeakReference<ProgressDialogFragment>(progressDialog);
						}
					}
					if (progressDialog != null) {
						progressDialog.setProgress(downloadedSize / 1024);
					}
				}
				return true;
			} catch (SocketTimeoutException e) {
				this.failed = true;
				this.titleResId = R.string.title_style_error_network;
				this.messageResId = R.string.message_style_error_network_timeout;
				return false;
			} catch (FileNotFoundException e) {
				this.failed = true;
				this.titleResId = R.string.title_style_error_storage;
				this.messageResId = R.string.message_style_error_save_file;
				return false;
			} catch (IOException e) {
				this.failed = true;
				this.titleResId = R.string.title_style_error_network;
				this.messageResId = R.string.message_style_error_unknown;
				return false;
			} catch (Exception e) {
				this.failed = true;
				this.messageResId = R.string.message_style_error_unknown;
				return false;
			} finally {
				try {
					if (output != null) {
						output.close();
					}
				} catch (IOException ie) {
				}
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException ie) {
				}
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Runs once per retained instance. It shows an indeterminate progress dialog, wraps
			// run in a FutureTask so onCancel can stop it, and starts it on a new thread.
			if (this.downloadTask == null) {
				final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(1);
				progressDialog.setMessage(this.getString(R.string.message_style_downloading));
				progressDialog.setIndeterminate(true);
				progressDialog.show(this.getChildFragmentManager());
				this.progressRef = new WeakReference<ProgressDialogFragment>(progressDialog);
				this.downloadTask = new FutureTask<Object>(this, Boolean.TRUE);
				(new Thread(this.downloadTask)).start();
			}			
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// cancel(true) interrupts the worker, and downloadFile also notices it through
			// isCancelled.
			if (this.downloadTask != null && !this.downloadTask.isDone()) {
				this.downloadTask.cancel(true);
			}
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.styleData = this.getArguments().getParcelable("weathernow:style.cloud.task.data");
			this.handler = new Handler(this.getActivity().getMainLooper());
			this.tempFilePath = new File(new File(this.getContext().getExternalFilesDir(null), "style"), ".temp.zip").getAbsolutePath();
		}

		@Override
		public void run() {
			boolean downloaded = false;
			File tempFile = new File(this.tempFilePath);
			try {
				// ダウンロード
				downloaded = this.downloadFile(tempFile);
				// Extraction is attempted only after a complete download that was not cancelled.
				if (!this.downloadTask.isCancelled() && downloaded) {
					// 展開
					this.extractStyle(tempFile);
				}

				// The activity is captured on the worker thread and handed to notifyResult, which
				// runs on the main thread through the handler.
				if (!this.downloadTask.isCancelled()) {
					final Activity activity = this.getActivity();
					this.handler.post(() -> notifyResult(activity));
				}
			} finally {
				// ダイアログを閉じる
				ProgressDialogFragment progressDialog = this.progressRef.get();
				if (progressDialog == null) {
					progressDialog = ProgressDialogFragment.find(this.getChildFragmentManager());
				}
				if (progressDialog != null) {
					progressDialog.dismissAllowingStateLoss();
				}
				// フラグメントを閉じる
				Fragment targetFragment = this.getParentFragment();
				// The fragment is removed from the manager that holds it: the parent's child
				// manager when it is nested, as showIn does from the list, otherwise the
				// activity's.
				if (targetFragment == null) {
					FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
	            	transaction.remove(this);
	            	transaction.commitAllowingStateLoss();
				} else {
					FragmentTransaction transaction = targetFragment.getChildFragmentManager().beginTransaction();
	            	transaction.remove(this);
	            	transaction.commitAllowingStateLoss();
				}
			}
		}

		/**
		 * Opens the zip as a WidgetStyleStore and applies the cloud data; a false result from
		 * applyCloudData records the add-style error. The store is closed and the temporary zip is
		 * deleted in every case.
		 */
		public final boolean extractStyle(File zipFile) {
			WidgetStyleStore styleStore = null;
			try {
				ProgressDialogFragment progressDialog = this.progressRef.get();
				if (progressDialog == null) {
					progressDialog = ProgressDialogFragment.find(this.getFragmentManager());
				}
				if (progressDialog != null) {
					progressDialog.setIndeterminate(true);
					progressDialog.setMessage(this.getString(R.string.message_style_extractiong));
				}
				styleStore = new WidgetStyleStore(this.getActivity(), zipFile);
				if (styleStore.applyCloudData(this.styleData)) {
					return true;
				}
				this.failed = true;
				this.messageResId = R.string.message_style_error_add_style;
				return false;
			} catch (ZipException e) {
				this.failed = true;
				this.messageResId = R.string.message_style_error_zip;
				return false;
			} catch (IOException e) {
				this.failed = true;
				this.titleResId = R.string.title_style_error_storage;
				this.messageResId = R.string.message_style_error_open_file;
				return false;
			} catch (StyleDataException e) {
				this.failed = true;
				this.messageResId = R.string.message_style_error_not_style;
				return false;
			} catch (Exception e) {
				this.failed = true;
				this.messageResId = R.string.message_style_error_unknown;
				return false;
			} finally {
				if (styleStore != null) {
					styleStore.close();
				}
				zipFile.delete();
			}
		}

		/**
		 * When failed, it builds an error dialog from whichever ids are non-zero. Otherwise it
		 * shows a success toast and calls onStyleAdded if the context implements
		 * IconSourceProvider; other contexts are ignored through the caught ClassCastException.
		 */
		public final void showResultDialog(Context context) {
			if (this.failed) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				if (this.titleResId != 0) {
					dialog.setTitle(titleResId);
				}
				if (this.messageResId != 0) {
					dialog.setMessage(messageResId);
				}
				dialog.setPositiveButton(android.R.string.ok, null);
				dialog.create().show();
			} else {
				Toast.makeText(context, R.string.message_style_add_successful, Toast.LENGTH_SHORT).show();
				try {
					(((IconSourceProvider) context)).onStyleAdded();
				} catch (ClassCastException e) {}
			}
		}

		/**
		 * このタスクを指定した {@link FragmentManager} にダイアログとして追加して表示します。
		 * 
		 * @param manager
		 *            {@link FragmentManager}
		 */
		public void showIn(FragmentManager manager) {
			// Added without a view under a fixed tag; a plain commit, unlike the removal in run,
			// which tolerates state loss.
			FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, "weathernow:style.cloud.task");
            transaction.commit();
		}
	}

	/**
	 * Kept as the row view's tag so recycled rows skip findViewById.
	 */
	public static class StyleCloudViewHolder {
		public ProgressBar progressBar;
		public ImageView icon;
		public TextView nameView;
		public TextView authorView;
		public TextView commentView;
		public TextView updateView;
	}

	/**
	 * True while the loader is running. It is saved so that after recreation the loader is
	 * reattached instead of the list being restored.
	 */
	public boolean loading = false;
	/**
	 * Backing list shared with the adapter; it is only changed in place (clear, addAll, sort) so
	 * the adapter keeps the same reference.
	 */
	public ArrayList<StyleCloudData> styles;
	public BaseAdapter adapter;
	public ImageLoader<String> imageLoader;
	public SharedPreferences preferences;
	/**
	 * Holds the sort key read from and written to the "style.server.sort" preference.
	 */
	public StyleComparator comparator;

	/**
	 * このクラスの新しいインスタンスを初期化します。
	 */
	public StyleCloudFragment() {
		super();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuitem_style_sort_cloud:
			this.showSortDialog();
			return true;
		case R.id.menuitem_style_refresh_cloud:
			this.reloadStyles();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// バンドルにフラグメントの状態を保存
		super.onSaveInstanceState(outState);
		// The saved list is used by onActivityCreated only when loading was false.
		outState.putParcelableArrayList("weathernow:style.cloud.list", this.styles);
		outState.putBoolean("weathernow:style.cloud.loading", this.loading);
	}

	@Override
	public void onListItemClick(ListView listView, View v, int position, long id) {
		{
			StyleCloudData style = (StyleCloudData) listView.getItemAtPosition(position);
			new AlertDialog.Builder(getActivity())
					.setItems(R.array.style_cloud_selected_items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Network availability is checked when an item is chosen. The
									// chosen index is not examined, so every entry of
									// style_cloud_selected_items starts the download.
									if (NetworkTimeouts.isNetworkAvailable(getActivity())) {
										StyleDownloadFragment.newInstance(style).showIn(getChildFragmentManager());
									} else {
										Toast.makeText(getActivity(), R.string.network_not_found, Toast.LENGTH_LONG).show();
									}
								}
					}).create().show();
		}
	}

	@Override
	public void refresh() {
		// NOP
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<StyleCloudData>> loader) {
		// NOP
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<StyleCloudData>> loader, ArrayList<StyleCloudData> data) {
		// データが最新になったら重複しないように現在のリストをクリア
		this.styles.clear();
		
		if (data != null) {
			// データ更新
			this.styles.addAll(data);
			// ソート
			Collections.sort(this.styles, this.comparator);
		}
		// アダプターを更新
		this.setListShown(true);
		this.adapter.notifyDataSetChanged();
		// フラグのリセット
		this.loading = false;
	}
	
	/**
	 * 天気予報スタイルの一覧を更新します。
	 */
	public void reloadStyles() {
		// オンライン状態を取得
		if (NetworkTimeouts.isNetworkAvailable(this.getActivity())) {
			// restartLoader discards any previous result and forces a fresh fetch, whereas
			// initLoader in onActivityCreated reuses an existing loader.
			this.loading = true;
			this.setListShown(false);
			this.getLoaderManager().restartLoader(0, null, this);
		} else {
			Toast.makeText(this.getActivity(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 並び替え方法を設定するためのダイアログを表示します。
	 */
	public void showSortDialog() {
		ChoiceBuilder choiceDialog = new ChoiceBuilder(getActivity());
		choiceDialog.anchorTo(R.id.menuitem_style_sort_cloud);
		choiceDialog.setItemsRes(R.array.style_cloud_sort_items);
		choiceDialog.setListener(new ChoiceBuilder.ItemSelectListener() {
			@Override
			public void onItemSelected(int which) {
				// The chosen index is stored and becomes the sort key; the current list is
				// re-sorted in place without refetching.
				preferences.edit().putInt("style.server.sort", which).commit();
				comparator.setSortKey(which);
				Collections.sort(styles, comparator);
				adapter.notifyDataSetChanged();
			}
		});
		choiceDialog.show();
	}

	@Override
	public Loader<ArrayList<StyleCloudData>> onCreateLoader(int id, Bundle args) {
		// The application context is used so the loader does not hold on to the activity.
		return new StyleCloudLoader(this.getActivity().getApplicationContext());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setEmptyText(this.getText(R.string.style_error_get_cloud_list));
		this.getListView().setCacheColorHint(0);

		// ユーティリティなどを取得
		final BitmapLruCache<String> cache = (((IconSourceProvider) this.getActivity())).getIconSource();
		this.imageLoader = new CloudIconLoader(this.getActivity(), cache);
		// preferences was set in onCreate, which runs before onActivityCreated.
		this.comparator = new StyleComparator(preferences.getInt("style.server.sort", 0));
		this.styles = new ArrayList<StyleCloudData>();
		this.adapter = new ItemAdapter<StyleCloudData>(this.getActivity(), this.styles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				StyleCloudViewHolder holder;
				View view;
				if (convertView == null) {
					// 初回描画時にはレイアウトからビューを構築
					holder = new StyleCloudViewHolder();
					view = this.getInflater().inflate(R.layout.listitem_style_cloud, parent, false);
					holder.progressBar = view.findViewById(R.id.progress);
					holder.icon = view.findViewById(R.id.icon);
					holder.nameView = view.findViewById(R.id.name);
					holder.authorView = view.findViewById(R.id.author);
					holder.commentView = view.findViewById(R.id.comment);
					holder.updateView = view.findViewById(R.id.update);
					view.setTag(holder);
				} else {
					// すでに描画済みのビューを再利用
					holder = (StyleCloudViewHolder) convertView.getTag();
					view = convertView;
				}
				// ストアのデータを取得して表示
				StyleCloudData style = StyleCloudFragment.this.styles.get(position);
				holder.nameView.setText(style.name);
				holder.authorView.setText(style.author);
				holder.commentView.setText(style.comment);
				holder.updateView.setVisibility(style.updateAvailable ? View.VISIBLE : View.GONE);
				// Icons load asynchronously, keyed by style id, with the row's progress bar shown
				// while they load.
				StyleCloudFragment.this.imageLoader.load(holder.progressBar, holder.icon, style.id);
				return view;
			}
		};
		this.setListAdapter(this.adapter);
		// Three start paths: a fresh start loads if online, a restore while loading reattaches the
		// loader, and any other restore reuses the saved list.
		if (savedInstanceState == null) {
			// リストの取得を開始
			if (NetworkTimeouts.isNetworkAvailable(this.getActivity())) {
				// データの取得を開始
				this.setListShown(false);
				this.getLoaderManager().initLoader(0, null, this);
				this.loading = true;
			} else {
				// オフラインの場合はエラー
				this.setListShown(true);
				Toast.makeText(this.getActivity(), R.string.network_not_found, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (this.loading) {
				this.setListShown(false);
				// initLoader reconnects to the loader the LoaderManager kept, or starts one, and
				// its result arrives in onLoadFinished.
				this.getLoaderManager().initLoader(0, null, this);
			} else {
				// 保存していたデータを復元
				ArrayList<StyleCloudData> array = savedInstanceState.getParcelableArrayList("weathernow:style.cloud.list");
				this.styles.addAll(array);
				this.adapter.notifyDataSetChanged();
				this.setListShown(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setHasOptionsMenu(true);

		this.preferences = AppSettings.getInstance(getActivity());
		if (savedInstanceState != null) {
			// Restored here so onActivityCreated can choose between reattaching the loader and
			// restoring the saved list.
			this.loading = savedInstanceState.getBoolean("weathernow:style.cloud.loading");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.style_cloud_fragment, menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The image loader is closed and the references are dropped when the fragment is
			// destroyed; close errors are ignored.
			this.imageLoader.close();
		} catch (IOException ie) {
			// NOP
		}
		this.preferences = null;
		this.styles = null;
		this.adapter = null;
		this.imageLoader = null;
		this.comparator = null;
	}
}
