/*
 * Reads the children of a widget style's root element from a pull parser into a new
 * AppWidgetStyle, which is kept in the style field and returned. parse walks the root's children
 * and hands each text, background or widgetStyle element to a helper. That helper reads the
 * element's own children and returns once it has consumed the element's end tag, so the outer loop
 * resumes right after it. All helpers write into the one shared style object, so parse must set it
 * before any helper runs.
 */
package app.style;

import android.graphics.Color;
import android.util.Log;

import java.io.IOException;

import jp.co.valvolix.weathernow.style.AppWidgetStyle;
import jp.co.valvolix.weathernow.style.ApplicationStyle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AppWidgetStyleParser extends StyleParser {
    public static final String TAG = AppWidgetStyleParser.class.getSimpleName();

    public AppWidgetStyle style;

    public AppWidgetStyleParser(XmlPullParser parser, int flags, int version) {
        super(parser, flags, version);
    }

    @Override
	public ApplicationStyle parse() throws IOException, XmlPullParserException {
        style = new AppWidgetStyle();

        final XmlPullParser parser =  getParser();

        String tagName = null;
        int tag = 0;

        // The parser is expected to sit on the root's start tag. For an END_TAG, getDepth gives
        // the depth of the element being closed. With the root at depth 1 the limit is 2, so child
        // end tags at depth 2 pass and only the root's own end tag, at depth 1, stops the loop.
        int safetyLimit = parser.getDepth() + 1;

        while (true) {
            tag = parser.next();

            if ((tag == XmlPullParser.END_DOCUMENT) || (parser.getDepth() < safetyLimit
                                                        && tag == XmlPullParser.END_TAG)) {
                break;
            }

            if (tag == XmlPullParser.START_TAG) {
                // Names are lowercased, so widgetStyle and WidgetStyle pick the same helper.
                // Unknown elements are skipped, but this loop still sees their children, so a
                // matching element nested inside one is dispatched too.
                tagName = parser.getName().toLowerCase();
                if ("text".equals(tagName)) {
                    parseText(parser);
                } else if ("background".equals(tagName)) {
                    parseBackground(parser);
                } else if ("widgetstyle".equals(tagName)) {
                    parseWidgetStyle(parser);
                }
            }
        }

        return style;
    }

	/**
	 * Reads the background element's two alpha attributes, then its appWidgetBackground and
	 * notifyBackground children, up to its end tag. An absent alpha keeps its old value and a
	 * non-numeric one is logged and skipped; for example "128" gives 128.
	 */
	public final void parseBackground(XmlPullParser parser) throws IOException, XmlPullParserException {
        String alpha = parser.getAttributeValue(null, "alphaBackground");
        if (alpha != null) {
            try {
                style.backgroundAlpha = Integer.valueOf(alpha);
            } catch (NumberFormatException e) {
                Log.w(TAG, "alphaBacgkround value is invalid: " + alpha);
            }
        }
        alpha = parser.getAttributeValue(null, "alphaLine");
        if (alpha != null) {
            try {
                style.lineAlpha = Integer.valueOf(alpha);
            } catch (NumberFormatException e) {
                Log.w(TAG, "alphaLine value is invalid: " + alpha);
            }
        }

        int tag = 0;
        int safetyLimit = parser.getDepth() + 1;
        String tagName = null;

        while (true) {
            tag = parser.next();

            if ((tag == XmlPullParser.END_DOCUMENT) || (parser.getDepth() < safetyLimit
                                                        && tag == XmlPullParser.END_TAG)) {
                break;
            }

            if (tag == XmlPullParser.START_TAG) {
                tagName = parser.getName().toLowerCase();

                if ("appwidgetbackground".equals(tagName)) {
                    String resid = parser.getAttributeValue(null, "src");
                    String size = parser.getAttributeValue(null, "size");
                    String orient = parser.getAttributeValue(null, "orientation");
                    // Both src and size are needed, but orientation may be absent and is passed on
                    // as null. A failing putStyle is logged, so one bad entry does not stop the
                    // rest.
                    if (resid != null && size != null) {
                        try {
                            style.putStyle(size, orient, resid);
                        } catch (IllegalArgumentException e) {
                            Log.w(TAG, e.getMessage());
                        }
                    }
                } else if ("notifybackground".equals(tagName)) {
                    String colorCode = parser.getAttributeValue(null, "color");

                    if (colorCode != null) {
                        try {
                            // parseColor takes forms such as #RRGGBB or #AARRGGBB and throws on
                            // text it cannot read, which leaves the earlier color in place.
                            style.color = Color.parseColor(colorCode);
                        } catch (IllegalArgumentException e) {
                            Log.w(TAG, "NotifyBackground color invalid: " + colorCode);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Passes each fontStyle child's place and color to setColor, up to the text element's end tag.
	 * Either value is null when absent, and a rejected pair is logged before the loop moves to the
	 * next child.
	 */
	public final void parseText(XmlPullParser parser) throws IOException, XmlPullParserException {
        final XmlPullParser defParser =  parser;

        int tag = 0;
        int safetyLimit = parser.getDepth() + 1;

        String name = null;
        String key = null;

        while (true) {
            tag = defParser.next();

            if ((tag == XmlPullParser.END_DOCUMENT) || (defParser.getDepth() < safetyLimit
                    && tag == XmlPullParser.END_TAG)) {
                break;
            }

            if (tag == XmlPullParser.START_TAG) {
                name = defParser.getName().toLowerCase();
                if ("fontstyle".equals(name)) {
                    key = defParser.getAttributeValue(null, "place");
                    String value = defParser.getAttributeValue(null, "color");
                    try {
                        style.setColor(key, value);
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, String.format("Color parse error... Key: %s; Color: %s", key, value));
                    }
                }
            }
        }
    }

	public final void parseWidgetStyle(XmlPullParser parser) throws IOException, XmlPullParserException {
        final XmlPullParser defParser =  parser;

        int tag = 0;
        int safetyLimit = parser.getDepth() + 1;

        String name = null;

        while (true) {
            tag = defParser.next();

            if ((tag == XmlPullParser.END_DOCUMENT) || (defParser.getDepth() < safetyLimit
                    && tag == XmlPullParser.END_TAG)) {
                break;
            }

            if (tag == XmlPullParser.START_TAG) {
                name = defParser.getName().toLowerCase();

                // format and dateFormat are handled alike, and each read assigns every format
                // field, so a missing attribute resets that field to null. customDate wins, and
                // custom is used only when customDate is absent.
                if ("format".equals(name) || "dateformat".equals(name)) {
                    style.dayFormat = defParser.getAttributeValue(null, "day");
                    style.weekFormat = defParser.getAttributeValue(null, "week");
                    style.hourFormat = defParser.getAttributeValue(null, "hour");
                    style.customFormat = defParser.getAttributeValue(null, "customDate");
                    if (style.customFormat == null) {
                        style.customFormat = defParser.getAttributeValue(null, "custom");
                    }
                    style.locale = defParser.getAttributeValue(null, "language");
                }
                else if ("visibility".equals(name)) {
                    String value = defParser.getAttributeValue(null, "date");
                    // A flag changes only when its attribute is present. Boolean.valueOf gives
                    // true for "true" in any letter case and false for any other text, so "yes"
                    // turns the flag off.
                    if (value != null) {
                        style.showDate = Boolean.valueOf(value);
                    }
                    value = defParser.getAttributeValue(null, "locationName");
                    if (value != null) {
                        style.showLocationName = Boolean.valueOf(value);
                    }
                    value = defParser.getAttributeValue(null, "rain");
                    if (value != null) {
                        style.showRain = Boolean.valueOf(value);
                    }
                    value = defParser.getAttributeValue(null, "unit");
                    if (value != null) {
                        style.showUnit = Boolean.valueOf(value);
                    }
                    value = defParser.getAttributeValue(null, "notifyIcon");
                    if (value != null) {
                        style.showNotifyIcon = Boolean.valueOf(value);
                    }
                    // locale is written here too, so whichever of format and visibility comes last
                    // sets it, and sets it to null when that element has no language attribute.
                    style.locale = defParser.getAttributeValue(null, "language");
                }
                else if ("fontdetails".equals(name)) {
                    // Font values stay as raw attribute strings, null when absent.
                    style.size = defParser.getAttributeValue(null, "size");
                    style.dateSize = defParser.getAttributeValue(null, "dateSize");
                    style.locationSize = defParser.getAttributeValue(null, "locationSize");
                    style.fontWeight = defParser.getAttributeValue(null, "weight");
                }
            }
        }
    }
}
