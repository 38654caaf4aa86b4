/*
 * Wraps one style archive, a zip opened through ZipStyleArchive, together with the StyleData and
 * format version read from its style.xml, and turns them into files on device storage. A store is
 * built empty, from a saved define id plus its database record, or from a zip file whose style.xml
 * must parse. save and applyCloudData assign a define id, then either convert a version 1 archive
 * or rewrite the zip into the style directory through writeStyleZip, and finally insert the
 * StyleData into the database. The widget and application methods read sub-style XML and images
 * from the same archive and write per-widget style files, icon tables and PNG images, with
 * transparency percentages mapped to 0–255 by toAlphaValue.
 */
package app.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.widget.AppWidgetSize;
import app.widget.AppWidgetStorage;
import app.widget.Orientation;
import app.widget.WidgetType;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;
import jp.co.valvolix.weathernow.style.ApplicationStyle;
import jp.co.valvolix.weathernow.style.StyleCloudData;
import jp.co.valvolix.weathernow.style.StyleData;

import org.xmlpull.v1.XmlPullParserException;

// スタイルファイルコンテナ（ZIP）とスタイルデータの保持
// スタイルファイル1つをzipコンテナとして読み書きする。
public final class WidgetStyleStore {

	/**
	 * Log tag used by every Log call in this class.
	 */
	public static final String TAG = WidgetStyleStore.class.getSimpleName();

	/**
	 * Application context taken from the caller's Context, used for resources, storage paths and
	 * the database.
	 */
	public final Context context;
	
	/**
	 * Source of every entry read; null only when built by the Context-only constructor.
	 */
	public final ZipStyleArchive archive;
	
	/**
	 * Metadata being saved; save and applyCloudData write defineId into it before it goes to the
	 * database.
	 */
	public StyleData style;
	
	/**
	 * Format version from style.xml; null unless readStyleXml succeeded, and a value of 1 makes
	 * save convert instead of copy.
	 */
	public Integer version;
	
	/** スタイルファイルの保存先 */
	public File styleDir;
	
	
	/**
	 * Leaves archive and version null, so the store holds only an empty StyleData and the style
	 * directory.
	 */
	public WidgetStyleStore(Context context) {
		this.context = context.getApplicationContext();
		this.archive = null;
		
		this.style = new StyleData();
		this.styleDir = getStyleDir(context);
	}

	/**
	 * Opens the zip saved under defineId and takes StyleData from the database record; version
	 * stays null, so save on this store always goes through writeStyleZip.
	 */
	public WidgetStyleStore(Context context, String defineId)
			throws IOException {
		this.context = context.getApplicationContext();
		
		this.archive = new ZipStyleArchive(getStyleZipFile(context, defineId));
		this.style = DatabaseStyleRepository.getInstance(context).findByDefineId(defineId);
		
		this.styleDir = getStyleDir(context);
	}
	
	/**
	 * Any read or parse failure of style.xml becomes StyleDataException, so a constructed store
	 * always has style and version from the archive.
	 */
	public WidgetStyleStore(Context context, File zipFile)
			throws StyleDataException, IOException {
		this.context = context.getApplicationContext();

		this.archive = new ZipStyleArchive(zipFile);

		this.styleDir = getStyleDir(context);
		if (readStyleXml() == false) {
			throw new StyleDataException();
		}
	}
	
	/**
	 * ストレージに保存したスタイルファイル用のパスを返す
	 */
	public static File getStyleZipFile(Context context, String fileName) {
		// For a file name "abc" this gives abc.zip inside the style directory.
		return new File(getStyleDir(context), fileName + ".zip"); //$NON-NLS-1$
	}

	/**
	 * ストレージに保存したスタイルファイル用のパス文字列を返す
	 */
	public static String getStyleZipPath(Context context, String fileName) {
		return getStyleZipFile(context, fileName).getAbsolutePath();
	}
	
	public static File getStyleDir(Context context) {
		// The style directory is the "style" child of the app's external files directory.
		return new File(context.getExternalFilesDir(null), "style"); //$NON-NLS-1$
	}

