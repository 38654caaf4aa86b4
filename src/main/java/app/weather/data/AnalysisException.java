package app.weather.data;

import app.jma.error.JmaException;

/**
 * Downloaded data that could not be read into the app's data.
 */
public class AnalysisException extends JmaException {
    public AnalysisException(Throwable cause) {
        super(cause);
    }
}
