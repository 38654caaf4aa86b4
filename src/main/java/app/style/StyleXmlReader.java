/*
 * Reads a whole style XML source into memory, then finds the weathernow root and passes the parser
 * to StyleParser.create for the matching style parser. The constructors buffer everything at once
 * and close the source, so parseStyle reads only the in-memory copy. getStyle returns whatever
 * parseStyle chose, and close drops both.
 */
package app.style;

import android.util.Xml;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StyleXmlReader implements Closeable {
    public Reader reader;

    public StyleParser style;

    public StyleXmlReader(InputStream is) {
        loadContent(new BufferedReader(new InputStreamReader(is)));
    }

    public StyleXmlReader(File file) throws FileNotFoundException {
        loadContent(new BufferedReader(new FileReader(file)));
    }

    public StyleParser getStyle() {
        return style;
    }

    /**
     * A null reader gives empty content. Lines are rejoined with "\n", so the original line
     * endings are lost. A read error is printed and the text read so far is kept, and the source
     * is closed either way.
     */
    public final void loadContent(Reader reader) {
        if (reader == null) {
            this.reader = new StringReader("");
            return;
        }

        final BufferedReader bufReader
                = (reader instanceof BufferedReader) ? (BufferedReader) reader :
                new BufferedReader(reader);

        StringBuilder lines = new StringBuilder();
        String line = null;
        boolean firstLine = true;

        try {
            while ((line = bufReader.readLine()) != null) {
                if (firstLine) {
                    // Drop anything that precedes the XML declaration on the first line
                    int start_offset = line.indexOf("<?xml");
                    // Only a positive offset trims: -1 (no declaration on that line) and 0 leave
                    // the line as it is, while one stray leading character gives offset 1 and is
                    // cut off.
                    if (start_offset > 0) {
                        line = line.substring(start_offset, line.length());
                    }
                    firstLine = false;
                }
                lines.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.reader = new StringReader(lines.toString());
    }

    @Override
    public final void close() throws IOException {
        // A second close throws, because the first one set reader to null.
        if (reader == null) {
            throw new IOException(StyleXmlReader.class.getSimpleName() + " was already closed.");
        }
        try {
            reader.close();
        } finally {
            reader = null;
            style = null;
        }
    }

    /**
     * Scans start tags for one named weathernow in any letter case and builds the parser from its
     * xmlVersion and contentType attributes. The parser is left on that tag, where the parse loops
     * begin measuring depth. Returns the new parser's flags, or 0 when the document ends and no
     * parser has been made.
     */
    public int parseStyle() throws IOException, XmlPullParserException {
        XmlPullParser  parser = Xml.newPullParser();
        parser.setInput(reader);

        while (true) {
            int tag = parser.next();

            if (tag == XmlPullParser.END_DOCUMENT) {
                return 0;
            }

            if (tag == XmlPullParser.START_TAG) {
                if ("weathernow".equals((parser.getName()).toLowerCase())) {
                    try {
                        style = StyleParser.create(parser,
                                Integer.parseInt(parser.getAttributeValue(null,
                                    "xmlVersion")),
                                parser.getAttributeValue(null, "contentType"));
                        if (style != null) {
                            return style.getFlags();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        // A missing xmlVersion also ends up here, because parseInt throws
                        // NumberFormatException for null.
                        throw new XmlPullParserException("xmlVersion invalid");
                    }
                }
            }
        }
    }
}
