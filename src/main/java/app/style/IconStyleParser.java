/*
 * Fills a new 43-slot IconTable from the icon elements under the root element and returns it. Each
 * slot holds the resource string for one icon number. The loop stops at the root's end tag by the
 * same depth rule as the other style parsers.
 */
package app.style;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class IconStyleParser extends StyleParser {
    public static final String TAG = IconStyleParser.class.getSimpleName();

    public IconTable icons;

    public IconStyleParser(XmlPullParser parser, int flags, int version) {
        super(parser, flags, version);
    }

    @Override
	public IconTable parse() throws IOException, XmlPullParserException {
        final XmlPullParser parser =  getParser();

        icons = new IconTable();

        String tagName = null;
        int tag = 0;

        int safetyLimit = parser.getDepth() + 1;

        while (true) {
            tag = parser.next();

            if ((tag == XmlPullParser.END_DOCUMENT) || (parser.getDepth() < safetyLimit
                                                        && tag == XmlPullParser.END_TAG)) {
                break;
            }

            if (tag == XmlPullParser.START_TAG) {
                tagName = parser.getName().toLowerCase();
                if ("icon".equals(tagName)) {
                    String resid = parser.getAttributeValue(null, "src");
                    String number = parser.getAttributeValue(null, "number");

                    // src and number are both required. The number is the slot index: number="5"
                    // puts src in slot 5. A non-numeric number, or one outside 0 to 42, is logged
                    // and skipped, and a repeated number overwrites the earlier one.
                    if (resid != null && number != null) {
                        try {
                            int n = Integer.parseInt(number);
                            icons.icons[n] = resid;
                        } catch (NumberFormatException e) {
                            Log.w(TAG, "Error: IconNumber=" + number);
                        } catch (ArrayIndexOutOfBoundsException e) {
                            Log.w(TAG, "Error: IconNumber must be between 0 to 42");
                        }
                    }
                }
            }
        }

        return icons;
    }
}
