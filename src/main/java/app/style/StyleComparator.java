/*
 * Orders StyleCloudData for a list. Featured styles come first, then the order chosen by sortKey,
 * and ties fall back to lastUpdate.
 */
package app.style;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import jp.co.valvolix.weathernow.style.StyleCloudData;

public final class StyleComparator implements Comparator<StyleCloudData>
{
	public final Collator collator = Collator.getInstance(Locale.JAPANESE);
	public int sortKey;
	
	
	public StyleComparator(int sortKey)
	{
		this.sortKey = sortKey;
	}
	
	
	@Override
	public int compare(StyleCloudData lhs, StyleCloudData rhs)
	{
		// When exactly one of the two is featured, that one sorts first regardless of sortKey.
		if (lhs.featured ^ rhs.featured)
		{
			return lhs.featured ? -1 : 1;
		}
		
		int compareResult = compareByKey(lhs, rhs);
		
		if (compareResult != 0)
		{
			return compareResult;
		}
		else
		{
			// Even keys break ties newest first, and odd keys break them oldest first.
			if (sortKey % 2 == 0)
			{
				return rhs.lastUpdate.compareTo(lhs.lastUpdate);
			}
			else
			{
				return lhs.lastUpdate.compareTo(rhs.lastUpdate);
			}
		}
	}
	
	
	public final int compareByKey(StyleCloudData lhs, StyleCloudData rhs)
	{
		int retValue = 0;
		
		// Keys 0 and 1 sort by name, ascending and descending, with the Japanese collator, and 2
		// and 3 do the same by author. Keys 4 and 5 sort by downloads, most first then fewest
		// first, and 6 and 7 by lastUpdate, newest first then oldest first. Any other key yields
		// 0.
		switch (sortKey)
		{
		case 0:
			retValue = collator.compare(lhs.name, rhs.name);
			break;
			
		case 1:
			retValue = collator.compare(rhs.name, lhs.name);
			break;
			
		case 2:
			retValue = collator.compare(lhs.author, rhs.author);
			break;
			
		case 3:
			retValue = collator.compare(rhs.author, lhs.author);
			break;
			
		case 4:
			retValue = rhs.download - lhs.download;
			break;
			
		case 5:
			retValue = lhs.download - rhs.download;
			break;
			
		case 6:
			retValue = rhs.lastUpdate.compareTo(lhs.lastUpdate);
			break;
			
		case 7:
			retValue = lhs.lastUpdate.compareTo(rhs.lastUpdate);
			break;
		}
		
		return retValue;
	}
	
	
	public void setSortKey(int sortKey)
	{
		this.sortKey = sortKey;
	}

}