	/**
	 * スタイルファイルを開く
	 */
	public boolean readStyleXml() {
		InputStream inputStream;
		StyleXmlReader parser = null;
		try {
			inputStream = archive.openStyleXml();
			parser = new StyleXmlReader(inputStream);

			// Both accepted codes set version and style, and only they make the method return
			// true.
			int parseResult = parser.parseStyle();

			// parseStyle returns 1 for the new format and 33 for the old one. Any other code means
			// the file is not style metadata.
			if (parseResult == 1) {
				// New type only
				this.version = parser.getStyle().getVersion();
				this.style = (StyleData) parser.getStyle().parse();
				
			} else if (parseResult == 33) {
				// Old type only
				this.version = parser.getStyle().getVersion();
				this.style = (StyleData) parser.getStyle().parse();
			} else {
				Log.w(TAG, "style.xml is not metadata");
				return false;
			}

		} catch (IOException e) {
			// Can not read, not found or permission
			Log.w(TAG, "style.xml not found");
			return false;

		} catch (XmlPullParserException e) {
			// Xml parse error
			Log.w(TAG, "style.xml parse error");
			return false;

		} catch (Exception e) {
			// Unknown error
			Log.w(TAG, "style.xml parse unexpected error");
			// Other failures, such as a parsed object that is not StyleData, also report false
			// instead of throwing.
			return false;

		} finally {
			// The parser is closed on every path once created; a close failure is swallowed so it
			// cannot change the result.
			if (parser != null) {
				try {
					parser.close();
				} catch (IOException e) {
					// 無視
				}
			}
		}
		return true;
	}
	
