/*
 * Turns a LocalDate into a widget date label set by an AppWidgetStyle. formatStyleDate tries the
 * style's bracketed custom format through formatBracketed. Otherwise buildDatePattern assembles a
 * pattern from the day and week settings, and asks findDayLabel for a relative-day label when the
 * day setting contains "ja".
 */
package app.style;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.valvolix.weathernow.style.AppWidgetStyle;

import org.threeten.bp.LocalDate;

public final class DateLabelFormat
{
	/**
	 * findDayLabel picks index i when time's day of month matches that of the date i days from
	 * now.
	 */
	public static final String[] DAY_LABELS = { "今日", "明日", "明後日", "明明後日" };
	
	/**
	 * Group 1 is the locale tag and group 2 everything after the closing bracket, and find() lets
	 * the bracket start anywhere in the string. For example, "[en]MMM d" gives "en" and "MMM d".
	 */
	public static final Pattern LOCALE_TAG_PATTERN = 
		Pattern.compile("\\[(\\w+)\\](.+)");
	

	public static String formatStyleDate(
			LocalDate time,
			AppWidgetStyle style)
	{
		if (style == null)
		{
			throw new IllegalArgumentException("AppWidgetStyle is not defined");
		}
		
		// A matching customFormat wins. If it does not match, dayFormat and weekFormat are
		// used.
		if (style.customFormat != null)
		{
			String slash = formatBracketed(time, style.customFormat);
			if (slash != null)
			{
		    	return slash;
			}
		}
		
		return buildDatePattern(time, style.dayFormat, style.weekFormat);
	}
	
	
	public static String formatBracketed(LocalDate time, String bf)
	{
		Matcher matcher = LOCALE_TAG_PATTERN.matcher(bf);
    	
		if (matcher.find())
		{
			String lang = matcher.group(1);
			String dateFrm = matcher.group(2);
			
			return time.format(org.threeten.bp.format.DateTimeFormatter.ofPattern(dateFrm, new Locale(lang)));
		}
		
		return null;
	}

	public static String buildDatePattern(
			LocalDate time,
			String dayFormat,
			String weekFormat)
	{
		// dayFormat null or "long" gives "M/d", "short" gives "d", a value containing "ja" gives a
		// day label, and anything else gives no date part. weekFormat null or "ja" adds " (E)",
		// e.g. "M/d (E)".
		String datePtn = "";
		Locale locale = Locale.JAPANESE;
		
		
		// パターンビルド
		if (dayFormat == null || dayFormat.equals("long"))
		{
	    	datePtn += "M/d";
		}
		else if (dayFormat.equals("short"))
		{
			datePtn += "d";
		}
		else if (dayFormat.contains("ja"))
		{
			// The returned label becomes the pattern itself, or "M/d" when no day matched.
			datePtn += findDayLabel(time, dayFormat);
		}
		
    	if (weekFormat == null || weekFormat.equals("ja"))
    	{
    		datePtn += " (E)";
    	}
    	else if (weekFormat.equals("ja_long"))
    	{
    		if (datePtn.length() > 0) {
    			datePtn += " ";
    		}
    		
    		datePtn += "EEEE";
    	}
    	else if (weekFormat.equals("en"))
    	{
    		if (datePtn.length() > 0) {
    			datePtn += " ";
    		}
    		
    		datePtn += "E";
    		locale = Locale.ENGLISH;
    	}
    	
    	// Only "en" switches the locale, so every other week setting formats in Japanese. For
    	// example, dayFormat "short" with weekFormat "en" gives the pattern "d E" in English.
    	return time.format(org.threeten.bp.format.DateTimeFormatter.ofPattern(datePtn, locale));
	}
	
    public static String findDayLabel(LocalDate time, String dayFormat)
	{
    	// Exactly "ja" checks today and tomorrow, and any other value containing "ja" checks four
    	// days.
    	int length = "ja".equals(dayFormat) ? 2 : 4;
    	String retVal = "";
    	
    	Calendar cal = Calendar.getInstance();
		// The loop starts at the current date and steps one day at a time. For example, if time's
		// day of month equals tomorrow's, the loop stops at i = 1 and the second label is
		// returned.
		int day = time.getDayOfMonth();
		
		for (int i=0; i < length; i++)
		{
			if (cal.get(Calendar.DATE) == day)
			{
				retVal += DAY_LABELS[i];
				break;
			}
			
			cal.add(Calendar.DATE, 1);
		}
		
		return (retVal.length() == 0) ? "M/d" : retVal;
	}
}
