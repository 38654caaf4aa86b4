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
   * The tag argument is ignored, and this screen is always ENVIRONMENT.
   */
  public EnvironmentFragment(ScreenNavigator.ScreenType tag)
  {
    super(ScreenType.ENVIRONMENT);
  }

  @Override
  public void N0()
  {
    super.N0();
    if (f0())
    {
      // Applies j() to the child from k0 when f0() is true, then drops the reference.
      e.b.c.a.k_2 transaction = E().a();
      if (isAnimationEnabled()) {
        transaction.o(android.R.anim.fade_in, android.R.anim.fade_out);
      }
      transaction.j(infoFragment);
      transaction.g();
      infoFragment = null;
    }
  }

  public final void showInfoDialog()
  {
    new AlertDialog.Builder(s())
    .setTitle(R.string.title_about_env)
    .setMessage(R.string.message_about_env)
    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("weathernow.app.environment.info", true);
        editor.commit();
      }
    })
    .setNegativeButton(R.string.btn_display_nexttime, null)
    .create().show();
  }

  @Override
  public void k0(Bundle savedInstanceState)
  {
    super.k0(savedInstanceState);
    
    // Reuses a SensorFragment already registered under this screen's tag key, so only one is
    // added.
    infoFragment = (SensorFragment)E().e(getTagKey());
    if (infoFragment == null)
    {
      infoFragment = new SensorFragment();
      e.b.c.a.k_2 transaction = E().a();
      if (isAnimationEnabled()) {
        transaction.o(android.R.anim.fade_in, android.R.anim.fade_out);
      }
      transaction.l(R.id.layout_main, infoFragment, getTagKey());
      transaction.g();
    }
    getActivityHost().setTitle("環境情報");
  }

  @Override
  public void q0(Bundle savedInstanceState)
  {
    super.q0(savedInstanceState);
    // The dialog shows every time until OK stores the flag. The negative button stores nothing.
    if (!getPreferences().getBoolean("weathernow.app.environment.info", false)) {
      showInfoDialog();
    }
  }

  @Override
  public CharSequence[] getContent() {
    // This screen supplies no content, and the other navigator callbacks do nothing.
    return null;
  }

  @Override
  public void onTagSwitched(ScreenNavigator.ScreenType tag) {
  }
  
  @Override
  public void setPage(int page) {
  }

  @Override
  public void close() {
  }

  @Override
  public void pause() {
  }
}
