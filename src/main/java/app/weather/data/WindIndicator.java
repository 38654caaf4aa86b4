/*
 * Holds a wind direction and an optional speed, and turns them into a rotation angle and a size
 * factor for drawing; a null, undefined or quiet direction gives -1 degrees and scale 0.
 */
package app.weather.data;

public final class WindIndicator {
  public WidgetContentType direction = null;
  public float speed = -1f;
  public boolean hasSpeed = false;
  
  public WindIndicator(WidgetContentType direction, Float speed) {
    this.direction = direction;
    setSpeed(speed);
  }
  
  public float getDegrees() {
    if (direction == null || direction == WidgetContentType.UNDEFINED || direction == WidgetContentType.QUIET) {
      return -1f;
    } else {
      return direction.getIndex() * 22.5f; // 360°/16 = 22.5
    }
  }
  
  public float getScale() {
    if (direction == null || direction == WidgetContentType.UNDEFINED || direction == WidgetContentType.QUIET || !hasSpeed) {
      return 0f;
    } else {
      // Scale runs from 0.4 at speed 0 to 1.0 at speed 5 (2.5 gives 0.4 + 7.5/25 = 0.7), rises by
      // 1/30 per unit to 1.1 at speed 8, and stays at 1.1 above that.
      if (speed > 8f) {
        return 1.1f;
      } else if (5f < speed && speed <= 8f) {
        return 1f + (speed - 5f) / 30f;
      } else {
        return 0.4f + speed * 3f / 25f;
      }      
    }
  }
  
  public void reset() {
    speed = -1f;
    hasSpeed = false;
  }
  
  public void setSpeed(Float speed) {
    if (speed != null) {
      this.speed = speed.floatValue();
      this.hasSpeed = true;
    } else {
      reset();
    }
  }
}
