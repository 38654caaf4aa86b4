/*
 * Writes an ApplicationStyle as a WeatherNow XML document through an XmlSerializer over a buffered
 * writer. write first calls setStyle, which checks the category and sets contentType and style. It
 * then writes the root with xmlVersion and contentType, and each optional section only when the
 * style's matching has-check is true. The content of each section comes from an overridable write
 * hook. close releases the writer and clears the state; closing twice throws.
 */
package app.style;

import android.util.Xml;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import app.util.DeviceUtils;
import app.widget.WidgetType;

import jp.co.valvolix.weathernow.style.ApplicationStyle;

import org.xmlpull.v1.XmlSerializer;

/**
 * style.xmlのWriter
 */
public class StyleWriter implements Closeable {
    /*
     * Members fields.
     */

    public BufferedWriter writer;
    /**
     * Set by setStyle from the category, and written as the root contentType attribute.
     */
    public String contentType;
    public ApplicationStyle style;

    /*
     * Constructors
     */

    public StyleWriter(File file) throws IOException {
        super();
        writer = new BufferedWriter(new FileWriter(file));
    }

    public StyleWriter(OutputStream out) {
        super();
        writer = new BufferedWriter(new OutputStreamWriter(out));
    }

    public void write(WidgetType category, ApplicationStyle style) throws IOException {
        try {
            // Any failure in setStyle, such as a null or unknown category or a wrong style type in
            // a subclass, reaches the caller as an IOException.
            setStyle(category, style);
        }
        catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }

        XmlSerializer ser = Xml.newSerializer();
        ser.setOutput(writer);
        ser.startDocument("UTF-8", true);

        ser.startTag(null, "WeatherNow");
        // this.style is read here, so it works only because setStyle has just set it.
        ser.attribute(null, "xmlVersion", String.valueOf(this.style.version));
        ser.attribute(null, "contentType", contentType);

        if (this.style.hasAnyColor()) {
            ser.startTag(null, "Text");
            writeText(ser);
            ser.endTag(null, "Text");
        }

        if (this.style.hasAlphaSettings()) {
            ser.startTag(null, "Background");
            writeBackground(ser);
            ser.endTag(null, "Background");
        }

        // WidgetStyle is always written, even when none of its child sections are.
        ser.startTag(null, "WidgetStyle");
        if (this.style.hasTextFields()) {
            ser.startTag(null, "Format");
            writeFormat(ser);
            ser.endTag(null, "Format");
        }

        if (this.style.hasBooleanSettings()) {
            ser.startTag(null, "Visibility");
            writeVisibility(ser);
            ser.endTag(null, "Visibility");
        }


        if (this.style.hasFontSettings()) {
            ser.startTag(null, "FontDetails");
            writeFontDetails(ser);
            ser.endTag(null, "FontDetails");
        }

        ser.endTag(null, "WidgetStyle");
        ser.endTag(null, "WeatherNow");

        ser.endDocument();

        // Pushes pending serializer output to the writer; the writer stays open until close.
        ser.flush();
    }

    @Override
    public final void close() throws IOException {
        // A second close fails loudly rather than doing nothing.
        if (writer == null) {
            throw new IOException(StyleWriter.class.getSimpleName() + " was already closed.");
        }

        try {
            writer.close();
        }
        finally {
            // Runs even if writer.close throws, so the object always ends in the closed state.
            writer = null;
            contentType = null;
            style = null;
        }
    }

    public void setStyle(WidgetType category, ApplicationStyle style) {
        // ファイル書き込み前のセットアップ
        if (category == null) {
            throw new NullPointerException("Category is null");
        }
        if (style == null) {
            throw new NullPointerException("ApplicationStyle is null");
        }
        // These strings are the tokens that StyleParser.create looks for when reading a file back.
        switch (category) {
        case FRAME:
            contentType = "frameWidget";
            break;
        case POPUP:
            contentType = "popupWidget";
            break;
        case NOTIFICATION:
            contentType = "notifyWidget";
            break;
        case APPLICATION:
            contentType = "application";
            break;
        default:
            throw new IllegalArgumentException(
                    "Unknown category: " + category);
        }

        this.style = style;
    }

    public void writeBackground(XmlSerializer ser) throws IOException {
        Integer integer;
        if ((integer = style.backgroundAlpha) != null) {
            // The serializer needs attributes before any child tag, so the alpha attributes go
            // before ApplicationBackground.
            ser.attribute(null, "alphaBackground", integer.toString());
        }
        if ((integer = style.lineAlpha) != null) {
            ser.attribute(null, "alphaLine", integer.toString());
        }
        // The child tag is written only when at least one of the two colours is set.
        if (style.backgroundColor != null || style.lineColor != null) {
            ser.startTag(null, "ApplicationBackground");

            if ((integer = style.backgroundColor) != null) {
                ser.attribute(null, "color", DeviceUtils.toHexColor(integer));
            }
            if ((integer = style.lineColor) != null) {
                ser.attribute(null, "lineColor", DeviceUtils.toHexColor(integer));
            }
            ser.endTag(null, "ApplicationBackground");
        }
    }

    public void writeFormat(XmlSerializer ser) throws IOException {
        String text;
        if ((text = style.dayFormat) != null) {
            ser.attribute(null, "day", text);
        }
        if ((text = style.weekFormat) != null) {
            ser.attribute(null, "week", text);
        }
        if ((text = style.hourFormat) != null) {
            ser.attribute(null, "hour", text);
        }
        if ((text = style.customFormat) != null) {
            ser.attribute(null, "customDate", text);
        }
        // AppWidgetStyleWriter writes the same value again in Visibility.
        if ((text = style.locale) != null) {
            ser.attribute(null, "language", text);
        }
    }

    /**
     * The base version writes no attributes; subclasses add them.
     */
    public void writeVisibility(XmlSerializer ser) throws IOException {
    }

    public void writeText(XmlSerializer ser) throws IOException {
        // 各色
        for (FontStyleSetting setting : style.colorSettings) {
            if (setting.isEnabled()) {
                ser.startTag(null, "FontStyle");
                ser.attribute(null, "place", setting.getKey().toString());
                ser.attribute(null, "color", DeviceUtils.toHexColor(setting.getValue()));
                ser.endTag(null, "FontStyle");
            }
        }
    }

    /**
     * The base version writes no attributes; subclasses add them.
     */
    public void writeFontDetails(XmlSerializer ser) throws IOException {
    }
}
