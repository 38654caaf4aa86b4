/*
 * Writes a widget's style to XML by extending StyleWriter's hooks with widget-only data. setStyle
 * keeps the style as an AppWidgetStyle. The overridden visibility, background and font-detail
 * methods call the base version first, then add their own attributes or child tags. A field is
 * written only when it is non-null.
 */
package app.style;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

import app.util.DeviceUtils;
import app.widget.AppWidgetSize;
import app.widget.AppWidgetStorage;
import app.widget.Orientation;
import app.widget.WidgetType;

import jp.co.valvolix.weathernow.style.AppWidgetStyle;
import jp.co.valvolix.weathernow.style.ApplicationStyle;

import org.xmlpull.v1.XmlSerializer;

/**
 * ウィジェットの設定をXMLに書き込むWriter.
 */
public class AppWidgetStyleWriter extends StyleWriter  {

    /**
     * Set by setStyle, which write calls before any hook, so the write methods can read it without
     * a null check; it is null until then.
     */
    public AppWidgetStyle appWidgetStyle;

    /**
     * コンストラクタ
     * @param out OutputStream
     */
    public AppWidgetStyleWriter(OutputStream out) {
        super(out);
    }

    /**
     * コンストラクタ
     * @param con Context
     * @param appWidgetId ウィジェットID
     * @throws IOException ファイルを開けない場合
     */
    public AppWidgetStyleWriter(Context con, int appWidgetId) throws IOException {
        // Writes to the style file that AppWidgetStorage gives for this widget id, through the
        // base constructor.
        super(AppWidgetStorage.getStyleFile(con, appWidgetId));
    }

    @Override
    public void writeVisibility(XmlSerializer ser) throws IOException {
        // The base method writes nothing, so only the attributes below reach the Visibility
        // element that write opens.
        super.writeVisibility(ser);

        // 個別の要素
        Boolean bool;
        if ((bool = appWidgetStyle.showDate) != null) {
            ser.attribute(null, "date", bool.toString());
        }
        if ((bool = appWidgetStyle.showLocationName) != null) {
            ser.attribute(null, "locationName", bool.toString());
        }
        if ((bool = appWidgetStyle.showRain) != null) {
            ser.attribute(null, "rain", bool.toString());
        }
        if ((bool = appWidgetStyle.showUnit) != null) {
            ser.attribute(null, "unit", bool.toString());
        }
        if ((bool = appWidgetStyle.showNotifyIcon) != null) {
            ser.attribute(null, "notifyIcon", bool.toString());
        }
        // The parser reads language here as well (the last one read wins), so it is written again.
        if (appWidgetStyle.locale != null) {
            ser.attribute(null, "language", appWidgetStyle.locale);
        }
    }

    @Override
    public void setStyle(WidgetType category, ApplicationStyle style) {
        // ファイル書き込み前のセットアップ
        if (style instanceof AppWidgetStyle) {
            // The style is stored before super.setStyle checks the category and sets contentType.
            // A style of any other type is rejected here, and write wraps that rejection in an
            // IOException.
            appWidgetStyle = (AppWidgetStyle) style;
            super.setStyle(category, style);
        }
        else {
            throw new IllegalArgumentException("Not AppWidgetStyle");
        }
    }

    @Override
    public void writeBackground(XmlSerializer ser) throws IOException {
        super.writeBackground(ser);

        // 通知バー背景色
        if (appWidgetStyle.color != null) {
            ser.startTag(null, "NotifyBackground");
            // The notification bar colour is stored as an int and written as a hex string through
            // DeviceUtils.toHexColor.
            ser.attribute(null, "color", DeviceUtils.toHexColor(appWidgetStyle.color));
            ser.endTag(null, "NotifyBackground");
        }

        // The number of entries in styleByOrientation serves as a countdown. Every orientation and
        // size pair is tried, and one AppWidgetBackground is written for each non-null value. The
        // loop returns once that many have been written: with two entries it stops right after the
        // second hit. An empty map writes nothing.
        int size = appWidgetStyle.styleByOrientation.size();

        if (size > 0) {
            for (Orientation orientation : Orientation.values()) {
                for (AppWidgetSize appWidgetSize : AppWidgetSize.values()) {
                    String src = appWidgetStyle.getValue(appWidgetSize, orientation);
                    if (src != null) {
                        ser.startTag(null, "AppWidgetBackground");
                        ser.attribute(null, "src", src);
                        ser.attribute(null, "size", appWidgetSize.getLabel());
                        // The orientation is written as its enum name in lower case.
                        ser.attribute(null, "orientation", orientation.name().toLowerCase());
                        ser.endTag(null, "AppWidgetBackground");

                        size--;
                        if (size == 0) {
                            // 全て書き込み済み
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void writeFontDetails(XmlSerializer ser) throws IOException {
        // The base method writes nothing, so the FontDetails element carries only these widget
        // attributes.
        super.writeFontDetails(ser);

        // 個別の要素
        String text;
        if ((text = appWidgetStyle.size) != null) {
            ser.attribute(null, "size", text);
        }
        if ((text = appWidgetStyle.dateSize) != null) {
            ser.attribute(null, "dateSize", text);
        }
        if ((text = appWidgetStyle.locationSize) != null) {
            ser.attribute(null, "locationSize", text);
        }
        if ((text = appWidgetStyle.fontWeight) != null) {
            ser.attribute(null, "weight", text);
        }
    }
}
