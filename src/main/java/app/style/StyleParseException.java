/*
 * Checked exception for style errors, built with no message or cause.
 */
package app.style;

public class StyleParseException extends Exception
{

	/**
	 * コンストラクタ
	 */
	public StyleParseException()
	{
	}
	
}
