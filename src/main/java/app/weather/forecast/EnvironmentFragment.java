/*
 * Controls the environment screen. It places one SensorFragment in the main layout under this
 * controller's tag key and shows an explanatory dialog until the user has confirmed it once. It
 * also sets the activity title. Its navigation callbacks do nothing, and getContent returns null.
 */
package app.weather.forecast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import android.content.SharedPreferences;
import app.settings.AppSettings;

import jp.co.valvolix.weathernow.R;

public final class EnvironmentFragment extends BaseControllerFragment {
  public SensorFragment infoFragment;

  /**
   * The argument is ignored; this controller is always constructed with ENVIRONMENT.
   */
  public EnvironmentFragment(ScreenNavigator.ScreenType tag)
  {
    super(ScreenType.ENVIRONMENT);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    if (isRemoving())
    {
      // Removes the child added in onActivityCreated when isRemoving() is true, then drops the reference.
      android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
      if (isAnimationEnabled()) {
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
      }
      transaction.remove(infoFragment);
      transaction.commit();
      infoFragment = null;
    }
  }

  public final void showInfoDialog()
  {
    new AlertDialog.Builder(getActivity())
    .setTitle(R.string.title_about_env)
    .setMessage(R.string.message_about_env)
    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        // Only OK stores the flag that onCreate checks, so the dialog stops appearing after it.
        // The negative button stores nothing, so the dialog returns next time.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("weathernow.app.environment.info", true);
        editor.commit();
      }
    })
    .setNegativeButton(R.string.btn_display_nexttime, null)
    .create().show();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    
    // An existing fragment is looked up by tag first, so a recreated activity reuses the one
    // already held by the fragment manager instead of adding a second.
    infoFragment = (SensorFragment)getFragmentManager().findFragmentByTag(getTagKey());
    if (infoFragment == null)
    {
      infoFragment = new SensorFragment();
      android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
      if (isAnimationEnabled()) {
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
      }
      transaction.replace(R.id.layout_main, infoFragment, getTagKey());
      transaction.commit();
    }
    getActivityHost().setTitle("環境情報");
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The flag defaults to false, so the dialog shows on every creation until OK has been pressed.
    if (!getPreferences().getBoolean("weathernow.app.environment.info", false)) {
      showInfoDialog();
    }
  }

  @Override
  public CharSequence[] getContent() {
    return null;
  }

  @Override
  public void onTagSwitched(ScreenNavigator.ScreenType tag) {
  }
  
  @Override
  public void setPage(int page) {
  }

  @Override
  public void refresh() {
  }

  @Override
  public void reload() {
  }
}
