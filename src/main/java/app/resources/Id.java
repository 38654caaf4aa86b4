/*
 * Provides int identifiers as compile-time constant fields, which are inlined into callers when
 * they compile and can be used as switch case labels. Values increase in declaration order from
 * 2131230720 to 2131230932, between Drawable's range and Layout's, so each one is unique across
 * the package. Several names repeat names in Attr and Layout with different values. References to
 * those names must therefore be qualified with the class name.
 */
package app.resources;

public final class Id {
  /**
   * This field and the twelve after it, through activity, take the consecutive values 2131230720
   * to 2131230732.
   */
  public static final int action0 = 2131230720;
  public static final int action_container = 2131230721;
  public static final int action_divider = 2131230722;
  public static final int action_image = 2131230723;
  public static final int action_text = 2131230724;
  /**
   * Layout.actionbar_compat has the same name but holds 2131361794. Both are int, so mixing them
   * up compiles without error.
   */
  public static final int actionbar_compat = 2131230725;
  public static final int actionbar_compat_item_background = 2131230726;
  public static final int actionbar_compat_item_icon = 2131230727;
  public static final int actionbar_compat_item_label = 2131230728;
  public static final int actionbar_compat_menu = 2131230729;
  public static final int actionbar_compat_title = 2131230730;
  public static final int actions = 2131230731;
  public static final int activity = 2131230732;
  /**
   * Numbering jumps here from 2131230732 to 2131230748.
   */
  public static final int async = 2131230748;
  public static final int blocking = 2131230751;
  public static final int bottom = 2131230752;
  public static final int btn_minus = 2131230755;
  public static final int btn_plus = 2131230757;
  public static final int cancel_action = 2131230759;
  public static final int chronometer = 2131230765;
  public static final int edittext_container = 2131230774;
  public static final int end = 2131230775;
  public static final int end_padder = 2131230776;
  public static final int forever = 2131230781;
  public static final int headers = 2131230782;
  public static final int home = 2131230783;
  /**
   * Attr.icon has the same name with the value 2130903098. Importing both classes statically makes
   * the simple name ambiguous.
   */
  public static final int icon = 2131230787;
  public static final int icon_group = 2131230788;
  public static final int info = 2131230790;
  public static final int italic = 2131230791;
  public static final int layout_root = 2131230811;
  public static final int left = 2131230824;
  public static final int line1 = 2131230825;
  public static final int line3 = 2131230826;
  public static final int list_footer = 2131230835;
  public static final int media_actions = 2131230842;
  public static final int none = 2131230861;
  public static final int normal = 2131230862;
  public static final int notification_background = 2131230864;
  public static final int notification_main_column = 2131230865;
  public static final int notification_main_column_container = 2131230866;
  public static final int pref = 2131230874;
  public static final int prefs = 2131230875;
  public static final int prefs_frame = 2131230876;
  public static final int right = 2131230891;
  public static final int right_icon = 2131230892;
  public static final int right_side = 2131230893;
  public static final int scroll = 2131230896;
  public static final int seekbar = 2131230898;
  public static final int settings = 2131230901;
  /**
   * Layout.split_actionbar_compat uses the same name but holds 2131361884.
   */
  public static final int split_actionbar_compat = 2131230908;
  public static final int start = 2131230909;
  public static final int status_bar_latest_event_content = 2131230910;
  public static final int switchWidget = 2131230912;
  public static final int tag_transition_group = 2131230914;
  public static final int tag_unhandled_key_event_manager = 2131230915;
  public static final int tag_unhandled_key_listeners = 2131230916;
  public static final int text = 2131230922;
  public static final int text2 = 2131230923;
  public static final int time = 2131230924;
  /**
   * Attr.title has the same name but holds 2130903154.
   */
  public static final int title = 2131230925;
  public static final int top = 2131230926;
  /**
   * This is the largest value in this class, six above top.
   */
  public static final int up = 2131230932;
}
