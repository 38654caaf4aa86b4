/*
 * Keeps int identifiers as public static final literals, which the compiler folds into any class
 * that reads them, so callers must be recompiled after a value changes. Values rise down the list
 * from 2131361792 to 2131361884. That is the highest range in this package, so none of these
 * values collides with a constant in another class.
 */
package app.resources;

public final class Layout {
  public static final int action_bar_home = 2131361792;
  /**
   * Id.actionbar_compat has the same name but holds 2131230725. Both are plain int, so the
   * compiler will not catch one passed where the other was meant.
   */
  public static final int actionbar_compat = 2131361794;
  public static final int actionbar_compat_item_withtext = 2131361795;
  /**
   * Numbering jumps from 2131361795 to 2131361826.
   */
  public static final int breadcrumbs_in_fragment = 2131361826;
  public static final int dialog_preference_alpha = 2131361829;
  public static final int list_content_simple = 2131361832;
  /**
   * From here through notification_template_part_time the values are consecutive, 2131361837 to
   * 2131361851.
   */
  public static final int notification_action = 2131361837;
  public static final int notification_action_tombstone = 2131361838;
  public static final int notification_media_action = 2131361839;
  public static final int notification_media_cancel_action = 2131361840;
  public static final int notification_template_big_media = 2131361841;
  public static final int notification_template_big_media_custom = 2131361842;
  public static final int notification_template_big_media_narrow = 2131361843;
  public static final int notification_template_big_media_narrow_custom = 2131361844;
  public static final int notification_template_custom_big = 2131361845;
  public static final int notification_template_icon_group = 2131361846;
  public static final int notification_template_lines_media = 2131361847;
  public static final int notification_template_media = 2131361848;
  public static final int notification_template_media_custom = 2131361849;
  public static final int notification_template_part_chronometer = 2131361850;
  public static final int notification_template_part_time = 2131361851;
  /**
   * This field and the eight after it, through preference_holo, run consecutively from 2131361855
   * to 2131361863. The value 2131361864 is skipped before preference_information.
   */
  public static final int preference = 2131361855;
  public static final int preference_category = 2131361856;
  public static final int preference_category_holo = 2131361857;
  public static final int preference_checkbox_setting = 2131361858;
  public static final int preference_child = 2131361859;
  public static final int preference_child_holo = 2131361860;
  public static final int preference_dialog_edittext = 2131361861;
  public static final int preference_header_item = 2131361862;
  public static final int preference_holo = 2131361863;
  public static final int preference_information = 2131361865;
  public static final int preference_information_holo = 2131361866;
  public static final int preference_list_content = 2131361867;
  public static final int preference_list_content_single = 2131361868;
  public static final int preference_list_fragment = 2131361869;
  public static final int preference_widget_checkbox = 2131361870;
  public static final int preference_widget_switch = 2131361871;
  public static final int seekbar_dialog = 2131361874;
  /**
   * This is the largest value in the package. Id.split_actionbar_compat shares the name with the
   * value 2131230908.
   */
  public static final int split_actionbar_compat = 2131361884;
}
