/*
 * Reads the Metadata element of a style description into a StyleData, using the XmlPullParser held
 * by the StyleParser base. parse walks events from the parser's current position until the
 * enclosing element closes, copying the Metadata attributes. It uses the same attribute names that
 * StyleXmlWriter writes.
 */
package app.style;

import java.io.IOException;

import jp.co.valvolix.weathernow.style.StyleData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class StyleMetadataParser extends StyleParser
{
	public StyleData metadata;
	
	
	/**
	 * コンストラクター
	 * 
	 * @param parser XMLパーサ。使用前に input はセット済みとする。
	 * @param flags contentType のフラグ。
	 * @param version XMLバージョン。
	 */
	public StyleMetadataParser(XmlPullParser parser, int flags, int version)
	{
		super(parser, flags, version);
	}
	
	
	@Override
	public StyleData parse() throws IOException, XmlPullParserException
    {
		XmlPullParser parser = getParser();
    	// The bound is one deeper than the current tag. For example, starting on WeatherNow at
    	// depth 1 gives 2, so WeatherNow's own end tag at depth 1 stops the loop.
    	final int defaultDepth = parser.getDepth() + 1;
    	
        while (true)
        {
        	int event = parser.next();
        	
        	if (event == XmlPullParser.END_DOCUMENT)
            {
                break;
            }
            else if (parser.getDepth() < defaultDepth && event == XmlPullParser.END_TAG)
            {
                break;
            }
        	
	        if (event != XmlPullParser.START_TAG)
	        {
        		continue;
	        }
	        
	        String tag = parser.getName().toLowerCase();
	        
	        if ("metadata".equals(tag))
	        {
	        	// A repeated Metadata tag replaces the earlier result.
	        	metadata = new StyleData();
	        	metadata.defineId = parser.getAttributeValue(null, "styleId");
	        	metadata.styleName = parser.getAttributeValue(null, "styleName");
	        	metadata.authorName = parser.getAttributeValue(null, "authorName");
	        	metadata.styleIcon = parser.getAttributeValue(null, "styleIcon");
	        	metadata.popupWidget = parser.getAttributeValue(null, "popupWidget");
	        	metadata.frameWidget = parser.getAttributeValue(null, "frameWidget");
	        	metadata.notifyWidget = parser.getAttributeValue(null, "notifyWidget");
	        	metadata.mainView = parser.getAttributeValue(null, "application");
	        	metadata.icon = parser.getAttributeValue(null, "weatherIcon");
	        	// This is true only for "true" in any case, and a missing attribute gives false.
	        	metadata.downloaded =
	        		Boolean.parseBoolean(parser.getAttributeValue(null, "download"));
	        	
	        	// A missing or non-numeric version leaves the StyleData default in place.
	        	try
	        	{
	        		metadata.version =
	        			Integer.parseInt(parser.getAttributeValue(null, "version"));
	        	}
	        	catch (Exception e) {}
	        	
	        	if (metadata.styleName == null)
	        	{
	        		throw new XmlPullParserException("StyleName is not set");
	        	}
	        }
        }
        
    	// Null when no Metadata tag was found.
    	return metadata;
    }
}
