/*
 * A StyleParseException subtype with no members of its own.
 */
package app.style;

public class StyleDataException extends StyleParseException
{

	/**
	 * コンストラクター
	 */
	public StyleDataException()
	{
	}
	
}
