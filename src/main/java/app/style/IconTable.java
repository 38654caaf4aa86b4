/*
 * Holds a resource string for each of 43 icon numbers and copies the table to and from a text
 * file, one line per slot in index order. A table starts empty, can be filled by IconStyleParser,
 * or is loaded from a file. The file for each number n is appwidget/n/weathericon under the app's
 * files directory.
 */
package app.style;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import app.util.Clearable;

/**
 * IconTableクラスは、アイコンセットのリソースと対応表を定義するクラスです
 */
public class IconTable implements Clearable {
    public String[] icons;

    public IconTable() {
        icons = new String[43];
    }

    public IconTable(File iconFile) throws IOException {
        load(iconFile);
    }

    public IconTable(Context context, int n) throws IOException {
        load(getIconFile(context, n));
    }

    public String getIcon(int number) {
        return icons[number];
    }

    public static File getIconFile(Context context, int n) {
        return new File(context.getFilesDir() + File.separator + "appwidget" +
                        File.separator + n, "weathericon");
    }

    @Override
    public void clear() {
        // Once cleared, the table has no array, so getIcon and writeFile need a fresh load first.
        icons = null;
    }

    public final void load(File file) throws IOException {
        BufferedReader reader = null;
        String string;
        try {
            reader = new BufferedReader(new FileReader(file));
            icons = new String[43];

            for (int n = 0; ; n ++) {
                string = reader.readLine();
                if (string == null) {
                    break;
                }
                // Lines fill slots by position, so the third line fills slot 2. A line of zero or
                // one character becomes an empty slot, which matches the empty line writeFile
                // writes for null.
                if (string.length() > 1) {
                    icons[n] = string;
                } else {
                    icons[n] = null;
                }
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    public boolean saveToContext(Context context, int n) throws IOException {
        return writeFile(getIconFile(context, n));
    }

    public boolean save(File file) throws IOException {
        return writeFile(file);
    }

    public final boolean writeFile(File file) throws IOException {
        BufferedWriter bufferedWriter = null;

        try {
            // Missing parent directories are created, so the first save under appwidget/n can open
            // its file.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            for (String icon : icons) {
                if (icon == null) {
                    bufferedWriter.newLine();
                } else {
                    bufferedWriter.write(icon);
                    bufferedWriter.newLine();
                }
            }
            bufferedWriter.flush();
        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        }
        // Returns true on success; failures come out as IOException instead.
        return true;
    }
}
