/*
 * Defines integer identifiers as public static final int fields set from literals. Java treats
 * each one as a compile-time constant, so the compiler copies the value into every class that
 * reads it, and the value can serve as a switch case label. A changed value reaches those classes
 * only after they are recompiled. The class holds no state and no methods, and callers only read
 * its fields. Values rise strictly in declaration order from 2130903040 to 2130903160, a span that
 * no other class in this package overlaps.
 */
package app.resources;

public final class Attr {
  /**
   * This is the smallest value in the class. The six fields that follow each take the next
   * integer, up to 2130903046 for actionBarSplitCompatStyle.
   */
  public static final int actionBarCompatItemHomeStyle = 2130903040;
  public static final int actionBarCompatItemStyle = 2130903041;
  public static final int actionBarCompatItemWithTextStyle = 2130903042;
  public static final int actionBarCompatStyle = 2130903043;
  public static final int actionBarCompatTitleStyle = 2130903044;
  public static final int actionBarItemBackground = 2130903045;
  public static final int actionBarSplitCompatStyle = 2130903046;
  /**
   * Numbering skips here, from 2130903046 straight to 2130903050. No code can derive one constant
   * from its neighbour by adding one.
   */
  public static final int alpha = 2130903050;
  public static final int autoSummary = 2130903052;
  public static final int borderBottom = 2130903053;
  public static final int borderDrawable = 2130903054;
  public static final int borderLeft = 2130903055;
  public static final int borderRight = 2130903056;
  public static final int borderTop = 2130903057;
  public static final int breadCrumbShortTitle = 2130903058;
  public static final int breadCrumbTitle = 2130903059;
  public static final int checkBoxAndSettingPreferenceStyle = 2130903062;
  public static final int checkBoxPreferenceStyle = 2130903063;
  public static final int coordinatorLayoutStyle = 2130903067;
  public static final int defaultValue = 2130903068;
  public static final int dependency = 2130903069;
  public static final int dialogIcon = 2130903071;
  public static final int dialogLayout = 2130903072;
  public static final int dialogMessage = 2130903073;
  public static final int dialogPreferenceStyle = 2130903074;
  public static final int dialogTitle = 2130903075;
  public static final int disableDependentsState = 2130903076;
  public static final int editTextPreferenceStyle = 2130903082;
  public static final int enabled = 2130903083;
  public static final int entries = 2130903084;
  public static final int entryValues = 2130903085;
  public static final int font = 2130903086;
  public static final int fontProviderAuthority = 2130903087;
  public static final int fontProviderCerts = 2130903088;
  public static final int fontProviderFetchStrategy = 2130903089;
  public static final int fontProviderFetchTimeout = 2130903090;
  public static final int fontProviderPackage = 2130903091;
  public static final int fontProviderQuery = 2130903092;
  public static final int fontStyle = 2130903093;
  public static final int fontVariationSettings = 2130903094;
  public static final int fontWeight = 2130903095;
  public static final int fragment = 2130903096;
  public static final int homeAsUpIndicator = 2130903097;
  /**
   * Id.icon has the same name but holds 2131230787. Statically importing both classes makes the
   * simple name ambiguous, so write Attr.icon.
   */
  public static final int icon = 2130903098;
  public static final int id = 2130903099;
  public static final int jumpValue = 2130903100;
  public static final int key = 2130903101;
  public static final int keylines = 2130903102;
  public static final int layout = 2130903103;
  public static final int layout_anchor = 2130903104;
  public static final int layout_anchorGravity = 2130903105;
  public static final int layout_behavior = 2130903106;
  public static final int layout_dodgeInsetEdges = 2130903107;
  public static final int layout_insetEdge = 2130903108;
  public static final int layout_keyline = 2130903109;
  public static final int layout_removeBorders = 2130903110;
  public static final int maskDrawable = 2130903111;
  public static final int max = 2130903112;
  public static final int maxSummary = 2130903113;
  /**
   * The values 2130903114 and 2130903115 are not assigned in this class: maxSummary holds
   * 2130903113 and min holds 2130903116.
   */
  public static final int min = 2130903116;
  public static final int minSummary = 2130903117;
  public static final int negativeButtonText = 2130903119;
  public static final int order = 2130903120;
  public static final int orderingFromXml = 2130903121;
  public static final int persistent = 2130903122;
  public static final int positiveButtonText = 2130903123;
  public static final int preferenceCategoryStyle = 2130903124;
  public static final int preferenceFragmentStyle = 2130903125;
  public static final int preferenceFrameLayoutStyle = 2130903126;
  public static final int preferenceInformationStyle = 2130903127;
  public static final int preferenceLayoutChild = 2130903128;
  public static final int preferencePanelStyle = 2130903129;
  public static final int preferenceScreenStyle = 2130903130;
  public static final int preferenceStyle = 2130903131;
  public static final int preferenceTheme = 2130903132;
  public static final int ringtonePreferenceStyle = 2130903133;
  public static final int ringtoneType = 2130903134;
  public static final int selectable = 2130903135;
  public static final int selectableItemBackground = 2130903136;
  public static final int settingImageSource = 2130903137;
  public static final int shouldDisableView = 2130903138;
  public static final int showDefault = 2130903139;
  public static final int showSilent = 2130903140;
  public static final int statusBarBackground = 2130903143;
  public static final int summary = 2130903144;
  public static final int summaryOff = 2130903145;
  public static final int summaryOn = 2130903146;
  public static final int switchPreferenceStyle = 2130903147;
  public static final int switchTextOff = 2130903148;
  public static final int switchTextOn = 2130903149;
  /**
   * Id.title shares this name but holds 2131230925. Both are plain int, so the compiler will not
   * catch one passed where the other was meant.
   */
  public static final int title = 2130903154;
  public static final int ttcIndex = 2130903155;
  public static final int widgetLayout = 2130903158;
  /**
   * This is the largest value here, 120 above actionBarCompatItemHomeStyle. The next higher value
   * in the package is Bool's only constant, 2130968577.
   */
  public static final int yesNoPreferenceStyle = 2130903160;
}
