/*
 * openFile rebuilds the intent from the URI fragment and takes the file path from its extras. It
 * resolves that path to a canonical one and opens it read-only, only if it lies inside one of the
 * two widget folders. Every failure becomes FileNotFoundException.
 */
package jp.co.valvolix.weathernow.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * The widgets' images for the launcher and the system UI: content://image.weathernow.valvolix.jp/
 * followed by an intent in toUri(0) form (AppWidgetStorage.WidgetImageUris, DroidImageManager).
 * The intent's type names the image, its extras the file: "portrait"/"landscape" for a background
 * (the one for the current orientation is served), "image" for an icon, separator or droid.
 * Only files under the widgets' folders (files/appwidget, files/droid_img) are served.
 */
public final class ImageProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		final Intent intent;
		try {
			// parseUri wants the "#Intent;...;end" form, and the fragment arrives without its "#",
			// so the "#" is put back.
			intent = Intent.parseUri("#" + uri.getEncodedFragment(), 0);
		} catch (URISyntaxException e) {
			throw new FileNotFoundException("Not an image uri: " + uri);
		}
		String path = intent.getStringExtra("image");
		// For a background the "image" extra is dropped; any orientation but landscape, including
		// square and undefined, serves "portrait".
		if ("jp.valvolix.weathernow.image/background".equals(intent.getType())) {
			final boolean landscape = getContext().getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_LANDSCAPE;
			path = intent.getStringExtra(landscape ? "landscape" : "portrait");
		}
		if (path == null) {
			throw new FileNotFoundException("No image in " + uri);
		}
		final File file;
		final File files;
		try {
			// Canonical paths resolve ".." and symlinks, so appwidget/../x is judged by where it
			// really points.
			file = new File(path).getCanonicalFile();
			files = getContext().getFilesDir().getCanonicalFile();
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		// The trailing separator keeps a sibling such as files/appwidget2/a.png out, and stops the
		// folder itself from matching.
		if (!file.getPath().startsWith(new File(files, "appwidget").getPath() + File.separator)
				&& !file.getPath().startsWith(new File(files, "droid_img").getPath() + File.separator)) {
			throw new FileNotFoundException("Not a widget image: " + path);
		}
		// The requested mode is ignored; the file always opens read-only.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/png";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
