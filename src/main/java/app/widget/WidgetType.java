/*
 * Maps widget categories to the integer codes stored for them, and back again.
 */
package app.widget;

public enum WidgetType {

    MANAGEMENT(0),
    FRAME(1),
    POPUP(2),
    NOTIFICATION(3),
    APPLICATION(4),
    APPLICATION_TRANSLUCENT(5);
    
    public static WidgetType fromValue(int value) {
        // -1 means no category and returns null. Any other code with no matching constant throws;
        // for example, fromValue(6) throws.
        if (value == -1) {
            return null;
        }
        
        for (WidgetType type : WidgetType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException(WidgetType.class.getName() + " unknown value: " + value);
    }

    public final int value;

    private WidgetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Gives lower-case names such as "application_translucent". fromValue works from value,
        // not from this text.
        return name().toLowerCase();
    }
}