	/**
	 * スタイルZipの中身をストレージにコピーし、style.xmlを書き直す。
	 */
	public final boolean writeStyleZip() {
		// The target path is built from the current defineId, so save must assign it before this
		// runs.
		File zipFile = new File(this.styleDir + File.separator + style.defineId + ".zip"); //$NON-NLS-1$
		// Rejects a defineId that would place the file outside the style directory, such as one
		// containing "../".
		if (!isInStyleDir(zipFile)) {
			Log.w(TAG, "Invalid style id");
			return false;
		}
		// When the comparison matches, returns true without writing anything.
		if (zipFile.exists() && zipFile.getPath().equals(archive.getZipFile().getName())) {
			// 同じファイルへは書き込まない
			return true;
		}
		
		// Copying into a new map keeps the removal of the "style" key from touching the map
		// returned by getEntries.
		Map<String, ZipEntry> entries = new HashMap<String, ZipEntry>();
		entries.putAll(archive.getEntries());
		entries.remove("style"); //$NON-NLS-1$
		Collection<ZipEntry> targets = entries.values();
		
		InputStream inputStream = null;
		ZipOutputStream zos = null;
		try {
			if (!styleDir.exists()) {
				styleDir.mkdirs();
			}
			zos = new ZipOutputStream(
					new BufferedOutputStream(new FileOutputStream(zipFile)));

			// Each copy gets a fresh ZipEntry carrying only the name, so ZipOutputStream works out
			// size and CRC itself.
			for (ZipEntry entry : targets) {
				inputStream = null;
				try {
					inputStream = archive.openStream(entry);
					zos.putNextEntry(new ZipEntry(entry.getName()));

					byte[] buf = new byte[4096];
					int p = 0; 
					// Copies in 4096-byte chunks until read returns -1.
					while ((p = inputStream.read(buf)) >= 0) {
						zos.write(buf, 0, p);
					}
					zos.closeEntry();

				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
			
			// style.xml is written last from the in-memory style and version; ZipOutputStream
			// refuses a second entry with the same name, so a copied entry already named
			// style/style.xml would make this throw and the method return false.
			zos.putNextEntry(new ZipEntry("style/style.xml")); //$NON-NLS-1$
			StyleXmlWriter writer = null;
			try {
				writer = new StyleXmlWriter(zos);
				writer.writeMetadata(this.style, this.version);
				
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						// 知らん
					}
				}
			}
			return true;
		} catch (Exception e) {
			// Any failure in directory creation, copying or writing reports false; zos is still
			// closed below.
			return false;
		} finally {
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
	
	/**
	 * スタイルファイルを保存し、スタイルデータをDBに登録する。<br>
	 * 旧形式(v1)のスタイルファイルはv2へ変換する。
	 */
	public boolean save() {
		// One database instance serves both the define id lookup and the final insert.
		DatabaseStyleRepository db = DatabaseStyleRepository.getInstance(this.context);

		// 15Digits
		if ((this.style.defineId == null) || (this.style.defineId.length() != 15)) {
			// 登録済みのものを探す
			this.style.defineId = db.findDefineId(this.style.styleName, this.style.authorName);

			// なければ生成
			if (this.style.defineId == null) {
				// A define id must be exactly 15 characters; when it is null or another length, an
				// id registered for the same style and author name is reused, otherwise a random
				// 15-character alphanumeric id is generated.
				this.style.defineId = org.apache.commons.lang3.RandomStringUtils.randomAlphanumeric(15);
			}
		}

		// Checked before any writing, so a bad id returns false with nothing on disk or in the
		// database.
		if (!isInStyleDir(getStyleZipFile(this.context, this.style.defineId))) {
			Log.w(TAG, "Invalid style id");
			return false;
		}

		// Version 1 archives are converted rather than copied, and every other version (or none, as
		// with the define id constructor) goes through writeStyleZip. The database entry is added
		// only after either step succeeds.
		if (version != null && version == 1) {
			Log.i(TAG, "StyleFile \"" + style.styleName + "\" is old style, need convert to v2"); //$NON-NLS-1$

			// 1 --> 2にマイグレートする
			StyleFileConverter convert = new StyleFileConverter(this.context, this.archive, this.style);
			// On failure save returns false before the database insert.
			if (!convert.convert()) {
				Log.w(TAG, "Convert failed");
				return false;
			}
			Log.i(TAG, "Convert successful");
		} else {
			if (!writeStyleZip()) {
				Log.w(TAG, "Create new style error");
				return false;
			}
			Log.i(TAG, "Create new style successful");
		}
		// スタイルデータをDBに登録
		db.insert(style);
		return true;
	}
	
	/**
	 * ファイルがスタイルファイルの保存先の中にあるかを返す
	 */
	private boolean isInStyleDir(File file) {
		// Canonical paths resolve ".." and symbolic links, and the appended separator makes the
		// directory itself or a sibling such as ".../style2/x.zip" fail; an IOException counts as
		// outside.
		try {
			String base = this.styleDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * クラウドのデータをスタイルデータに適用して保存する。
	 */
	public boolean applyCloudData(StyleCloudData cloudData) {
		// downloaded is set before save so it reaches the database insert; a cloud id that is not
		// 15 characters long is then replaced by save with a database match or a random id.
		style.downloaded = true;
		style.defineId = cloudData.id;
		return save();
	}
	
	/**
	 * 閉じる
	 */
	public final void close() {
		this.archive.close();
	}

	/**
	 * 透過数値を置き換える
	 * @param alpha 透過率(%)
	 * @return 0～255の値
	 */
	public final int toAlphaValue(int alpha) {
		// Clamps at both ends and scales in between with integer division, e.g. 50 gives
		// 50*255/100 = 127.
		if (alpha <= 0) {
			return 0;
			
		} else if (alpha >= 100) {
			return 255;
			
		} else {
			return alpha * 255 / 100;
		}
	}
	
	/**
	 * Returns the parsed sub-style only when its parse code shares a bit with visibility; a null
	 * path, a mismatch or any exception all yield a new empty AppWidgetStyle, so the result is
	 * never null.
	 */
	public final AppWidgetStyle loadWidgetStyle(String path, int visibility) {
		InputStream inputStream;

		if (path == null) {
			return new AppWidgetStyle();
		}

		StyleXmlReader parser = null;
		try {
			inputStream = archive.openEntry(path);
			parser = new StyleXmlReader(inputStream);

			// 種別が一致しなければ空のスタイルを返す
			if ((visibility & parser.parseStyle()) != 0) {
				// E.g. the frame getter passes 4: a code of 4 gives 4 & 4 = 4 and parses, while a
				// code of 8 gives 0 and falls through to the empty style.
				return (AppWidgetStyle) parser.getStyle().parse();
			}
			
		} catch (Exception e) {
			// Failures are only logged with the entry path; the caller still receives an empty
			// style.
			Log.w(TAG, "Error at parse widget style(" + path + ") // " + e.getMessage());
			
		} finally {
			if (parser != null) {
				try {
					parser.close();
				} catch (IOException e) {
					// 無視
				}
			}
		}
		return new AppWidgetStyle();
	}
	
	public AppWidgetStyle getWidgetStyle(final WidgetType category) {
		// A null category throws NullPointerException with this message; categories other than the
		// three below get an empty style.
		Objects.requireNonNull(category, "AppWidgetStyle$Category is not set");

		switch (category) {
		case FRAME:
			return this.getFrameStyle();

		case NOTIFICATION:
			return this.getNotificationStyle();

		case POPUP:
			return this.getPopupStyle();

		default:
			return new AppWidgetStyle();
		}
	}
	
	public ApplicationStyle getApplicationStyle() {
		// Each getter pairs a StyleData path with its visibility bit: 64 main view, 4 frame, 8
		// notification, 2 popup.
		return loadWidgetStyle(style.mainView, 64);
	}

	public AppWidgetStyle getFrameStyle() {
		return loadWidgetStyle(style.frameWidget, 4);
	}

	public AppWidgetStyle getNotificationStyle() {
		return loadWidgetStyle(style.notifyWidget, 8);
	}

	public AppWidgetStyle getPopupStyle() {
		return loadWidgetStyle(style.popupWidget, 2);
	}
	
	public final StyleData getStyleData() {
		return this.style;
	}
	
	
	/**
	 * ウィジェット用のスタイルを保存する
	 * @param data 対象のウィジェット
	 * @param targetStyle 保存するスタイル
	 * @return 常にtrue
	 */
	public boolean saveWidget(AppWidgetData data, AppWidgetStyle targetStyle) {
		// 今までのキャッシング画像を消す
		AppWidgetStorage.deleteFiles(context, data.getAppWidgetId());
		
		// ディレクトリ初期化
		File directory = new File(
				AppWidgetStorage.getWidgetDir(context, data.getAppWidgetId()));
		// Runs after the old cached files are deleted, so the directory exists before the style
		// writer and image files write into it.
		directory.mkdirs();
		
		// 現在の型にしたがってStyle.xmlを出力
		AppWidgetStyleWriter writer = null;
		try {
			// A write failure is ignored, and the icon and image steps below still run.
			writer = new AppWidgetStyleWriter(this.context, data.getAppWidgetId());
			writer.write(data.getCategory(), targetStyle);
			
		} catch (IOException e) {
			// 無視する
			
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// 知らん
				}
			}
		}
		
		// Weather Icon をコピーする
		if (this.style.icon != null) {
			StyleXmlReader weatherIconParser = null;
			try {
				// テーマパスのXML読み込み
				weatherIconParser = new StyleXmlReader(
						archive.openEntry(this.style.icon));
				
				// XMLを読み込む
				if (weatherIconParser.parseStyle() != 16) {
					// Only an entry whose parse code is 16 is treated as an icon table; anything
					// else is logged and skipped without failing the widget save.
					Log.w(TAG, this.style.icon + " is not WeatherIcon XML file.");
				} else {
					IconTable iconTable = ((IconStyleParser) weatherIconParser.getStyle()).parse();
					try {
						// Save errors are only logged, so the widget keeps its style file without
						// an icon table.
						iconTable.saveToContext(this.context, data.getAppWidgetId());
						
					} catch (IOException e) {
						Log.w(TAG, "IOError: WeatherIcon file cannot save // " + e.getMessage());
						
					} catch (Exception e) {
						// Unknown error
						Log.w(TAG, "Unexpected error: WeatherIcon file cannot save // " + e.getMessage());
					}
				}
				
			} catch (IOException e) {
				Log.w(TAG, "WeatherIcon XML not found: " + this.style.icon);
				
			} catch (XmlPullParserException e) {
				// XML Parser Error
				Log.w(TAG, "WeatherIcon XML parser error");
				
			} finally {
				if (weatherIconParser != null) {
					try {
						weatherIconParser.close();
						
					} catch (IOException e) {
						// 無視
					}
				}
			}
		}
		
		// Only FRAME widgets get background images, one per orientation; the boolean results of
		// saveBackground and saveLineImage are not checked.
		if (data.getCategory() == WidgetType.FRAME) {
			saveBackground(data.getAppWidgetId(), targetStyle, data.getSize(),
					Orientation.PORTRAIT);
			saveBackground(data.getAppWidgetId(), targetStyle, data.getSize(),
					Orientation.LANDSCAPE);
		}

		// 1x1では線表示しない
		if (data.getSize() != AppWidgetSize.APPWIDGET_1x1) {
			saveLineImage(data.getAppWidgetId(), targetStyle);
		}
		
		return true;
	}
	
	public final boolean saveBackground(int appWidgetId, AppWidgetStyle targetStyle,
			AppWidgetSize size, Orientation orientation) {
		// A null bitmap means full transparency and is reported as success with no file written.
		Bitmap background = createBackgroundBitmap(targetStyle, size,
				orientation);
		
		// 透過100%の場合
		if (background == null) {
			return true;
		}
		
		BufferedOutputStream imageOutputStream = null;
		try {
			imageOutputStream = new BufferedOutputStream(new FileOutputStream(
					AppWidgetStorage.getImageFile(this.context, appWidgetId,
							orientation)), 8 * 1024);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			background.compress(Bitmap.CompressFormat.PNG, 100, imageOutputStream);
			imageOutputStream.flush();
			
		} catch (Exception e) {
			Log.w(TAG, "Save background image error");
			// Any failure opening or compressing the file returns false after logging.
			return false;
		} finally {
			if (imageOutputStream != null) {
				try {
					imageOutputStream.close();
				} catch (IOException e) {
					// 知らん
				}
			}
		}
		return true;
	}
	
	/**
	 * 背景イメージを読込み、透過度を変更したものを作成する
	 * 
	 * @param size
	 *            appwidget size
	 * @param orientation
	 *            portrait or landscape
	 * @return 透過100%の場合はnull
	 */
	public final Bitmap createBackgroundBitmap(AppWidgetStyle targetStyle,
			AppWidgetSize size,
			Orientation orientation) {
		// The style gives a per-size, per-orientation archive path; a null path, a null stream, an
		// undecodable image or an IOException all fall back to the built-in background with the
		// same alpha.
		String backgroundFile = targetStyle.getValue(size, orientation);
		int alpha = toAlphaValue(targetStyle.getBackgroundAlpha());
		
		// 透過が100%だった場合は書き込まない
		if (alpha == 255) {
			// Example: a background alpha of 100 or more maps to 255 and returns null here, before
			// any image is read.
			return null;
		}
		
		if (backgroundFile == null) {
			return loadDefaultBackground(size, orientation, alpha);
		}
		
		try {
			InputStream inputStream = archive.openEntry(backgroundFile);
			if (inputStream == null) {
				return loadDefaultBackground(size, orientation, alpha);
			}
			
			try {
				Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
				if (originalBitmap == null) {
					return loadDefaultBackground(size, orientation, alpha);
				}
				// --- alpha percent
				return BitmapAlphaFilter.reduceAlpha(originalBitmap, alpha);
				
			} finally {
				// Closed in finally so the stream is released on both the decoded and the fallback
				// return.
				inputStream.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Image file not found: " + backgroundFile);
			return loadDefaultBackground(size, orientation, alpha);
		}
	}
	
	public final Bitmap loadDefaultBackground(AppWidgetSize size,
			Orientation orientation, int alpha) {
		// The drawable comes from a typed array chosen by orientation and indexed by size code
		// minus one; an index with no resource gives bg_widget4x1_port.
		Resources resources = context.getResources();
		
		// バイナリイメージを取得
		Bitmap original = BitmapFactory.decodeResource(
				resources,
				resources.obtainTypedArray(
						orientation == Orientation.PORTRAIT ? R.array.appwidget_background_portrait
								: R.array.appwidget_background_landscape)
						.getResourceId(size.getCode() - 1,
								R.drawable.bg_widget4x1_port));
		
		// 透過0%の場合
		if (alpha == 0) {
			// An alpha of 0 returns the decoded resource unchanged.
			return original;
		}
		
		// 透過を指定
		return BitmapAlphaFilter.reduceAlpha(original, alpha);
	}

	/**
	 * 区切り線の画像を透過度を変更して保存する
	 * @return 保存に失敗した場合はfalse
	 */
	public final boolean saveLineImage(int appWidgetId, AppWidgetStyle targetStyle) {
		// アルファ計算
		int alpha = toAlphaValue(targetStyle.getLineAlpha());
		
		// 100%でスルー
		if (alpha == 255) {
			// A line alpha of 100 or more maps to 255 and writes no file, still returning true.
			return true;
		}
		
		Bitmap baseBitmap = loadLineBitmap();
		
		// 透過計算
		if (alpha != 0) {
			// Alpha 0 skips the filter and saves the resource bitmap as decoded.
			baseBitmap = BitmapAlphaFilter.reduceAlpha(baseBitmap, alpha);
		}
		
		BufferedOutputStream lineStream = null;
		try {
			// 保存
			lineStream = new BufferedOutputStream(new FileOutputStream(
					AppWidgetStorage.getSeparatorFile(this.context,
							appWidgetId)));
			baseBitmap.compress(Bitmap.CompressFormat.PNG, 100, lineStream);
			lineStream.flush();
			
		} catch (Exception e) {
			// Any failure opening or compressing the separator file returns false; the close below
			// still runs.
			return false;
		} finally {
			if (lineStream != null) {
				try {
					lineStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	public final Bitmap loadLineBitmap() {
		// Decoded fresh from resources on each call, so saveLineImage always filters the
		// unmodified image.
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.img_line_vertical);
	}
	
	/**
	 * Deletes the application style directory for the viewTraditional flag recursively, recreates
	 * it, writes the metadata file, then writes an icon table from the archive entry named by
	 * style.icon.
	 */
	public void saveApplicationStyle(ApplicationStyle style, boolean viewTraditional) throws IOException {
		StyleXmlReader weatherIconParser = null;
		StyleWriter writer = null;

		File trunk = ApplicationStyle.getStyleDir(context, viewTraditional);
		if (trunk.exists()) {
			// clear old file
			org.apache.commons.io.FileUtils.deleteDirectory(trunk);
		}
		// create directory
		trunk.mkdirs();
		
		
		// make metadata file
		try {
			// Nothing here is caught, so a failure to write metadata reaches the caller after the
			// writer is closed.
			writer = new StyleWriter(ApplicationStyle.getStyleXmlFile(context, viewTraditional));
			writer.write(WidgetType.APPLICATION, style);
			
		} finally {
			if (writer != null) {
				try { writer.close(); 
				} catch (IOException e) {}
			}
		}
		
		// make weathericon file from resource path
		String resourcePath = this.style.icon;
		// Without an icon path only the metadata file is written.
		if (resourcePath != null) {
			try {
				// テーマパスのXML読み込み
				weatherIconParser = new StyleXmlReader(
						archive.openEntry(resourcePath));
				
				if (weatherIconParser.parseStyle() != 16) {
					Log.w(TAG, this.style.icon + " is not WeatherIcon XML file.");
					// A non-icon entry returns normally, leaving the directory with metadata but
					// no icon file.
					return;
				}
				
				IconTable iconTable = ((IconStyleParser) weatherIconParser.getStyle()).parse();
				try {
					iconTable.save(ApplicationStyle.getWeatherIconFile(context,
							viewTraditional));
				} catch (Exception e) {
					throw new IOException(e.getMessage(), e);
				}
				
			} catch (XmlPullParserException e) {
				// XML Parser Error
				Log.w(TAG, "WeatherIcon XML parser error");
				throw new IOException(e.getMessage(), e);
				
			} catch (Exception e) {
				// Unknown error
				Log.w(TAG, "WeatherIcon XML unknown error");
				// Parse and save failures are logged and rethrown as IOException, so callers
				// handle a single exception type.
				throw new IOException(e.getMessage(), e);
				
			} finally {
				if (weatherIconParser != null) {
					try {
						weatherIconParser.close();
					} catch (IOException ex) {}
				}
			}
		}
	}
}
