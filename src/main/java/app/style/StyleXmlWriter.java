/*
 * Serializes a StyleData into a WeatherNow document with contentType metadata and a single
 * Metadata element, the format StyleMetadataParser reads back. The output stream is wrapped once
 * at construction. writeMetadata flushes but does not close, and close releases the writer
 * together with the stream beneath it.
 */
package app.style;

import android.util.Xml;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import jp.co.valvolix.weathernow.style.StyleData;

import org.xmlpull.v1.XmlSerializer;

public class StyleXmlWriter implements Closeable
{
	public BufferedWriter writer;
	
	/**
	 * コンストラクタ
	 */
	public StyleXmlWriter(OutputStream out)
	{
		writer = new BufferedWriter(new OutputStreamWriter(out));
	}
	
	
	public void writeMetadata(StyleData metadata, int xmlVersion) throws IOException
	{
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", Boolean.TRUE);
		serializer.startTag(null, "WeatherNow");
		serializer.attribute(null, "xmlVersion", String.valueOf(xmlVersion));
		serializer.attribute(null, "contentType", "metadata");
		serializer.startTag(null, "Metadata");
		// styleId and styleName are always written, and the optional attributes below only when
		// non-null.
		serializer.attribute(null, "styleId", metadata.getDefineId());
		serializer.attribute(null, "styleName", metadata.styleName);
		
		String authorName = metadata.authorName;
		if (authorName != null)
			serializer.attribute(null, "authorName", authorName);
		
		String styleIcon = metadata.styleIcon;
		if (styleIcon != null)
			serializer.attribute(null, "styleIcon", styleIcon);
		
		String popupWidget = metadata.popupWidget;
		if (popupWidget != null)
			serializer.attribute(null, "popupWidget", popupWidget);
		
		String frameWidget = metadata.frameWidget;
		if (frameWidget != null)
			serializer.attribute(null, "frameWidget", frameWidget);
		
		String notifyWidget = metadata.notifyWidget;
		if (notifyWidget != null)
			serializer.attribute(null, "notifyWidget", notifyWidget);
		
		String mainView = metadata.mainView;
		if (mainView != null)
			serializer.attribute(null, "application", mainView);
		
		String icon = metadata.icon;
		if (icon != null)
			serializer.attribute(null, "weatherIcon", icon);
		
		// download appears only when true and version only when positive. Absent values therefore
		// read back as false and the StyleData default.
		if (metadata.downloaded)
			serializer.attribute(null, "download", "true");
		
		if (metadata.version > 0)
			serializer.attribute(null, "version", String.valueOf(metadata.version));
		
		serializer.endTag(null, "Metadata");
		serializer.endTag(null, "WeatherNow");
		serializer.endDocument();
		// Flushing pushes the text through to the stream, so callers can close a zip entry without
		// closing this writer.
		serializer.flush();
	}
	

	
	/*
	 * （非 Javadoc）
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() throws IOException
	{
		if (writer != null)
		{
			writer.close();
			writer = null;
		}
		else
		{
			// A second close throws rather than passing silently.
			throw new IOException(StyleXmlWriter.class.getSimpleName()
					+ " was already closed.");
		}
	}

	
}
