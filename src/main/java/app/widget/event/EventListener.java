/*
 * Callback that receives an event name with an untyped payload.
 */
package app.widget.event;

/**
 * イベントリスナ
 *
 */
public interface EventListener {

    void onEvent(String event, Object data);
}
