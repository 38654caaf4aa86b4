package app.weather.data;

import app.jma.error.JmaException;

/**
 * The app's database could not be read or written.
 */
public class DatabaseException extends JmaException {
    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
