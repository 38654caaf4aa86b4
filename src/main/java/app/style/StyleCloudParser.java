/*
 * Reads a cloud style list from XML into StyleCloudData entries. parseStyles pulls events until
 * the document ends and hands the parser to parseStyleEntry for each QueryStyle start tag.
 * parseStyleEntry turns every Style child into an entry and appends it to the shared styles list.
 * The reader is given at construction and released by close.
 */
package app.style;

import android.util.Xml;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

import jp.co.valvolix.weathernow.style.StyleCloudData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * クラウドスタイル一覧のXMLをパースするクラス
 * </p>
 */
public final class StyleCloudParser implements Closeable
{
    /**
     * Parses the lastupdate attribute, which must have the form yyyy-MM-dd HH:mm:ss.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public Reader reader;
	
	/**
	 * parseStyles replaces this with a new list at each call, and parseStyleEntry appends to it,
	 * so parseStyles must run first.
	 */
	public ArrayList<StyleCloudData> styles;
	
	public StyleCloudParser(Reader reader)
	{
		Objects.requireNonNull(reader, "Reader is null");
		
		this.reader = reader;
	}
	
	
	public ArrayList<StyleCloudData> parseStyles()
		throws IOException, XmlPullParserException
	{
		styles = new ArrayList<StyleCloudData>();
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(reader);
		
		while (true)
		{
			int event = parser.next();
			
			if (XmlPullParser.END_DOCUMENT == event)
			{
				break;
			}
			
			if (XmlPullParser.START_TAG != event)
			{
				continue;
			}
			
			// Tag names are matched case-insensitively, but the attribute names below are not.
			String tagName = parser.getName().toLowerCase();
			
			if (tagName.equals("querystyle"))
			{
				parseStyleEntry(parser);
			}
		}
		
		return styles;
	}
	
	
	public final void parseStyleEntry(XmlPullParser parser)
		throws IOException, XmlPullParserException
	{
    	// The bound is one deeper than the QueryStyle tag. The QueryStyle's own end tag reports
    	// the QueryStyle depth, which is below the bound, so it ends the scan, while the end tags
    	// of Style children do not. For example, a QueryStyle at depth 2 gives a bound of 3.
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
	        
	        if ("style".equals(tag))
	        {
	        	try
				{
					StyleCloudData entry = new StyleCloudData();
					
					entry.id = parser.getAttributeValue(null, "id");
					entry.name = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(parser.getAttributeValue(null, "name"));
					entry.author = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(parser.getAttributeValue(null, "author"));
					entry.category = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(parser.getAttributeValue(null, "category"));
					entry.comment = org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(parser.getAttributeValue(null, "comment"));
					// A missing or non-numeric version or download, or a bad lastupdate, throws
					// here and aborts the whole parse through the wrap below.
					entry.version = Integer.parseInt(parser.getAttributeValue(null, "version"));
					entry.download = Integer.parseInt(parser.getAttributeValue(null, "download"));
					entry.lastUpdate = 
						dateFormat.parse(parser.getAttributeValue(null, "lastupdate"));
					
					// Entries without an id, name or author are dropped without error.
					if (entry.id != null
						&& entry.name != null
						&& entry.author != null)
					{
						styles.add(entry);
					}
				}
	        	catch (Exception e)
				{
					throw new XmlPullParserException(e.getMessage(), parser, e);
				}
	        }
        }
	}

	
	/*
	 * （非 Javadoc）
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() throws IOException
	{
		if (reader != null)
		{
			reader.close();
			reader = null;
		}
		else
		{
			throw new IOException("Parser was already closed.");
		}
	}
}
