/*
 * Declares integer identifiers as public static final int literals. The compiler inlines each one
 * into any class that reads it, and each can be a switch label, so a changed value reaches callers
 * only after they are recompiled. Values grow with declaration order from 2131099648 to
 * 2131099797. That range sits above Bool's single value and below Drawable's first, so no two
 * constants in the package share a value and == tells them apart.
 */
package app.resources;

public final class Dimen {
  /**
   * The first nine values are consecutive, running from 2131099648 through 2131099656.
   */
  public static final int action_bar_default_height = 2131099648;
  public static final int action_bar_icon_vertical_padding = 2131099649;
  public static final int action_bar_subtitle_bottom_margin = 2131099650;
  public static final int action_bar_subtitle_text_size = 2131099651;
  public static final int action_bar_subtitle_top_margin = 2131099652;
  public static final int action_bar_title_text_size = 2131099653;
  public static final int actionbar_compat_button_home_width = 2131099654;
  public static final int actionbar_compat_button_width = 2131099655;
  public static final int actionbar_compat_height = 2131099656;
  /**
   * Numbering jumps from 2131099656 to 2131099680, leaving 23 values unassigned in this class. The
   * eight fields from here run consecutively to 2131099687.
   */
  public static final int compat_button_inset_horizontal_material = 2131099680;
  public static final int compat_button_inset_vertical_material = 2131099681;
  public static final int compat_button_padding_horizontal_material = 2131099682;
  public static final int compat_button_padding_vertical_material = 2131099683;
  public static final int compat_control_corner_material = 2131099684;
  public static final int compat_notification_large_icon_max_height = 2131099685;
  public static final int compat_notification_large_icon_max_width = 2131099686;
  public static final int dialog_min_width_major = 2131099687;
  /**
   * Numbering jumps again, from 2131099687 to 2131099752. Code that walks a numeric range of these
   * constants would meet integers that no field here declares.
   */
  public static final int notification_action_icon_size = 2131099752;
  public static final int notification_action_text_size = 2131099753;
  public static final int notification_big_circle_margin = 2131099754;
  public static final int notification_content_margin_start = 2131099755;
  public static final int notification_large_icon_height = 2131099756;
  public static final int notification_large_icon_width = 2131099757;
  public static final int notification_main_column_padding_top = 2131099758;
  public static final int notification_media_narrow_margin = 2131099759;
  public static final int notification_right_icon_size = 2131099760;
  public static final int notification_right_side_padding_top = 2131099761;
  public static final int notification_small_icon_background_padding = 2131099762;
  public static final int notification_small_icon_size_as_large = 2131099763;
  public static final int notification_subtext_size = 2131099764;
  public static final int notification_top_pad = 2131099765;
  public static final int notification_top_pad_large_text = 2131099766;
  /**
   * After 2131099766, the values 2131099767 to 2131099775 are not assigned here. The block that
   * starts at this field runs without gaps up to preference_widget_width at 2131099790.
   */
  public static final int preference_breadcrumb_paddingLeft = 2131099776;
  public static final int preference_breadcrumb_paddingRight = 2131099777;
  public static final int preference_child_padding_side = 2131099778;
  public static final int preference_fragment_padding_bottom = 2131099779;
  public static final int preference_fragment_padding_side = 2131099780;
  public static final int preference_icon_minWidth = 2131099781;
  public static final int preference_item_padding_inner = 2131099782;
  public static final int preference_item_padding_side = 2131099783;
  public static final int preference_screen_bottom_margin = 2131099784;
  public static final int preference_screen_header_padding_side = 2131099785;
  public static final int preference_screen_header_vertical_padding = 2131099786;
  public static final int preference_screen_side_margin = 2131099787;
  public static final int preference_screen_side_margin_negative = 2131099788;
  public static final int preference_screen_top_margin = 2131099789;
  public static final int preference_widget_width = 2131099790;
  /**
   * Numbering resumes after three unassigned values. The last field, subtitle_shadow_radius at
   * 2131099797, holds the largest value in this class.
   */
  public static final int subtitle_corner_radius = 2131099794;
  public static final int subtitle_outline_width = 2131099795;
  public static final int subtitle_shadow_offset = 2131099796;
  public static final int subtitle_shadow_radius = 2131099797;
}
