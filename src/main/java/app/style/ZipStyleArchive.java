/*
 * Opens a style zip and indexes its files by key, meaning the path without its extension and
 * without a leading style/ or /style/. So style/style.xml and style.xml both become style, and
 * style/img/sun.png becomes img/sun. Callers open entries by key, decode images from them, or take
 * the raw ZipFile; close releases the file.
 */
package app.style;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipStyleArchive implements Closeable {
    public static final String TAG = ZipStyleArchive.class.getSimpleName();

    public final ZipFile zipFile;
    public final HashMap<String, ZipEntry> entries;

    public ZipStyleArchive(File file) throws IOException {
        try{
            zipFile = new ZipFile(file);
        } catch (IOException e) {
            Log.w(TAG, "Error: unable to open ZipFile");
            throw e;
        }

        entries = new HashMap<String, ZipEntry>();

        Enumeration<? extends ZipEntry> en = zipFile.entries();
        ZipEntry entry = null;
        while(en.hasMoreElements()){
            entry = en.nextElement();
            if(!entry.isDirectory()){
                String name = stripExtension(entry.getName())
                                .replaceAll("^(/style|style)/", "");
                // When two files share a key, such as a.png and a.jpg, the one enumerated later
                // replaces the earlier.
                entries.put(name, entry);
            }
        }
    }

    public final String stripExtension(String filename) {
        int dot = filename.lastIndexOf('.');
        // dot > 0 keeps a name such as .nomedia, whose only dot comes first, whole.
        if (dot > 0) {
            filename = filename.substring(0, dot);
        }
        return filename;
    }

	public final HashMap<String, ZipEntry> getEntries() {
        return entries;
    }

    /**
     * A missing key, or data BitmapFactory cannot decode, raises IOException, and the stream is
     * closed in every case.
     */
    public Bitmap loadBitmap(String key) throws IOException {
        InputStream is = null;
        Bitmap bm = null;
        try {
            is = openEntry(key);
            bm = BitmapFactory.decodeStream(is);
            if (bm == null) {
                throw new IOException("File is not image");
            }
        } finally {
            if (is != null) {
                try { is.close(); } catch (IOException e) { /* Nothing to do */ }
            }
        }
        return bm;
    }

    @Override
	public final void close() {
        try {
            zipFile.close();
        } catch (IOException e) {
            Log.w(TAG, "ZipFile close error");
        }
    }

    public InputStream openEntry(String name) throws IOException {
        ZipEntry entry = entries.get(name);
        if (entry == null) {
            throw new IOException("File Not Found: " + name);
        }

        return zipFile.getInputStream(entry);
    }

    /**
     * Opens the given entry directly, with no key lookup.
     */
    public InputStream openStream(ZipEntry entry) throws IOException {
        return zipFile.getInputStream(entry);
    }

    public InputStream openStyleXml() throws IOException {
        ZipEntry entry = entries.get("style");

        if (entry == null) {
            throw new IOException("style.xml not found");
        }

        return zipFile.getInputStream(entry);
    }

	public final ZipFile getZipFile() {
        return zipFile;
    }
}
