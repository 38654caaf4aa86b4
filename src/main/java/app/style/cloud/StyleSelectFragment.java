/*
 * Lists installed widget styles for one WidgetType. In management mode the user can delete unused
 * styles; in any other mode the user picks one, and its ID and name go back to the calling
 * activity. On a first start, style archive files are installed through StyleInstallLoader behind
 * a progress dialog. After that, a saved preference lets starts go straight to StyleListLoader on
 * loader id 0. Results are sorted by a saved sort order. StyleDataLoader decodes icons from each
 * style's zip into the activity's shared cache. The loading flag and the list are kept in saved
 * state across recreation.
 */
package app.style.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import app.settings.AppSettings;
import app.style.DatabaseStyleRepository;
import app.style.WidgetStyleStore;
import app.style.ZipStyleArchive;
import app.ui.widgets.ActionPopupMenu;
import app.ui.widgets.ImageLoader;
import app.ui.widgets.ItemAdapter;
import app.ui.widgets.PopupMenuItem;
import app.util.BitmapLruCache;
import app.widget.AppWidgetStorage;
import app.weather.forecast.ChoiceBuilder;
import app.weather.forecast.ProgressDialogFragment;
import app.widget.WidgetType;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.style.StyleData;

public final class StyleSelectFragment
    extends			ListFragment 
    implements StyleSource, LoaderManager.LoaderCallbacks<ArrayList<StyleData>> {
	
	/**
	 * Read from the arguments. MANAGEMENT enables deletion; any other value enables selection.
	 */
	public WidgetType styleType;
	public ArrayList<StyleData> styles;
	public BaseAdapter adapter;
	public String styleId;
	/**
	 * True from the start of a load until onLoadFinished or a failed install. refresh does nothing
	 * while it is set, and it is saved across recreation.
	 */
	public boolean loading;
	public ImageLoader<StyleData> loader;
	public SharedPreferences prefs;
	/**
	 * Index 0–3 read by the comparator. Any other value sorts only the default style first.
	 */
	public int sortOrder;
	public DatabaseStyleRepository styleRepository;
	
	/**
	 * Mirrors the saved preference. While false, the first onActivityCreated installs archives
	 * before listing.
	 */
	public boolean databaseInitialized = false;
	
	// ctor
	public StyleSelectFragment() {
		super();
	}
	
	/**
	 * Missing extras default to the MANAGEMENT type and to "DefaultStyleId", so onCreate always finds
	 * both keys in the arguments.
	 */
	public static StyleSelectFragment newInstance(Intent intent) {
		int styletype = intent.getIntExtra(
				"noxi.weathernow.extra.STYLE_TYPE",
				WidgetType.MANAGEMENT.getValue());
		
		String styleId = intent.getStringExtra("noxi.weathernow.extra.STYLE_ID");
		
		Bundle args = new Bundle();
		
		args.putInt("noxi.weathernow.extra.STYLE_TYPE", styletype);
		args.putString("noxi.weathernow.extra.STYLE_ID", styleId == null ? "DefaultStyleId" : styleId);
		
		StyleSelectFragment f = new StyleSelectFragment();
		f.setArguments(args);
		return f;
	}

	////////////////////////////////////////////////////////////////////////////
	// components
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String empty = getString(R.string.style_not_found);
		setEmptyText(empty);
		
		final ListView listView = getListView();
		// 0 is transparent, which turns off the list's scrolling cache colour hint.
		listView.setCacheColorHint(0);
		
		// The cast needs the host activity to implement IconSourceProvider.
		BitmapLruCache<String> iconSource =
                ((IconSourceProvider) getActivity()).getIconSource();
		
		loader = new StyleDataLoader(getActivity(), iconSource);
		
		// Later code changes this same list in place and then notifies the adapter.
		styles = new ArrayList<StyleData>();
		adapter = new ItemAdapter<StyleData>(getActivity(), styles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				StyleViewHolder holder;
				
				// Each row is inflated once, and its child views are kept in the tag for reuse.
				if (convertView == null) {
					convertView = getInflater().inflate(
							R.layout.listitem_style, parent, false);
					holder = new StyleViewHolder();
					holder.progressBar = convertView.findViewById(R.id.progress);
					holder.checkIcon = convertView.findViewById(R.id.check);
					holder.styleIcon = convertView.findViewById(R.id.icon);
					holder.titleView = convertView.findViewById(R.id.title);
					holder.nameView = convertView.findViewById(R.id.name);
					convertView.setTag(holder);
				} else {
					holder = (StyleViewHolder) convertView.getTag();
				}
				
				StyleData style = getItem(position);
				
				// The built-in default style shows the app icon. A style without an icon shows an
				// empty image. Any other style has its icon loaded from its zip by
				// StyleDataLoader.
				if (style.getDefineId().equals("DefaultStyleId")) {
					holder.styleIcon.setImageResource(R.drawable.ic_launcher);
					holder.progressBar.setVisibility(View.GONE);
				} else if (!style.hasStyleIcon()) {
					holder.styleIcon.setVisibility(View.VISIBLE);
					holder.styleIcon.setImageResource(R.drawable.empty);
					holder.progressBar.setVisibility(View.GONE);
				} else {
					loader.load(holder.progressBar, holder.styleIcon, style);
				}
				
				holder.checkIcon.setVisibility(style.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				holder.titleView.setText(style.getStyleName());
				holder.nameView.setText(style.getAuthorName());
				
				return convertView;
			}
			
		};
		
		setListAdapter(adapter);
		
		// Fresh start: install archives once, then load. Restored mid-load: the list loader is
		// attached again. Restored idle: show the saved list at once, then reload it.
		if (savedInstanceState == null) {
			loading = true;
			setListShown(false);
			
			if (!databaseInitialized) {
				importStyles();
			} else {
				getLoaderManager().initLoader(0, null, this);
			}
		} else if (loading) {
			setListShown(false);
			getLoaderManager().initLoader(0, null, this);
		} else {
			setListShown(true);
			ArrayList<StyleData> data = savedInstanceState.getParcelableArrayList("weathernow:style.select.list");
			if (data != null)
				styles.addAll(data);
			loading = true;
			getLoaderManager().initLoader(0, null, this);
		}
	}

	/**
	 * An absent style directory or an unreadable listing counts as "nothing to import". The init
	 * flag is persisted then and the list loader starts, as later starts do straight away.
	 */
	public final void importStyles() {
		File[] styleFiles = null;
		
		if (WidgetStyleStore.getStyleDir(getActivity()).exists()) {
			styleFiles = WidgetStyleStore.getStyleDir(getActivity()).listFiles();
		}
		
		if (styleFiles == null) {
			loading = false;
			adapter.notifyDataSetChanged();
			setListShown(true);
			// commit writes synchronously, so the flag is stored before the list loader starts.
			prefs.edit().putBoolean("style.select.init_database", true).commit();
			databaseInitialized = true;
			// restartLoader forces loader 0 to load again even if it already exists.
			getLoaderManager().restartLoader(0, null, this);
		} else {
			
			final File[] styleFiles_ = styleFiles;
			// The id comes from the current time cast to int, which keeps the low 32 bits, so it
			// may be negative. A fresh id makes initLoader start a new install instead of handing
			// back an earlier loader's result.
			getLoaderManager().initLoader((int) System.currentTimeMillis(), null, new LoaderManager.LoaderCallbacks<Boolean>() {
				
				// If this reference is cleared, onLoadFinished falls back to searching the child
				// fragment manager.
				private WeakReference<ProgressDialogFragment> fref;
				
				@Override
				public Loader<Boolean> onCreateLoader(int id,
						Bundle args) {
					ProgressDialogFragment progressDialog =
							ProgressDialogFragment.newInstance(0);
					progressDialog.setMessage(getString(R.string.message_in_loading));
					// Not cancelable, so the dialog stays up until the install finishes.
					progressDialog.setCancelable(false);
					progressDialog.show(getChildFragmentManager());
					fref = new WeakReference<ProgressDialogFragment>(progressDialog);
					return new StyleInstallLoader(getActivity(), styleFiles_);
				}

				@Override
				public void onLoadFinished(Loader<Boolean> loader,
						Boolean result) {
					DialogFragment p = fref.get();
					// Used when the weak reference no longer holds the dialog.
					if (p == null)
						p = ProgressDialogFragment.find(getChildFragmentManager());
					
					if (p != null) {
						p.dismiss();
					}
					
					// The list reloads (restarted, so loader 0 loads again) only after a successful
					// install. On a false or null result loading ends and the list shows as it was.
					if (result != null && result.booleanValue()) {
						getLoaderManager().restartLoader(0, null, StyleSelectFragment.this);
					} else {
						loading = false;
						setListShown(true);
					}
				}

				@Override
				public void onLoaderReset(Loader<Boolean> loader) {
					
				}
				
			});
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		Bundle args = getArguments();
		// Only the style-type key is checked. Without it the host activity is finished, although
		// the rest of onCreate still runs.
		if (args != null && args.containsKey("noxi.weathernow.extra.STYLE_TYPE")) {
			styleType = WidgetType.fromValue(args.getInt("noxi.weathernow.extra.STYLE_TYPE"));
			styleId = args.getString("noxi.weathernow.extra.STYLE_ID");
		} else {
			getActivity().finish();
		}
		
		prefs = AppSettings.getInstance(getActivity());
		sortOrder = prefs.getInt("style.select.sort", 0);
		styleRepository = DatabaseStyleRepository.getInstance(getActivity());
		// The saved preference overrides the field's false default.
		this.databaseInitialized = prefs.getBoolean("style.select.init_database", false);
				
		if (savedInstanceState != null) {
			// Restored here so onActivityCreated can tell an interrupted load from a finished one.
			loading = savedInstanceState.getBoolean("weathernow:style.select.loading", false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// This also catches the NullPointerException when loader was never created; the fields
		// below are cleared either way.
		try {
			loader.close();
		} catch (Exception ex) {
			
		}
		
		prefs = null;
		adapter = null;
		styleRepository = null;
		loader = null;
		
		styleType = null;
		styleId = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both keys are read back in onCreate and onActivityCreated; they must stay in step.
		outState.putParcelableArrayList("weathernow:style.select.list", styles);
		outState.putBoolean("weathernow:style.select.loading", loading);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes styles directly. It is captured as i so a delete removes that same row.
		final StyleData style = styles.get(position);
		final int i = position;
		final ActionPopupMenu popup = new ActionPopupMenu(v);
		final Resources r = getResources();
		popup.setPosition(3);
		
		// Any type other than MANAGEMENT gets one item, which returns the style's ID and name as
		// the result and finishes the activity.
		if (styleType != WidgetType.MANAGEMENT) {
			PopupMenuItem selectItem = new PopupMenuItem();
			selectItem.setTitle(getString(R.string.btn_decision));
			selectItem.setIcon(r.getDrawable(
					R.drawable.ic_menu_accept));
			selectItem.setListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("noxi.weathernow.extra.STYLE_ID", style.getDefineId());
					intent.putExtra("noxi.weathernow.extra.STYLE_NAME", style.getStyleName());
					popup.dismiss();
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				
			});
			
			popup.addItem(selectItem);
		}
		
		// Deletion is offered only in management mode. It is never offered for the built-in
		// default style or for the style saved as the current main style.
		if (styleType == WidgetType.MANAGEMENT &&
				!"DefaultStyleId".equals(style.getDefineId())) {
			
			if (!prefs.getString("style.main.current", "DefaultStyleId")
					.equals(style.getDefineId())) {
				PopupMenuItem deleteItem = new PopupMenuItem();
				deleteItem.setTitle(getString(R.string.btn_delete));
				deleteItem.setIcon(r.getDrawable(
						R.drawable.ic_menu_delete));
				deleteItem.setListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							String[] values = { style.getDefineId() };
							// If AppWidgetStorage reports a match on StyleId=? for this ID,
							// deletion is refused and a toast is shown.
							if (AppWidgetStorage.getInstance(getActivity()).exists("StyleId=?", values)) {
								Toast.makeText(getActivity(), R.string.message_style_error_delete, Toast.LENGTH_SHORT).show();
							} else {
								deleteStyleFiles(style.getDefineId());
								// The row is removed only after deleteStyleFiles returns. The
								// popup is dismissed on every path.
								styles.remove(i);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
							// Any exception while checking or deleting shows the same error toast.
							Toast.makeText(getActivity(), R.string.message_style_error_delete, Toast.LENGTH_SHORT).show();
						}
						popup.dismiss();
					}
					
				});
				
				popup.addItem(deleteItem);
			}
		}
		
		popup.showAt();
	}

	/**
	 * Removes the style from the repository and deletes its zip file. The zip delete runs even
	 * when the repository call throws.
	 */
	public final void deleteStyleFiles(String defineId) {
		try {
			styleRepository.deleteStyle(defineId);
		} catch (Exception ex) {
			
		}
		
		new File(WidgetStyleStore.getStyleZipPath(getActivity(), defineId)).delete();
	}
	
	////////////////////////////////////////////////////////////////////////////
	// options menu
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.style_select_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menuitem_style_sort:
			showSortMenu();
			return true;
			
		case R.id.menuitem_style_refresh:
			refreshStyles();
			return true;
			
		default:
			// Returning false leaves unhandled items to the activity.
			return false;
		}
	}
	
	@Override
	public void refresh() {
		// Runs only when resumed and idle. The time-based id makes initLoader build a new
		// StyleListLoader instead of handing back loader 0's last result.
		if (isResumed() && !loading)
			getLoaderManager().initLoader((int) System.currentTimeMillis(), null, this);
	}
	
	/**
	 * Re-installs every archive in the style directory whatever databaseInitialized holds, then
	 * reloads the list.
	 */
	public void refreshStyles() {
		setListShown(false);
		importStyles();
	}
	
	public void showSortMenu() {
		ChoiceBuilder cb = new ChoiceBuilder(getActivity());
		
		cb.anchorTo(R.id.menuitem_style_sort);
		cb.setItemsRes(R.array.style_sort_items);
		cb.setListener(new ChoiceBuilder.ItemSelectListener() {
			
			@Override
			public void onItemSelected(int which) {
				// The chosen index feeds the comparator cases 0–3 and is persisted for the next
				// onCreate.
				sortOrder = which;
				
				prefs.edit().putInt("style.select.sort", which).commit();
				
				// The current list is re-sorted in place; nothing is reloaded.
				Collections.sort(styles, comparator);
				adapter.notifyDataSetChanged();
			}
			
		});
		cb.show();
	}
	
	////////////////////////////////////////////////////////////////////////////
	// LoaderManager
	@Override
	public Loader<ArrayList<StyleData>> onCreateLoader(int id, Bundle args) {
		// Every id used with these callbacks, 0 or time-based, gets a StyleListLoader. The install
		// loader has its own callbacks.
		return new StyleListLoader(getActivity(), styleId, styleType);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<StyleData>> loader, ArrayList<StyleData> data) {
		loading = false;
		// A null result keeps the current list but still ends loading and shows it.
		if (data != null) {
			styles.clear();
			styles.addAll(data);
			Collections.sort(styles, comparator);
			adapter.notifyDataSetChanged();
		}
		
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<StyleData>> loader) {
		// Do nothing
	}
	
	/**
	 * Holds a row's child views, found once when the row is inflated.
	 */
	public static class StyleViewHolder {
		public ProgressBar progressBar;
		public ImageView styleIcon;
		public ImageView checkIcon;
		public TextView titleView;
		public TextView nameView;
	}
	
	/**
	 * The default style sorts first. Case 0 sorts by name ascending, 1 by name descending, 2 by
	 * author ascending and 3 by author descending, all with a Japanese-locale Collator. Other
	 * values return 0, and because Collections.sort is stable, the loaded order is kept.
	 */
	public final Comparator<StyleData> comparator = new Comparator<StyleData>() {
		
		private final Collator collator = Collator.getInstance(Locale.JAPANESE);
		
		@Override
		public int compare(StyleData o1, StyleData o2) {
			
			if (o1.getDefineId().equals("DefaultStyleId"))
				return -1;
			else if (o2.getDefineId().equals("DefaultStyleId"))
				return 1;
			
			switch(sortOrder) {
			case 0:
				return collator.compare(o1.getStyleName(), o2.getStyleName());
			case 1:
				return collator.compare(o2.getStyleName(), o1.getStyleName());
			case 2:
				return collator.compare(o1.getAuthorName(), o2.getAuthorName());
			case 3:
				return collator.compare(o2.getAuthorName(), o1.getAuthorName());
				
			default:
				return 0;
			}
		}
	};
	
	/**
	 * Icons come only from local zip archives: isOnDisk is always true, no download task class is
	 * given, and cache keys are style define IDs.
	 */
	public class StyleDataLoader extends ImageLoader<StyleData> {
		
		public StyleDataLoader(Context context, BitmapLruCache<String> cache) {
			super(context, cache, 3);
		}

		@Override
		public Class<? extends BitmapTask> getDiskTaskClass() {
			return StyleIconTask.class;
		}

		@Override
		public Class<? extends BitmapTask> getDownloadTaskClass() {
			return null;
		}
		
		@Override
		public boolean isOnDisk(StyleData data) {
			return true;
		}

		@Override
		public String keyOf(StyleData data) {
			return data.getDefineId();
		}
		
		@Override
		public String getKeyPrefix() {
			return "select:";
		}
		
		public class StyleIconTask extends BitmapTask {

			public StyleIconTask(ProgressBar progressBar, ImageView imageView,
					StyleData data) {
				super(progressBar, imageView, data);
			}

			@Override
			public Bitmap decodeBitmap() {
				
				Bitmap bitmap = null;
				ZipStyleArchive archive = null;
				
				try {
					archive = new ZipStyleArchive(
							WidgetStyleStore.getStyleZipFile(
									getContext(), getData().getDefineId()));
					
					// A null from the archive is replaced by the placeholder before caching, so
					// this path always caches a bitmap.
					bitmap = archive.loadBitmap(getData().getStyleIcon());
					
					if (bitmap == null) {
						bitmap = getPlaceholder();
					}
					
					cacheBitmap(getData(), bitmap);
					
				} catch (Exception ex) {
					// Any exception, such as an unreadable zip, returns null without caching
					// anything. The finally block still closes an archive that was opened.
					return null;
				} finally {
					if (archive != null) {
						archive.close();
					}
				}
				
				return bitmap;
			}
			
		}
		
	}
}
