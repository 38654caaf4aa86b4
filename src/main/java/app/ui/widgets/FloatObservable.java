/*
 * Observable subclass exposing a float accessor.
 */
package app.ui.widgets;

import java.util.Observable;

public class FloatObservable extends Observable {

    public float getValue() {
        throw null;
    }

}
