/*
 * Rebuilds a style archive into the app's style directory. convert first parses the archive's
 * metadata, popup, frame and icon XML into frameStyle, popupStyle and weatherIcons. It then writes
 * a new zip named by the style's define id: every other entry is copied unchanged, and the parsed
 * parts are written back as fresh XML. The write methods read the fields the parse methods fill,
 * so parsing comes first. parseMetadata also runs before parseFrameWidget, because the latter
 * keeps a frameStyle the former created. An exception that reaches convert makes it return false.
 */
package app.style;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.widget.WidgetType;

import jp.co.valvolix.weathernow.style.AppWidgetStyle;
import jp.co.valvolix.weathernow.style.StyleData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class StyleFileConverter
{
	public Context context;
	
	public StyleData styleData;
	public ZipStyleArchive repository;
	
	/**
	 * parseMetadata sets this from the FrameWidget_Metadata alphas, and parseFrameWidget adds
	 * colors and backgrounds. It is written back only when non-null.
	 */
	public AppWidgetStyle frameStyle;
	public AppWidgetStyle popupStyle;
	
	/**
	 * Filled by parseWeatherIcons, and a null slot is left out when written.
	 */
	public IconTable weatherIcons;
	
	
	public StyleFileConverter(Context context, ZipStyleArchive repository, StyleData styleData)
	{
		this.context = context;
		this.repository = repository;
		this.styleData = styleData;
	} 
	
    public boolean convert()
    {
    	Log.i("ConvertStyleFile", "Convert start");
    	
    	// This is a private copy, so removing keys below leaves the archive's own map untouched,
    	// and whatever remains is copied verbatim into the output.
    	Map<String, ZipEntry> targetEntries = new HashMap<String, ZipEntry>();
    	targetEntries.putAll(repository.getEntries());
    	
    	try
    	{
    		parseMetadata();
    		// Removed because writeStyleXml writes style/style.xml in its place.
    		targetEntries.remove("style");
    	}
    	catch (Exception e)
    	{
    		Log.w("ConvertStyleFile", "Error at parse Metadata");
    		return false;
    	}
    	
    	// Each optional part is parsed only when the metadata names it. Its entry is then removed
    	// so that the regenerated file replaces the copy.
    	if (styleData.popupWidget != null)
    	{
        	try
        	{
        		parsePopupWidget();
        		targetEntries.remove(styleData.popupWidget);
        	}
        	catch (Exception e)
        	{
        		Log.w("ConvertStyleFile", "Error at parser PopupWidgetStyle");
        		Log.w("ConvertStyleFile", e.getMessage());
        		return false;
        	}	
    	}
    	
    	if (styleData.frameWidget != null)
    	{
    		try
    		{
    			parseFrameWidget();
    			targetEntries.remove(styleData.frameWidget);
    		}
    		catch (Exception e)
    		{
    			Log.w("ConvertStyleFile", "Error at parse FrameWidgetStyle");
    			Log.w("ConvertStyleFile", e.getMessage());
    			return false;
    		}	
    	}
    	
    	if (styleData.icon != null)
    	{
    		try
    		{
    			parseWeatherIcons();
    			targetEntries.remove(styleData.icon);
    		}
    		catch (Exception e)
    		{
    			Log.w("ConvertStyleFile", "Error at parse WeatherIcon");
    			Log.w("ConvertStyleFile", e.getMessage());
    			return false;
    		}
    	}
    	
    	
    	Collection<ZipEntry> entryCollection = targetEntries.values();
    	
    	ZipOutputStream zipOut = null;
    	
    	try
    	{
    		// Creates the style directory on first use so that the FileOutputStream below can open
    		// its file.
    		if (!WidgetStyleStore.getStyleDir(context).exists())
    		{
    			WidgetStyleStore.getStyleDir(context).mkdirs();
    		}
    		
    		// Any existing file for this define id is overwritten.
    		File destFile = WidgetStyleStore.getStyleZipFile(context, styleData.getDefineId());
    		
        	BufferedOutputStream out = 
        		new BufferedOutputStream(new FileOutputStream(destFile));
        	zipOut = new ZipOutputStream(out);
        	
        	InputStream in = null;
        	
        	for (ZipEntry entry : entryCollection)
        	{
        		try
        		{
        			in = repository.openStream(entry);
        			// A fresh entry carrying only the name is used, so ZipOutputStream computes
        			// the size and CRC from the bytes written.
        			zipOut.putNextEntry(new ZipEntry(entry.getName()));
        			
        			byte[] buffer = new byte[4096];
        			int size;
        			
        			// read returns -1 at the end of the stream, which ends the copy, and the
        			// 4096-byte buffer moves the data in chunks.
        			while ((size = in.read(buffer)) >= 0)
        			{
        				zipOut.write(buffer, 0, size);
        			}
        			
        			zipOut.closeEntry();
        		}
        		finally
        		{
        			in.close();
        		}
        	}
        	
        	// The regenerated files go after the copied entries, and each optional one is written
        	// only when its parse produced an object.
        	writeStyleXml(zipOut);
        	
        	if (popupStyle != null)
        	{
        		writePopupWidget(zipOut);
        	}
        	
        	if (frameStyle != null)
        	{
        		writeFrameWidget(zipOut);
        	}
        	
        	if (weatherIcons != null)
        	{
        		writeWeatherIcons(zipOut);
        	}
    	}
    	catch (Exception e)
    	{
    		// Errors while copying or writing become false, and the finally block still closes
    		// zipOut.
    		return false;
    	}
    	finally
    	{
    		// Closing finishes the archive, so an error while closing fails the conversion.
    		if (zipOut != null)
    		{
    			try
    			{
    				zipOut.close();
    			}
    			catch (IOException e)
    			{
    				return false;
    			}
    		}
    	}
    	
    	return true;
    }
    
    
    public final void writeStyleXml(ZipOutputStream zipOut) throws IOException
    {
    	// The metadata is written as xmlVersion 2. The writer is not closed, since closing it
    	// would close zipOut, and writeMetadata flushes before closeEntry.
    	ZipEntry propEntry = new ZipEntry("style/style.xml");
    	zipOut.putNextEntry(propEntry);
    	
    	StyleXmlWriter writer = new StyleXmlWriter(zipOut);
    	writer.writeMetadata(styleData, 2);
    	
    	zipOut.closeEntry();
    }
    
    public final void writePopupWidget(ZipOutputStream zipOut) throws IOException
    {
    	// The path joins "style", File.separator and the popupWidget name from the metadata,
    	// giving for example "style/popup.xml" where the separator is "/".
    	ZipEntry propEntry = 
    		new ZipEntry("style" + File.separator + styleData.popupWidget + ".xml");
    	
    	zipOut.putNextEntry(propEntry);
    	
    	AppWidgetStyleWriter writer = new AppWidgetStyleWriter(zipOut);
    	writer.write(WidgetType.POPUP, popupStyle);
    	
    	zipOut.closeEntry();
    }
    
    public final void writeFrameWidget(ZipOutputStream zipOut) throws IOException
    {
    	// Mirrors writePopupWidget, using the frameWidget name and the FRAME type.
    	ZipEntry propEntry = 
    		new ZipEntry("style" + File.separator + styleData.frameWidget + ".xml");
    	zipOut.putNextEntry(propEntry);
    	
    	AppWidgetStyleWriter writer = new AppWidgetStyleWriter(zipOut);
    	writer.write(WidgetType.FRAME, frameStyle);
    	
    	zipOut.closeEntry();
    }
    
    public final void writeWeatherIcons(ZipOutputStream zipOut) throws IOException
    {
    	ZipEntry propEntry = 
    		new ZipEntry("style" + File.separator + styleData.icon + ".xml");
    	zipOut.putNextEntry(propEntry);
    	
    	XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(new BufferedWriter(new OutputStreamWriter(zipOut)));
		// The contentType weatherIcon is what parseWeatherIcons checks when the file is read
		// again.
		serializer.startDocument("utf-8", Boolean.TRUE);
		serializer.startTag(null, "WeatherNow");
		serializer.attribute(null, "xmlVersion", "2");
		serializer.attribute(null, "contentType", "weatherIcon");
		
		// Each non-null slot becomes one Icon tag whose number is its index. For example, icons[3]
		// = "a.png" gives number="3" src="a.png".
		for (int i=0; i < weatherIcons.icons.length; i++)
		{
			String src = weatherIcons.icons[i];
			if (src != null)
			{
				serializer.startTag(null, "Icon");
				serializer.attribute(null, "number", String.valueOf(i));
				serializer.attribute(null, "src", src);
				serializer.endTag(null, "Icon");
			}
		}
		
		serializer.endTag(null, "WeatherNow");
		serializer.endDocument();
		// Flushing pushes the buffered text into zipOut before closeEntry. The writer is not
		// closed, because that would close zipOut.
		serializer.flush();
    	
    	zipOut.closeEntry();
    }
	
    public final void parseMetadata() throws IOException, XmlPullParserException
	{
		Reader reader = null;
		
		try
		{
			// Reads the archive's style.xml through readSanitizedXml, which has already closed
			// this stream by the time it returns.
			InputStream in = repository.openStyleXml();
			reader = readSanitizedXml(in);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			
			while (true)
			{
				int event = parser.next();
				
				if (XmlPullParser.END_DOCUMENT == event)
				{
					return;
				}
				
				if (XmlPullParser.START_TAG != event)
				{
					continue;
				}
				
				String tagName = parser.getName().toLowerCase();
				
				// The root WeatherNow must have contentType metadata. Any other value throws,
				// which convert turns into false.
				if ("weathernow".equals(tagName))
				{
					if ("metadata".equals(parser.getAttributeValue(null, "contentType")))
					{
						continue;
					}
					else
					{
						throw new IllegalStateException("style.xml is not metadata");
					}
				}
				else if ("framewidget_metadata".equals(tagName))
				{
					// Each framewidget_metadata tag, in any case, starts a new frameStyle and
					// drops any earlier one.
					frameStyle = new AppWidgetStyle();
					
					try
					{
						String str_bg = parser.getAttributeValue(null, "defaultAlphaBg");
						if (str_bg != null)
						{
							// The value is stored times ten, so "5" gives 50. A non-numeric value
							// is ignored and the default is kept.
							frameStyle.backgroundAlpha = Integer.valueOf(str_bg) * 10;
						}
					}
					catch (NumberFormatException e)
					{
					}
					
					try
					{
						String str_ln = parser.getAttributeValue(null, "defaultAlphaLn");
						if (str_ln != null)
						{
							frameStyle.lineAlpha = Integer.valueOf(str_ln) * 10;
						}
					}
					catch (NumberFormatException e)
					{
					}
				}
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
					reader = null;
				}
				catch (IOException e)
				{
				}
			}
		}
	}
    
    
    public final void parsePopupWidget() throws IOException, XmlPullParserException
    {
		Reader reader = null;
		
		try
		{
			InputStream in = repository.openEntry(styleData.popupWidget);
			reader = readSanitizedXml(in);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			
			// An existing popupStyle is kept, so a repeated call adds colors to it.
			if (popupStyle == null)
			{
				popupStyle = new AppWidgetStyle();
			}
			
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
				
				String tagName = parser.getName().toLowerCase();
				
				if ("weathernow".equals(tagName))
				{
					// The contentType value is compared case-sensitively, unlike tag names.
					if ("popupWidget".equals(parser.getAttributeValue(null, "contentType")))
					{
						continue;
					}
					else
					{
						throw new XmlPullParserException(
								styleData.popupWidget + " is not PopupWidgetStyle");
					}
				}
				else if ("fontstyle".equals(tagName))
				{
					String place = parser.getAttributeValue(null, "place");
					String color = parser.getAttributeValue(null, "color");
					popupStyle.setColor(place, color);
				}
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
					reader = null;
				}
				catch (IOException e)
				{
				}
			}
		}
    }
    
    
    public final void parseFrameWidget() throws IOException, XmlPullParserException
    {
		Reader reader = null;
		
		try
		{
			InputStream in = repository.openEntry(styleData.frameWidget);
			reader = readSanitizedXml(in);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			
			// A frameStyle made by parseMetadata is kept here, so its alphas survive.
			if (frameStyle == null)
			{
				frameStyle = new AppWidgetStyle();
			}
			
			
			while (true)
			{
				int event = parser.next();
				
				if (XmlPullParser.END_DOCUMENT == event)
				{
					return;
				}
				
				if (XmlPullParser.START_TAG != event)
				{
					continue;
				}
				
				String tagName = parser.getName().toLowerCase();
				
				if ("weathernow".equals(tagName))
				{
					if ("frameWidget".equals(parser.getAttributeValue(null, "contentType")))
					{
						continue;
					}
					else
					{
						throw new XmlPullParserException(
								styleData.frameWidget + " is not FrameWidgetStyle");
					}
				}
				else if ("fontstyle".equals(tagName))
				{
					String place = parser.getAttributeValue(null, "place");
					String color = parser.getAttributeValue(null, "color");
					
					frameStyle.setColor(place, color);
				}
				else if ("background".equals(tagName))
				{
					String widgetType = parser.getAttributeValue(null, "widgetType");
					String orientation = parser.getAttributeValue(null, "orientation");
					
					// A Background without a widgetType is skipped. An IllegalArgumentException
					// while handling one is logged, that Background is dropped, and the parse goes
					// on.
					if (widgetType != null)
					{
						try
						{
							parseBackground(parser, widgetType, orientation);
						}
						catch (IllegalArgumentException e)
						{
							Log.w("ConvertStyleFile", e.getMessage());
						}
					}
				}
			}
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
					reader = null;
				}
				catch (IOException e)
				{
				}
			}
		}
    }
    
    
    /**
     * Takes the src of the first bitmap found inside the Background. After the break the parser
     * stands on that bitmap tag, and the caller goes on from there. If the scan reaches the
     * Background's end without a bitmap, no image is set.
     */
    public final void parseBackground(
    		XmlPullParser parser, String widgetType, String orientation)
    	throws IOException, XmlPullParserException
    {
    	// This is the depth of the Background tag, so an end tag at or above it ends the scan.
    	final int defaultDepth = parser.getDepth();
    	String bgFile = null;
    	
        while (true)
        {
        	int event = parser.next();
        	
        	if (event == XmlPullParser.END_DOCUMENT)
            {
                return;
            }
            else if (parser.getDepth() <= defaultDepth && event == XmlPullParser.END_TAG)
            {
                return;
            }
        	
	        if (event != XmlPullParser.START_TAG)
	        {
	            continue;
	        }
	        else if ("bitmap".equals(parser.getName().toLowerCase()))
	        {
	        	bgFile = parser.getAttributeValue(null, "src");
	        	// A later Bitmap in the same Background reaches parseFrameWidget, which has no
	        	// branch for it, so only the first one counts.
	        	break;
	        }
        }
        
        
        // With no orientation, the same image is stored for both portrait and landscape.
        if (orientation == null)
        {
        	frameStyle.putStyle(widgetType, "portrait", bgFile);
        	frameStyle.putStyle(widgetType, "landscape", bgFile);
        }
        else
        {
        	frameStyle.putStyle(widgetType, orientation, bgFile);
        }
    }
    
    
    /**
     * Always starts from a new IconTable. An Icon needs both src and number, and a number that is
     * not an integer or lies outside the table is logged and skipped.
     */
    public final void parseWeatherIcons() throws IOException, XmlPullParserException
    {
		Reader reader = null;
		
		try
		{
			InputStream in = repository.openEntry(styleData.icon);
			reader = readSanitizedXml(in);
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			
			weatherIcons = new IconTable();
			
			while (true)
			{
				int event = parser.next();
				
				if (XmlPullParser.END_DOCUMENT == event)
				{
					return;
				}
				
				if (XmlPullParser.START_TAG != event)
				{
					continue;
				}
				
				String tagName = parser.getName().toLowerCase();
				
				if ("weathernow".equals(tagName))
				{
					// The contentType must be weatherIcon, which is the value writeWeatherIcons
					// writes.
					if ("weatherIcon".equals(parser.getAttributeValue(null, "contentType")))
					{
						continue;
					}
					else
					{
						throw new IllegalStateException(
								styleData.icon + " is not WeatherIcon XML");
					}
				}
				else if ("icon".equals(tagName))
				{
					String src = parser.getAttributeValue(null, "src");
					String iconNumber = parser.getAttributeValue(null, "number");
					
					if (src != null && iconNumber != null)
					{
						try
						{
							weatherIcons.icons[Integer.parseInt(iconNumber)] = src;
						}
						catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
						{
							Log.w("ConvertStyleFile", "Error: IconNumber=" + iconNumber);
						}
					}
				}
			}
		}
		finally
		{
			if (reader != null)
			{
				// Unlike in the other parsers, a failure while closing propagates here.
				reader.close();
			}
		}
    }
    
    
    // 先頭行の "<?xml" より前にある文字を取り除いて読み込む
    public final Reader readSanitizedXml(InputStream in)
    {
    	// InputStreamReader without a charset decodes with the platform default, and closing this
    	// reader also closes in.
    	BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    	StringBuilder buffer = new StringBuilder();
    	
    	boolean firstLine = false;
    	
		try
		{
			String line;
    		
    		while ((line = reader.readLine()) != null)
    		{
    			if (!firstLine)
    			{
    				// Only the first line is checked. An index above 0 means something precedes
    				// the declaration, so "ab<?xml ..." becomes "<?xml ...". A line without
    				// "<?xml", or one starting with it, is kept as is.
    				int index = line.indexOf("<?xml");
    				
    				if (index > 0)
    				{
    					line = line.substring(index, line.length());
    				}
    				
    				firstLine = true;
    			}
    			
    			buffer.append(line);
    			// Line endings come back as "\n", one after every line including the last.
    			buffer.append("\n");
    		}
		}
		catch (IOException e)
		{
			// A read error is printed, and whatever was read so far is still returned.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// The whole entry is held in memory and handed back as a StringReader.
		return new StringReader(buffer.toString());
    }
}
