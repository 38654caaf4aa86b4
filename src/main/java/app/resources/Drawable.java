/*
 * Holds integer identifiers as static final int literals. The compiler treats these as constants
 * and copies them into each class that uses them, so any edit here needs a rebuild of those
 * callers. Values increase down the list from 2131165184 to 2131165376, a range that does not
 * overlap any other class in this package.
 */
package app.resources;

public final class Drawable {
  /**
   * The first seven values are consecutive. After 2131165190, numbering resumes at 2131165196.
   */
  public static final int ab_bottom_solid_inverse_holo = 2131165184;
  public static final int ab_bottom_solid_light_holo = 2131165185;
  public static final int ab_bottom_transparent_dark_holo = 2131165186;
  public static final int ab_solid_dark_holo = 2131165187;
  public static final int ab_solid_light_holo = 2131165188;
  public static final int ab_solid_shadow_holo = 2131165189;
  public static final int ab_transparent_dark_holo = 2131165190;
  public static final int background_holo_dark = 2131165196;
  public static final int background_holo_light = 2131165197;
  public static final int cab_background_top_holo_dark = 2131165215;
  public static final int ic_ab_back_holo_dark = 2131165222;
  public static final int ic_ab_back_holo_light = 2131165223;
  /**
   * Numbering jumps from 2131165223 to 2131165308, so an offset from one field cannot find the
   * next.
   */
  public static final int ic_sysbar_quicksettings_dark = 2131165308;
  public static final int ic_sysbar_quicksettings_light = 2131165309;
  public static final int item_background_holo_dark = 2131165350;
  public static final int item_background_holo_light = 2131165351;
  public static final int list_focused_holo = 2131165354;
  public static final int list_longpressed_holo = 2131165355;
  public static final int list_pressed_holo_dark = 2131165356;
  public static final int list_pressed_holo_light = 2131165357;
  public static final int list_selector_background_transition_holo_dark = 2131165358;
  public static final int list_selector_background_transition_holo_light = 2131165359;
  public static final int list_selector_disabled_holo_dark = 2131165360;
  public static final int list_selector_disabled_holo_light = 2131165361;
  /**
   * From here to the end the values run without gaps, 2131165365 through 2131165376, one per
   * field.
   */
  public static final int notification_action_background = 2131165365;
  public static final int notification_bg = 2131165366;
  public static final int notification_bg_low = 2131165367;
  public static final int notification_bg_low_normal = 2131165368;
  public static final int notification_bg_low_pressed = 2131165369;
  public static final int notification_bg_normal = 2131165370;
  public static final int notification_bg_normal_pressed = 2131165371;
  public static final int notification_icon_background = 2131165372;
  public static final int notification_template_icon_bg = 2131165373;
  public static final int notification_template_icon_low_bg = 2131165374;
  public static final int notification_tile_bg = 2131165375;
  public static final int notify_panel_notification_icon_bg = 2131165376;
}
