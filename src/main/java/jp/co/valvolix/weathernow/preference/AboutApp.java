/*
 * Shows an about screen with the installed version name, a release history table, a launcher image
 * and a button that opens a mail composer with device details. onCreateView starts AppInfoLoadTask
 * and LauncherImageTask. Each task works off the UI thread: it reads a file in the app's files
 * directory first and downloads it when that file is missing or unusable. The history task reads
 * the settings field, which onCreate sets and onDestroy clears. The tasks reach the fragment and
 * the image view only through weak references, so a gone target just drops the result.
 */
package jp.co.valvolix.weathernow.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import android.content.SharedPreferences;
import app.settings.AppSettings;
import app.util.AppServer;
import app.util.NetworkTimeouts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.co.valvolix.weathernow.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AboutApp extends Fragment implements View.OnClickListener {
	/**
	 * AppInfoLoadTask treats a null value here as a destroyed fragment.
	 */
	public AppSettings settings;

	/**
	 * Inner class, so it reaches the fragment's activity and resources; the image file doubles as
	 * a cache across runs.
	 */
	public class LauncherImageTask extends AsyncTask<Void, Void, Bitmap> {
		public final WeakReference<ImageView> imageViewRef;

		public final File imageFile;

		public LauncherImageTask(ImageView imageView) {
			imageViewRef = new WeakReference<ImageView>(imageView);
			imageFile = new File(getActivity().getFilesDir(), "appinfo_launcher.png");
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		public Bitmap doInBackground(Void... params) {
			FragmentActivity a = getActivity();

			Bitmap b = null;

			// ファイルがある場合は、それを表示
			if (imageFile.exists()) {
				// A file that fails to decode gives null, falls through to a fresh download and is
				// overwritten.
				b = BitmapFactory.decodeFile(imageFile.getPath());
				if (b != null) {
					return b;
				}
			}

			if (NetworkTimeouts.isNetworkAvailable(a)) {
				URLConnection c = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					// The screen density is appended as the version value, e.g. 2.0 on a density-2
					// screen.
					URL url = new URL(AppServer.url("http://www.appinfo.example/appinfo.php?p=weathernow&t=image&version=" + getResources().getDisplayMetrics().density));
					c = url.openConnection();
					c.setConnectTimeout(NetworkTimeouts.getConnectionTimeout(a));
					c.setReadTimeout(NetworkTimeouts.getImageTimeout(a));
					c.connect();

					in = new BufferedInputStream(c.getInputStream());
					out = new BufferedOutputStream(new FileOutputStream(imageFile));
					// The response is written to the file first and decoded from there, so a later
					// run can skip the network.
					org.apache.commons.io.IOUtils.copy(in, out);
					out.flush();

					b = BitmapFactory.decodeFile(imageFile.getPath());
				} catch (Exception e) {
					// do nothing
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
				}
			}

			return b;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		public void onPostExecute(Bitmap result) {
			// A null result, or a view already collected, leaves the image view as it is.
			if (result != null && imageViewRef != null) {
				ImageView imageView = imageViewRef.get();
				if (imageView != null) {
					imageView.setImageBitmap(result);
				}
			}
		}
	}

	/**
	 * Reads the release history file: each Information element becomes one AppInfoEntry, with its
	 * Text children placed by their order attribute.
	 */
	public static class AppInfoParser {
		public static List<AppInfoEntry> parseAppInfo(File f) throws IOException, XmlPullParserException {
			Reader r = null;
			try {
				r = new BufferedReader(new FileReader(f));
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(r);

				List<AppInfoEntry> list = new ArrayList<AppInfoEntry>();
				// Only start tags are acted on; text and end tags are passed over.
				for (int eventType; (eventType = xpp.next()) != XmlPullParser.END_DOCUMENT;) {
					switch (eventType) {
						case XmlPullParser.START_TAG: {
							final String name = xpp.getName();
							if ("Information".equals(name)) {
								try {
									final String versionName = xpp.getAttributeValue(null, "versionName");
									final String versionCode = xpp.getAttributeValue(null, "versionCode");
									final String textSize = xpp.getAttributeValue(null, "size");
									// A missing or non-numeric size or version code throws here
									// and is swallowed below, so only that entry is dropped.
									final int size = Integer.parseInt(textSize);
									// 件数はファイル長を超えない
									if (size > f.length()) {
										break;
									}
									AppInfoEntry entry = new AppInfoEntry(versionName, Integer.parseInt(versionCode), size);
									// parseTexts consumes events up to this element's end tag, so
									// the outer loop resumes after it.
									parseTexts(xpp, entry);
									list.add(entry);
								} catch (Exception e) {
									// do nothing
								}
							}
							break;
						}
					}
				}

				return list;
			} finally {
				if (r != null) {
					try {
						r.close();
					} catch (IOException ignored) {
					}
				}
			}
		}

		/**
		 * Fills entry.texts from the Text children of the current element and returns at its
		 * closing tag.
		 */
		public static AppInfoEntry parseTexts(XmlPullParser xpp, AppInfoEntry entry) throws IOException, XmlPullParserException {
			// An end tag reports the depth of its start tag, so the current element's closing tag
			// is the first end tag below outerDepth; nested closes sit at outerDepth or deeper.
			final int outerDepth = xpp.getDepth() + 1;
			for (int eventType; (eventType = xpp.next()) != XmlPullParser.END_DOCUMENT;) {
				if (xpp.getDepth() < outerDepth && eventType == XmlPullParser.END_TAG) {
					return entry;
				}

				switch (eventType) {
					case XmlPullParser.START_TAG: {
						if ("Text".equals(xpp.getName())) {
							String order = xpp.getAttributeValue(null, "order");
							// Example: size 3 with orders 0 to 2 fills every slot. An order of 3
							// throws, and the caller drops the whole entry; an unused order leaves
							// its slot null.
							entry.texts[Integer.parseInt(order)] = xpp.nextText();
						}
						break;
					}
				}
			}

			return entry;
		}
	}

	/**
	 * One release: version name and code, plus a text array whose length is fixed by the size
	 * attribute.
	 */
	public static class AppInfoEntry {
		public final String versionName;

		public final int versionCode;

		public final String[] texts;

		public AppInfoEntry(String name, int code, int size) {
			versionName = name;
			versionCode = code;
			texts = new String[size];
		}
	}

	/**
	 * Static, so it holds no implicit reference to the fragment and reaches it only through
	 * fragmentRef.
	 */
	public static class AppInfoLoadTask extends AsyncTask<Void, Void, List<AppInfoEntry>> {
		public final WeakReference<AboutApp> fragmentRef;

		public final int currentVersionCode;

		public final File cacheFile;

		public AppInfoLoadTask(AboutApp f) {
			fragmentRef = new WeakReference<AboutApp>(f);

			Context c = f.getActivity();
			cacheFile = new File(c.getFilesDir(), "appinfo.xml");
			// Stays -1 when the package cannot be looked up; otherwise it is the installed version
			// code.
			int versionCode = -1;
			PackageInfo pi;
			try {
				pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				pi = null;
			}
			if (pi != null) {
				versionCode = pi.versionCode;
			}
			currentVersionCode = versionCode;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		public List<AppInfoEntry> doInBackground(Void... params) {
			AboutApp f = fragmentRef.get();
			// A destroyed fragment has no settings left, and its result would be dropped.
			if (f == null || getSettings(f) == null) {
				return null;
			}

			// キャッシュがある場合は、それを表示
			if (cacheFile.exists() && getSettings(f).getInt("appinfo.version_code", -1) >= currentVersionCode) {
				// The cache is used only while the version code saved with it is at least the
				// installed one; e.g. a saved 12 with 13 installed forces a download. A parse
				// failure here also falls through to the download.
				try {
					return AppInfoParser.parseAppInfo(cacheFile);
				} catch (Exception ignored) {
					// do nothing
				}
			}

			FragmentActivity a = f.getActivity();

			int versionCode = currentVersionCode;

			List<AppInfoEntry> list = null;
			if (NetworkTimeouts.isNetworkAvailable(a)) {
				URLConnection c = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					// The installed version code goes into the request and is saved beside the
					// file once it is written.
					URL url = new URL(AppServer.url("http://www.appinfo.example/appinfo.php?p=weathernow&version=" + versionCode));
					c = url.openConnection();
					c.setConnectTimeout(NetworkTimeouts.getConnectionTimeout(a));
					c.setReadTimeout(NetworkTimeouts.getTextTimeout(a));
					c.connect();

					in = new BufferedInputStream(c.getInputStream());
					out = new BufferedOutputStream(new FileOutputStream(cacheFile));
					org.apache.commons.io.IOUtils.copy(in, out);
					out.flush();

					// versionCodeを保存しておく
					SharedPreferences.Editor e = getSettings(f).edit();
					e.putInt("appinfo.version_code", versionCode);
					e.commit();

					// リストの構築
					list = AppInfoParser.parseAppInfo(cacheFile);
				} catch (Exception e) {
					// do nothing
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException ignored) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
				}
			}

			return list;
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		public void onPostExecute(List<AppInfoEntry> result) {
			AboutApp f = fragmentRef.get();
			if (f == null) {
				return;
			}

			// A fragment being removed, or one without a view or root, gets nothing drawn.
			if (f.isRemoving()) {
				return;
			}

			View v = f.getView();
			if (v == null) {
				return;
			}

			ViewGroup root = (ViewGroup) v.findViewById(R.id.layout_root);
			if (root == null) {
				return;
			}

			// プログレス非表示にする
			root.findViewById(R.id.progress).setVisibility(View.GONE);

			if (result == null) {
				((TextView) root.findViewById(R.id.appinfo_whats_new)).setText(R.string.appinfo_history_error);
			} else {
				FragmentActivity a = f.getActivity();

				// 問題なければTableLayoutを作成して追加
				TableLayout tv = new TableLayout(a);
				tv.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				root.addView(tv);

				// Margins are given in dp and turned into pixels with the density; e.g. 6 dp at
				// density 2.0 is 12 px.
				float density = f.getResources().getDisplayMetrics().density;

				TableRow.LayoutParams versionNameLp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				// The version row spans the two columns used by the bullet and text rows below.
				versionNameLp.span = 2;
				versionNameLp.topMargin = (int) (6 * density);
				versionNameLp.bottomMargin = (int) (2 * density);

				TableRow.LayoutParams textHyphenLp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				textHyphenLp.leftMargin = (int) (4 * density);

				TableRow.LayoutParams textLp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				textLp.weight = 1.0f;

				for (AppInfoEntry entry : result) {
					// インストール済みより新しいバージョンのものは表示しない
					if (entry.versionCode > currentVersionCode) {
						continue;
					}

					TextView verView = new TextView(a, null, android.R.attr.textAppearanceMedium);
					verView.setText("- " + entry.versionName);
					verView.setTypeface(Typeface.DEFAULT_BOLD);
					TableRow row = new TableRow(a);
					row.addView(verView, versionNameLp);
					tv.addView(row);

					// Each text gets its own row: a bullet cell, then a text cell that takes the
					// remaining width through weight 1.
					for (String s : entry.texts) {
						TableRow tr = new TableRow(a);
						tv.addView(tr);

						TextView hyphenView = new TextView(a, null, android.R.attr.textAppearanceSmall);
						hyphenView.setText("・");
						tr.addView(hyphenView, textHyphenLp);

						TextView textView = new TextView(a, null, android.R.attr.textAppearanceSmall);
						textView.setText(s);
						tr.addView(textView, textLp);
					}
				}
			}
		}
	}

	/**
	 * メール件名の選択を受け取るリスナー.
	 */
	public class EmailClickListener implements DialogInterface.OnClickListener {
		/*
		 * (non-Javadoc)
		 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The body starts with blank lines for the user's message, followed by app and device
			// details under a separator line.
			String separator = System.getProperty("line.separator");
			StringBuilder sb = new StringBuilder();
			sb.append("（内容は自動で入力されません）");
			sb.append(separator);
			sb.append(separator);
			sb.append(separator);

			sb.append("------------------------------");
			sb.append(separator);

			// If the package lookup fails, the app lines are left out and the device lines still
			// follow.
			try {
				PackageManager packageManager = getActivity().getPackageManager();
				PackageInfo pi = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
				sb.append("AppName: ").append(pi.applicationInfo.loadLabel(packageManager)).append(separator);
				sb.append("AppVersion: ").append(pi.versionName).append(" (").append(pi.versionCode).append(")").append(separator);
				sb.append(separator);
			} catch (PackageManager.NameNotFoundException ignored) {
			}
			sb.append("AndroidVersion: ").append(Build.VERSION.RELEASE).append(separator);
			sb.append("Manufacture: ").append(Build.MANUFACTURER).append(separator);
			sb.append("Model: ").append(Build.MODEL).append(separator);

			// which is the index picked in the dialog, so this array has to line up item for item
			// with email_titles.
			CharSequence[] titles = getResources().getTextArray(R.array.email_title_values);

			// ACTION_SENDTO with a mailto URI limits the handlers to mail apps.
			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
			i.putExtra(Intent.EXTRA_SUBJECT, titles[which]);
			i.putExtra(Intent.EXTRA_TEXT, sb.toString());
			startActivity(i);
		}
	}

	/** アプリ設定. */
	public static AppSettings getSettings(AboutApp fragment) {
		return fragment.settings;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Picking an item passes its index to EmailClickListener.
		builder.setTitle("作者にメール").setItems(R.array.email_titles, new EmailClickListener()).create().show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		settings = AppSettings.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.appinfo_fragment, container, false);

		//「ver xx.xx」を作成
		String versionInfo = "";
		try {
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionInfo += "ver ";
			versionInfo += pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup shows the exception message as the title in place of the version.
			versionInfo += e.getMessage();
		}
		((TextView) rootView.findViewById(R.id.appinfo_title)).setText(versionInfo);

		View emailView = rootView.findViewById(R.id.appinfo_email);
		emailView.setOnClickListener(this);

		// Both tasks start each time the view is created. The history task reads settings, so
		// onCreate must have run first.
		final AppInfoLoadTask historyTask = new AppInfoLoadTask(this);
		historyTask.execute();

		ImageView imageView = (ImageView) rootView.findViewById(R.id.appinfo_launcher_image);
		final LauncherImageTask loader = new LauncherImageTask(imageView);
		loader.execute();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// AppInfoLoadTask checks this field and returns nothing once it is null.
		settings = null;
	}
}
