/*
 * Parses style XML files. create turns the file's contentType string into a bitmask of STYLE_*
 * flags, then picks a concrete subclass from that mask and the format version. Subclasses read
 * through the shared XmlPullParser and return their own result from parse.
 */
package app.style;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * style.xml形式のスタイルファイルをパースするParser
 */
public abstract class StyleParser {
    /**
     * A bitmask of the STYLE_* constants declared below.
     */
    public final int flags;
    public final int version;
    public final XmlPullParser parser;

    public StyleParser(XmlPullParser parser, int flags, int version) {
        super();
        this.parser = parser;
        this.flags = flags;
        this.version = version;
    }

    /**
     * Parserを生成する
     * @param parser
     * @param version
     * @param contentType
     * @return
     */
    public final static StyleParser create(XmlPullParser parser, int version, String contentType) {
        if (contentType == null) {
            throw new NullPointerException("ContentType is null");
        }

        int flags = 0;
        // These are substring tests, so one contentType may set several bits. Both "notifyWidget"
        // and "notification" map to STYLE_NOTIFY, and the first matches the value
        // StyleWriter.setStyle writes.
        if (contentType.indexOf("metadata") != -1) {
            flags |= STYLE_METADATA;
        }
        if (contentType.indexOf("frameWidget") != -1) {
            flags |= STYLE_FRAME;
        }
        if (contentType.indexOf("popupWidget") != -1) {
            flags |= STYLE_POPUP;
        }
        if (contentType.indexOf("notifyWidget") != -1) {
            flags |= STYLE_NOTIFY;
        }
        if (contentType.indexOf("notification") != -1) {
            flags |= STYLE_NOTIFY;
        }
        if (contentType.indexOf("application") != -1) {
            flags |= STYLE_APPLICATION;
        }
        if (contentType.indexOf("weatherIcon") != -1) {
            flags |= STYLE_ICON;
        }

        // A contentType with no known token is rejected, not mapped to a parser.
        if (flags == 0) {
            throw new IllegalArgumentException("ContentType invalid: " + contentType);
        }

        // For version 2 and later, metadata alone or icon alone gets its own parser, and any
        // widget or application bit selects AppWidgetStyleParser. Example: "metadata frameWidget"
        // gives 0x05, which is not plain metadata but has the frame bit, so AppWidgetStyleParser
        // is used. A mask of 0x11 (metadata plus icon) falls through to null.
        if (version >= 2) {
            if (flags == (STYLE_METADATA)) {
                return new StyleMetadataParser(parser, flags, version);
            }
            else if (flags == (STYLE_ICON)) {
                return new IconStyleParser(parser, flags, version);
            }
            else if ((flags & STYLE_POPUP) != 0
                    || (flags & STYLE_FRAME) != 0
                    || (flags & STYLE_NOTIFY) != 0
                    || (flags & STYLE_APPLICATION) != 0) {
                return new AppWidgetStyleParser(parser, flags, version);
            }
        }
        else if (version == 1) {
            if (flags == STYLE_METADATA) {
                // ver1のmetadataは背景属性取得
                return new StyleMetadataParser(parser, flags | STYLE_BACKGROUND, version);
            }
        }

        // Every other version and flag combination, including versions below 1, gives null, so
        // callers must check for it.
        return null;
    }

    public final int getFlags() {
        return flags;
    }

    public final int getVersion() {
        return version;
    }

    public final XmlPullParser getParser() {
        return parser;
    }

    /**
     * Each subclass decides what it returns; it reads from the parser given at construction.
     */
    public abstract Object parse() throws IOException, XmlPullParserException;

    //--------------------
    // contentType value
    //--------------------

    /** メタデータ */
    private final static int STYLE_METADATA = 0x01;

    /** ポップアップウィジェット */
    private final static int STYLE_POPUP = 0x02;

    /** アプリケーション */
    private final static int STYLE_APPLICATION = 0x40;

    /** フレームウィジェット */
    private final static int STYLE_FRAME = 0x04;

    /** 通知関連 */
    private final static int STYLE_NOTIFY = 0x08;

    /** 背景 */
    private final static int STYLE_BACKGROUND = 0x20;

    /** アイコン用スタイル（ver2以降時のみ） */
    private final static int STYLE_ICON = 0x10;

}
