package app.weather.forecast;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.settings.AppSettings;

/** 
 * Base class Fragment
 */
public abstract class BaseControllerFragment extends Fragment implements ScreenNavigator,
    DialogInterface.OnCancelListener
{
  public AsyncTask<?, ?, ?> task;
  public ScreenType currentTag;
  public AppSettings preferences;

  public BaseControllerFragment()
  {
  }

  /**
   * The tag is stored in the arguments by ordinal so onCreate can restore it without saved state.
   * Reordering ScreenType changes the meaning of stored values.
   */
  public BaseControllerFragment(ScreenType tag)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("weathernow:controller.current_tag", tag.ordinal());
    setArguments(bundle);
    currentTag = tag;
  }

  public static final String buildTagKey(ScreenType tag)
  {
    return "weathernow:" + tag;
  }

  public void cancelTask()
  {
    // Only a running task is cancelled, with interruption. The reference is cleared in every
    // state.
    if (task != null)
    {
      if (task.getStatus() == AsyncTask.Status.RUNNING) {
        task.cancel(true);
      }
      task = null;
    }
  }

  public final ActivityHost getActivityHost()
  {
    // Throws ClassCastException when getActivity() is not an ActivityHost.
    return (ActivityHost)getActivity();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putInt("weathernow:controller.current_tag", currentTag.ordinal());
  }

  public ScreenNavigator.ScreenType getCurrentTag()
  {
    return currentTag;
  }

  public final String getTagKey()
  {
    return buildTagKey(getCurrentTag());
  }
  
  public abstract void onTagSwitched(ScreenType tag);

  @Override
  public void onStop()
  {
    super.onStop();
    if (isRemoving()) {
      cancelTask();
    }
  }

  public final AppSettings getPreferences()
  {
    if (preferences == null) {
      preferences = AppSettings.getInstance(getActivity());
    }
    return preferences;
  }

  public final boolean isAnimationEnabled()
  {
    return getPreferences().getBoolean("common.main.animation", true);
  }

  public void setCurrentTag(ScreenNavigator.ScreenType tag) {
    this.currentTag = tag;
  }
  
  @Override
  public void switchTag(ScreenType tag)
  {
    // Ignores null and the current tag. During onTagSwitched, currentTag already holds the new
    // value, so the new page is stored under its own tag.
    if ((tag != null) && (!tag.equals(currentTag)))
    {
      currentTag = tag;
      onTagSwitched(tag);
    }
  }

  /** DialogInterface.OnCancelListener */
  public void onCancel(DialogInterface dialog)
  {
    cancelTask();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    
    // A saved tag takes precedence over the one in the arguments.
    if (savedInstanceState != null) {
      currentTag = ScreenNavigator.ScreenType.fromIndex(savedInstanceState.getInt("weathernow:controller.current_tag"));
    }
    if (currentTag == null) {
      currentTag = ScreenNavigator.ScreenType.fromIndex(getArguments().getInt("weathernow:controller.current_tag"));
    }
  }
}
