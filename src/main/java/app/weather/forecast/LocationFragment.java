/*
 * Hosts one content fragment in R.id.layout_main and keeps the list of selected locations plus the
 * id of the one on screen. onCreate builds the list, its spinner adapter and a gesture detector.
 * onActivityCreated attaches or restores the content fragment. onResume refills the list from
 * LocationService, picks the current location and starts a data load. Swipes, selections and
 * refresh either swap the content fragment or run AsyncTasks that fetch through WeatherRepository,
 * write positioning results back into the shared list and reload the visible fragment. When the
 * fragment is being removed, onStop cancels the running task and removes the child.
 */
package app.weather.forecast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.location.service.LocationService;
import app.calsatro.factory.CalsatroFactoryKt;
import app.location.LocationPreferencesKt;
import app.location.LocationTask;
import app.style.FontColors;
import app.ui.widgets.ItemAdapter;
import app.util.NetworkTimeouts;
import app.weather.data.AnalysisException;
import app.weather.data.DatabaseException;
import app.jma.error.NetworkException;
import app.weather.data.WeatherRepository;
import app.weather.forecast.ScreenNavigator.ScreenType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.style.ApplicationStyle;
import jp.valvolix.weathernow.location.model.LocationData;

/*
 * 画面上に描画するリストデータの更新などを行います。
 */
public class LocationFragment extends BaseControllerFragment {

	/**
	 * A public no-argument constructor is what the Android framework calls when it recreates the
	 * fragment from saved state.
	 */
	public LocationFragment(){
	}

	@SuppressLint("ValidFragment")
	public LocationFragment(ScreenType type){
		// The screen type is handed to the base class, which the rest of this class reads back
		// through getCurrentTag.
		super( type );
	}

	public static void showType( LocationFragment fragment, ScreenType type, Boolean forward ){
		fragment.showFragment( type, forward );
	}

	/**
	 * Returns the live list rather than a copy, so the tasks below replace entries in place with
	 * set and the adapter sees the change.
	 */
	public static List< LocationData > getLocations( LocationFragment fragment ){
		return fragment.locations;
	}

	public static int getCurrentLocationId( LocationFragment fragment ){
		return fragment.currentLocationId;
	}

	public static void showLocation( LocationFragment fragment, LocationData location, Boolean forward ){
		fragment.showLocationFragment( location, forward );
	}

	public static ForecastFragment getCurrentFragment( LocationFragment fragment ){
		return fragment.currentFragment;
	}

	/*
	 * データの保持、画面への描画を担当します。
	 */
	public static abstract class ForecastFragment extends Fragment {
		/**
		 * With no argument the location starts as the empty LocationData, so it is never null
		 * before onCreate.
		 */
		public ForecastFragment(){
			this.location = LocationData.Companion.getEmpty();
		}

		public ForecastFragment(LocationData location){
			this.location = location;
		}

		/**
		 * Shared with every other content fragment through the host cache under
		 * "forecastview:weathericon"; onCreate creates it only on a cache miss.
		 */
		public WeatherIconLoader iconLoader;
		public LocationData location;
		public ApplicationStyle style;
		public FontColors fontColors;

		/**
		 * Only written to the saved bundle when true; onCreate reads it back with a false default,
		 * so the two cases round-trip.
		 */
		public boolean locationFlag = false;

		/**
		 * Finds the controller by a fixed tag and casts it; findFragmentByTag yields null when no
		 * fragment carries that tag.
		 */
		public final LocationFragment getViewController(){
			return (LocationFragment)getFragmentManager().findFragmentByTag( "weathernow:view_controller" );
		}

		public final boolean isLocationFlag(){
			return locationFlag;
		}

		@Override
		public void onSaveInstanceState( Bundle state ) {
			// A null location, as left by onDestroyView, is skipped; getParcelable in onCreate
			// then returns null for the missing key.
			super.onSaveInstanceState( state );

			if( location != null ){
				state.putParcelable( "weathernow:forecast.location", location );
			}

			if( locationFlag ){
				state.putBoolean( "weathernow:forecast.location.flag", locationFlag );
			}
		}

		public abstract void reload();

		public void setLocation( LocationData location ){
			// A null argument keeps the current location.
			if( location == null ) return;

			this.location = location;

			// 表示中の場合は、直接更新
			if( isResumed() ){
				// A resumed fragment never gets onResume from the framework again on its own, so
				// calling it here redraws with the new location; a paused one picks it up on its
				// next resume.
				onResume();
			}
		}

		public final void setLocationFlag( boolean flag ){
			locationFlag = flag;
		}

		@Override
		public void onCreate( Bundle savedInstanceState ) {
			super.onCreate( savedInstanceState );

			// The hosting activity must implement ActivityHost or this cast throws
			// ClassCastException.
			final ActivityHost host = (ActivityHost)getActivity();

			this.style = host.getApplicationStyle();
			this.fontColors = host.getFontColors();

			this.iconLoader = (WeatherIconLoader)host.getCacheValue( "forecastview:weathericon" );
			if( this.iconLoader == null ){
				this.iconLoader = new WeatherIconLoader(getActivity(), host.getBitmapCache(), host.isActive() );
				host.putCacheValue( "forecastview:weathericon", iconLoader );
			}

			if( savedInstanceState != null ){
				// Saved state overrides whatever location the constructor was given.
				this.location = savedInstanceState.getParcelable( "weathernow:forecast.location" );
				this.locationFlag = savedInstanceState.getBoolean( "weathernow:forecast.location.flag", false );
			}
		}

		@Override
		public void onDestroyView(){
			super.onDestroyView();

			// Drops view-era references; location is null from here on until setLocation or a
			// recreation supplies one.
			this.iconLoader = null;
			this.location = null;
			this.style = null;
			this.fontColors = null;
		}
	}

	/*
	 * 非同期タスクにより、観測地点のデータを取得します。
	 */
	public class LoadLocationTask extends AsyncTask<Void, Integer, Exception>
	{
		/**
		 * Fetches CALSATRO, AMEDASICON and WEATHER data for one location in that order, then
		 * reloads the visible content fragment.
		 */
		public final LocationData location;

		public LoadLocationTask( LocationData location ){
			this.location = location;
		}

		@Override
		public Exception doInBackground(Void... arg0){
			FragmentActivity activity = getActivity();
			// Returning null when detached is the same value as success, so onPostExecute still
			// runs its reload path.
			if( activity == null ) return null;

			WeatherRepository source = WeatherRepository.getInstance( activity );

			try{
				// Sleeping thread.
				Thread.sleep( 100 );
				// cancel(true) from onStop interrupts the thread; during the sleep that raises
				// InterruptedException, which the catch below returns.
				if( isCancelled() ) return null;

				// Cancellation is checked between requests, so a cancel stops the chain before the
				// next request starts.
				source.execute( source.createRequest( WeatherRepository.DataType.CALSATRO, location ) );

				if( isCancelled() ) return null;

				source.execute( source.createRequest( WeatherRepository.DataType.AMEDASICON, location ) );

				if( isCancelled() ) return null;

				source.execute( source.createRequest( WeatherRepository.DataType.WEATHER, location ) );
			}catch( Exception e ){
				// The first failing request stops the rest, and the exception becomes the task
				// result.
				return e;
			}

			return null;
		}

		@Override
		public void onPostExecute( Exception e ){
			// Reload and broadcast run for both a null and a non-null result.
			if( isCancelled() ) return;

			final ForecastFragment visible = getCurrentFragment( LocationFragment.this );
			if( visible != null && visible.isAdded() ) visible.reload();

			final Activity activity = getActivity();
			if( activity != null ){
				Intent intent = new Intent( "noxi.weathernow.action.APP_REFRESH_COMPLETED" );
				activity.sendBroadcast( intent );
			}
		}
	}

	/**
	 * 現在の位置情報に基づいた観測地点の設定を行います。
	 */
	public class CurrentLocationTask extends LocationTask {
		public CurrentLocationTask( Context context ){
			super( context );
		}

		@Override
		public void onPostExecute( LocationData location ){
			// The superclass handler runs first, before the list is changed.
			super.onPostExecute( location );

			// A failed fix or a cancelled task ends here without starting any load.
			if( location == null || isCancelled() ){
				return;
			}

			// Replaces the first entry with id -100 in place, keeping its list position; if none
			// exists the list is unchanged but the load below still runs.
			for( int i = 0; i < getLocations( LocationFragment.this ).size(); i++ ){
				if( getLocations( LocationFragment.this ).get( i ).getId() == -100 ){
					getLocations( LocationFragment.this ).set( i, location );
					break;
				}
			}

			// Stored in task so that onStop can cancel the chained load.
			task = new LoadLocationTask( location ).execute();
		}
	}

	/*
	 * 非同期タスクにより、全観測地点のデータを更新します。
	 */
	public class RefreshAllTask extends AsyncTask<Void, Integer, Exception>{
		/**
		 * Held weakly; when it has been cleared, the handlers fall back to finding the dialog in
		 * the child fragment manager.
		 */
		public WeakReference<ProgressDialogFragment> fragmentRef;

		@Override
		public Exception doInBackground(Void... arg0){
			final WeatherRepository source = WeatherRepository.getInstance( getActivity() );

			try{
				// The count is read once, and progress is published as i + 1, so with three
				// locations the dialog shows 1, 2, 3 against the max of 3 set in onPreExecute.
				for( int i = 0, count = getLocations( LocationFragment.this ).size(); i < count ; i++ ){
					LocationData location = getLocations( LocationFragment.this ).get( i );

					if( isCancelled() ) return null;

					source.execute( source.createRequest( WeatherRepository.DataType.CALSATRO, location ) );

					if( isCancelled() ) return null;

					source.execute( source.createRequest( WeatherRepository.DataType.AMEDASICON, location ) );

					if( isCancelled() ) return null;

					source.execute( source.createRequest( WeatherRepository.DataType.WEATHER, location ) );

					publishProgress( i + 1 );
				}
			}catch( Exception e ){
				return e;
			}

			return null;
		}

		@Override
		public void onPostExecute( Exception e ){
			// The dialog is dismissed even when the activity is gone, before the early return
			// below.
			ProgressDialogFragment fragment = fragmentRef.get();
			if( fragment == null ) fragment = ProgressDialogFragment.find( getChildFragmentManager() );
			if( fragment != null ) fragment.dismiss();

			final Activity activity = getActivity();
			if( activity == null ) return;

			if( e == null ){
				Toast.makeText(
					activity,
					R.string.message_update_completed,
					Toast.LENGTH_SHORT ).show();

				final ForecastFragment visible = getCurrentFragment( LocationFragment.this );
				if( visible != null && visible.isAdded() ) visible.reload();

				Intent intent = new Intent( "noxi.weathernow.action.APP_REFRESH_COMPLETED" );
				activity.sendBroadcast( intent );
			}else{
				// Starts from the unknown-error message and narrows it by exception type; a type
				// not listed keeps the generic message.
				int stringId = R.string.message_error_update_unknown;

				if( e instanceof NetworkException ){
					stringId = R.string.message_error_update_network;
				}else if( e instanceof DatabaseException ){
					stringId = R.string.message_error_update_database;
				}else if( e instanceof AnalysisException ){
					stringId = R.string.message_error_update_analysis;
				}

				Toast.makeText(
					activity,
					stringId,
					Toast.LENGTH_LONG ).show();
			}
		}

		@Override
		public void onProgressUpdate( Integer... parameters ){
			ProgressDialogFragment fragment = fragmentRef.get();
			// If the weak reference was cleared, the dialog is looked up again and the reference
			// is renewed for later updates.
			if( fragment == null ){
				fragment = ProgressDialogFragment.find( getChildFragmentManager() );
				if( fragment != null ) fragmentRef = new WeakReference<ProgressDialogFragment>( fragment );
			}

			if( fragment != null ) fragment.setProgress( parameters[0] );
		}

		@Override
		public void onCancelled(){
			// A cancel skips onPostExecute, so the dialog has to be dismissed here as well.
			ProgressDialogFragment fragment = fragmentRef.get();
			if( fragment == null ) fragment = ProgressDialogFragment.find( getChildFragmentManager() );
			if( fragment != null ) fragment.dismiss();
		}

		@Override
		public void onPreExecute(){
			// Reuses a dialog already showing, such as the indeterminate one from PositioningTask,
			// and switches it to a determinate bar with one step per location.
			ProgressDialogFragment fragment = ProgressDialogFragment.find( getChildFragmentManager() );
			if( fragment == null ){
				fragment = ProgressDialogFragment.newInstance( ProgressDialog.STYLE_HORIZONTAL );
			}

			fragment.setCancelable( true );
			fragment.setMax( getLocations( LocationFragment.this ).size() );
			fragment.setIndeterminate( false );
			fragment.setMessage( LocationFragment.this.getString(
				R.string.message_in_updating ) );

			// Shows a new dialog only; a reused one is already on screen.
			if( fragment.getDialog() == null ){
				fragment.show( getChildFragmentManager() );
			}

			fragmentRef = new WeakReference<ProgressDialogFragment>( fragment );
		}
	}

	/**
	 * 現在位置を測位してから、全観測地点のデータを更新します。
	 */
	public class PositioningTask extends LocationTask {
		/**
		 * Refers to the dialog shown during positioning, which RefreshAllTask later finds and
		 * reuses.
		 */
		public WeakReference<ProgressDialogFragment> fragmentRef;

		public PositioningTask( Context context ){
			super( context );
		}

		@Override
		public void onPostExecute( LocationData location ){
			super.onPostExecute( location );

			if( location != null ){
				// On success the current-position entry (id -100) is swapped in place before every
				// location is refreshed.
				for( int i = 0; i < getLocations( LocationFragment.this ).size(); i++ ){
					if( getLocations( LocationFragment.this ).get( i ).getId() == -100 ){
						getLocations( LocationFragment.this ).set( i, location );
						break;
					}
				}
			}else{
				Toast.makeText(
					getContext(),
					R.string.message_error_positioning,
					Toast.LENGTH_SHORT ).show();

				// With at most one location, usually just the current-position entry that could
				// not be fixed, there is nothing else to refresh, so the dialog is closed and the
				// chain stops.
				if( getLocations( LocationFragment.this ).size() <= 1 ){
					ProgressDialogFragment fragment = fragmentRef.get();
					if( fragment == null ) fragment = ProgressDialogFragment.find( getChildFragmentManager() );
					if( fragment != null ) fragment.dismiss();
					return;
				}
			}

			// With two or more locations a failed fix still refreshes all of them, with the old
			// entry kept for the current position.
			task = new RefreshAllTask().execute();
		}

		@Override
		public void onPreExecute(){
			super.onPreExecute();

			// Indeterminate and not cancelable while positioning; the max is set now so
			// RefreshAllTask can take the dialog over.
			ProgressDialogFragment fragment = ProgressDialogFragment.newInstance( ProgressDialog.STYLE_HORIZONTAL );

			fragment.setIndeterminate( true );
			fragment.setMessage( LocationFragment.this.getString( R.string.message_in_positioning ) );
			fragment.setCancelable( false );
			fragment.setMax( getLocations( LocationFragment.this ).size() );
			fragment.show( getChildFragmentManager() );

			fragmentRef = new WeakReference<ProgressDialogFragment>( fragment );
		}
	}

	@Override
	public void onResume(){
		// currentFragment must already exist here; onActivityCreated creates or restores it and
		// runs before onResume.
		super.onResume();

		// 地点情報の復元
		if( currentLocationId == 0 ){
			// Falls back to the saved preference only when the launching intent gave no id.
			currentLocationId = getPreferences().getInt( "CurrentLocationId", 0 );
		}

		// The list is cleared and refilled in place instead of being reassigned, because the
		// adapter built in onCreate wraps this same instance.
		locations.clear();

		LocationService source = CalsatroFactoryKt.createLocationService( getActivity() );

		locations.addAll( source.getSelectedLocations() );

		LocationData location = findLocation( currentLocationId );
		// An id that no longer matches falls back to the first entry; for example, saved id 5 with
		// locations [3, 7] selects 3 and sets the id to 3.
		if( location == null && locations.size() > 0 ){
			location = locations.get( 0 );
			currentLocationId = location.getId();
		}

		// With an empty list the location stays null, setLocation ignores it and startDataLoad
		// returns at once.
		currentFragment.setLocation( location );

		startDataLoad( location );
	}

	@Override
	public void onStop() {
		super.onStop();

		// Runs only when the fragment is being removed, not on an ordinary stop such as going to
		// the background.
		if( isRemoving() == false ) return;

		if( task != null ){
			if( task.getStatus() == AsyncTask.Status.RUNNING ){
				// cancel(true) interrupts the worker thread, which the Thread.sleep in
				// LoadLocationTask reports as an exception.
				task.cancel( true );
			}

			task = null;
		}

		final FragmentTransaction transaction = getFragmentManager().beginTransaction();

		if( isAnimationEnabled() ){
			transaction.setCustomAnimations(
				android.R.anim.fade_in,
				android.R.anim.fade_out );
		}

		// The content fragment is a sibling in the same fragment manager, so it has to be removed
		// here explicitly.
		transaction.remove( currentFragment );
		transaction.commit();

		currentFragment = null;
	}

	@Override
	public void onTagSwitched( ScreenType type ){
		// A null direction selects the fade animation in showFragment.
		showFragment( type, null );
	}

	/**
	 * Backs both the adapter and the gesture handling; entries with id -100 stand for the current
	 * position.
	 */
	public List< LocationData > locations;

	/**
	 * Id 0 means no location and always returns null.
	 */
	public LocationData findLocation( int id ){
		if( id == 0 ){
			return null;
		}

		for( LocationData location : locations ){
			if( location.getId() == id ){
				// A hit also updates currentLocationId, so callers such as selectLocation do not
				// set it again; a miss leaves it unchanged.
				currentLocationId = id;
				return location;
			}
		}

		return null;
	}

	/**
	 * Returns the list position, or -1 when the id is absent; SwipeListener relies on that -1 when
	 * wrapping.
	 */
	public int indexOfLocation( int id ){
		for( int i = 0, count = locations.size(); i < count; i++ ){
			if( locations.get( i ).getId() == id ) return i;
		}

		return -1;
	}

	/**
	 * 0 means no selection; -100 means the current-position entry.
	 */
	public int currentLocationId;
	public ForecastFragment currentFragment;

	public final ForecastFragment createDefaultFragment(){
		// The location starts null and is supplied later by onResume through setLocation.
		return createFragment(
			getCurrentTag(),
			null );
	}

	public ForecastFragment createFragment( ScreenType type, LocationData location ){
		// A null type would make this switch throw NullPointerException; showFragment checks for
		// null first.
		switch( type ){
		case CALSATRO:
			return new jp.co.valvolix.weathernow.app.CalsatroView( location );
		case WEATHER:
			return new app.weather.forecast.ForecastFragment( location );
		default:
			// Only CALSATRO and WEATHER have content fragments.
			throw new IllegalArgumentException( "Unknown type: " + type );
		}
	}

	public final void showFragment( ScreenType type, Boolean forward ){
		// Ignored while detached, since getFragmentManager would not be usable.
		if( isAdded() == false ) return;
		if( type == null ) return;

		// The location may be null if currentLocationId matches no entry.
		LocationData location = findLocation( currentLocationId );
		currentFragment = createFragment( type, location );

		// 画面遷移
		final FragmentTransaction transaction = getFragmentManager().beginTransaction();

		if( isAnimationEnabled() ){
			// null fades, true slides right to left, false slides left to right.
			if( forward == null ){
				transaction.setCustomAnimations(
					android.R.anim.fade_in,
					android.R.anim.fade_out );
			}else if( forward == true ){
				transaction.setCustomAnimations(
					R.anim.view_switch_right_to_left_in,
					R.anim.view_switch_right_to_left_out );
			}else if( forward == false ){
				transaction.setCustomAnimations(
					R.anim.view_switch_left_to_right_in,
					R.anim.view_switch_left_to_right_out );
			}
		}

		// Replacing under getTagKey lets onActivityCreated find this fragment again after
		// recreation. Unlike showLocationFragment, no data load starts here.
		transaction.replace(
			R.id.layout_main,
			currentFragment,
			getTagKey() );
		transaction.commit();
	}

	public final void showLocationFragment( LocationData location, Boolean forward ){
		final ScreenType current = getCurrentTag();
		if( current == null ) return;
		if( location == null ) return;

		// The id is set before the fragment is built, so findLocation-based lookups agree with
		// what is shown.
		this.currentLocationId = location.getId();
		this.currentFragment = createFragment(
			current,
			location );

		// 画面遷移
		final FragmentTransaction transaction = getFragmentManager().beginTransaction();

		if( isAnimationEnabled() ){
			// Vertical animations here match the vertical swipes that switch locations; true moves
			// bottom to top.
			if( forward == null ){
				transaction.setCustomAnimations(
					android.R.anim.fade_in,
					android.R.anim.fade_out );
			}else if( forward == true ){
				transaction.setCustomAnimations(
					R.anim.view_switch_bottom_to_top_in,
					R.anim.view_switch_bottom_to_top_out );
			}else if( forward == false ){
				transaction.setCustomAnimations(
					R.anim.view_switch_top_to_bottom_in,
					R.anim.view_switch_top_to_bottom_out );
			}
		}

		transaction.replace(
			R.id.layout_main,
			currentFragment,
			getTagKey() );
		transaction.commit();

		// Loads data for the newly shown location; the screen type is unchanged.
		this.startDataLoad( location );
	}

	@Override
	public void reload(){
		// Assumes the content fragment exists, which holds between onActivityCreated and a
		// removing onStop.
		ForecastFragment fragment = currentFragment;

		// 現在位置情報による更新があれば適用
		if( currentLocationId == - 100 ){
			LocationData location = findLocation( - 100 );
			// An identity check: a positioning task that replaced the -100 entry leaves a
			// different object in the list, which is handed over instead of reloading stale data.
			if( location != null && location != fragment.location ){
				fragment.setLocation( location );
				return;
			}
		}

		fragment.reload();
	}

	public boolean onTouchEvent( MotionEvent event ){
		// タッチイベントからジェスチャーを判定
		return gestureDetector.onTouchEvent( event );
	}

	/*
	 * 地点のデータ読み込みを開始します。現在位置の地点は、測位を先に行います。
	 */
	public final void startDataLoad( LocationData location ){
		// Checks run in order: null, id 0, no network; a -100 entry with positioning off loads its
		// stored data like any other location.
		if( location == null ) return;

		int id = location.getId();
		if( id == 0 ) return;

		FragmentActivity activity = getActivity();
		if( NetworkTimeouts.isNetworkAvailable( activity ) == false ) return;

		if( id == -100 && LocationPreferencesKt.isPositioningEnabled( activity ) ){
			// Positioning comes first; CurrentLocationTask then starts a LoadLocationTask with the
			// fresh location.
			task = new CurrentLocationTask( getActivity() ).execute();
			return;
		}

		task = new LoadLocationTask( location ).execute();
	}

	public GestureDetector gestureDetector;

	/*
	 * ジェスチャーに応じて、画面の表示を切り替えます。
	 */
	public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

		public SwipeListener(){
			// Captured once so that pixel distances can be turned into dp in onFling.
			this.density = getResources().getDisplayMetrics().density;
		}

		public final float density;

		@Override
		public boolean onDown( MotionEvent event ){
			return true;
		}

		@Override
		public boolean onFling(
			MotionEvent event1,
			MotionEvent event2,
			float velocityX,
			float velocityY ){

			// Distances in dp between the down and up events; the velocity arguments are unused.
			// For example, a 90 px move at density 3.0 gives 30 dp.
			float distanceX = Math.abs( event1.getX() - event2.getX() ) / density;
			float distanceY = Math.abs( event1.getY() - event2.getY() ) / density;

			// ほとんど動きなしなら即時終了
			if( Math.max( distanceX, distanceY ) < 30 ){
				return false;
			}

			// A mostly horizontal fling toggles between the two screen types; any other current
			// tag switches to CALSATRO.
			if( distanceX > distanceY ){

				// 画面を横に切り替え
				ScreenType type = getCurrentTag() == ScreenType.CALSATRO ?
					ScreenType.WEATHER :
					ScreenType.CALSATRO;

				// The new tag is stored before the switch so later lookups by getCurrentTag, such
				// as showLocationFragment, use it; a finger moving right (first x smaller) passes
				// true.
				setCurrentTag( type );
				showType(
					LocationFragment.this,
					type,
					( event1.getX() - event2.getX() ) < 0
						? true
						: false );
				return true;
			}

			List< LocationData > locations = getLocations( LocationFragment.this );

			int size = locations.size();
			// Vertical flings step through the locations; the index is -1 when the current id is
			// missing from the list.
			int index = indexOfLocation( getCurrentLocationId( LocationFragment.this ) );

			// A single location that is already shown has nowhere to go; with one location and
			// index -1 the swipe still shows it.
			if( size == 0 || ( size == 1 && index == 0 ) ){
				return false;
			}

			// An upward fling moves to the next location and wraps, e.g. index 2 of 3 goes to 0; a
			// downward one goes back, index 0 becoming 2, and index -1 also becomes size - 1.
			if( ( event1.getY() - event2.getY() ) > 0 ){
				index++;
				if( index > size - 1 ){
					index = 0;
				}
			}else{
				index--;
				if( index < 0 ){
					index = size - 1;
				}
			}

			showLocation(
				LocationFragment.this,
				locations.get( index ),
				( event1.getY() - event2.getY() ) > 0 ? true : false );

			return true;
		}

	}

	@Override
	public ListAdapter getContent(){
		// An empty list gives a toast and a null adapter instead of an empty one.
		if( locations.size() == 0 ){
			Toast.makeText(
				getActivity(),
				R.string.message_location_not_found,
				Toast.LENGTH_SHORT ).show();
			return null;
		}

		return locationAdapter;
	}

	public void selectLocation( int locationId, Boolean forward ){
		// An unknown id is ignored; a hit has already updated currentLocationId inside
		// findLocation.
		LocationData location = findLocation( locationId );
		if( location == null ){
			return;
		}

		showLocationFragment( location, forward );
	}

	public ListAdapter locationAdapter;

	@Override
	public void setPage( int index ){
		// The argument is passed on as a location id, not a list position, which matches the ids
		// that the adapter's getItemId returns.
		selectLocation( index, null );
	}

	/*
	 * 画面にデータを描画するためのフラグメント生成を行います。
	 */
	@Override
	public void onActivityCreated( Bundle state ) {
		super.onActivityCreated( state );

		// FragmentManager内に表示コンテンツが存在する場合は、復元
		ForecastFragment fragment = (ForecastFragment)getFragmentManager().findFragmentByTag( getTagKey() );
		// After recreation the fragment manager already holds the content fragment under this tag;
		// adding another would stack a duplicate.
		if( fragment != null ){
			currentFragment = fragment;
			return;
		}

		currentFragment = createDefaultFragment();

		final FragmentTransaction transaction = getFragmentManager().beginTransaction();

		if( isAnimationEnabled() ){
			transaction.setCustomAnimations(
				android.R.anim.fade_in,
				android.R.anim.fade_out );
		}

		transaction.add(
			R.id.layout_main,
			currentFragment,
			getTagKey() );
		transaction.commit();
	}

	@Override
	public void refresh(){
		// Checks run in order, so with no locations the network is never tested.
		if( locations.size() == 0 ){
			Toast.makeText(
				getActivity(),
				R.string.message_location_is_not_set,
				Toast.LENGTH_SHORT ).show();
			return;
		}

		if( NetworkTimeouts.isNetworkAvailable( getActivity() ) == false ){
			Toast.makeText(
				getActivity(),
				R.string.network_not_found,
				Toast.LENGTH_LONG ).show();
			return;
		}

		boolean positioning = LocationPreferencesKt.isPositioningEnabled( getActivity() );
		boolean stale = LocationPreferencesKt.isPositioningStale( getPreferences() );

		// Positioning runs only when it is enabled and its stored result is stale; otherwise all
		// locations refresh using their current entries.
		if( positioning && stale ){
			// 現在位置情報を取得して、地点情報を更新
			task = new PositioningTask( getActivity() ).execute();
		}else{
			task = new RefreshAllTask().execute();
		}
	}

	@Override
	public void onCreate( Bundle state ){
		super.onCreate( state );

		// SwipeListener reads resources in its constructor, so it has to be built after the
		// fragment is attached.
		gestureDetector = new GestureDetector(
			LocationFragment.this.getActivity(),
			new SwipeListener() );

		// Created before the adapter below, which wraps this exact list.
		locations = new ArrayList< LocationData >();
		// Taken from the launching intent; 0 makes onResume fall back to the stored preference.
		currentLocationId = getActivity().getIntent().getIntExtra(
			"locationId",
			0 );
		locationAdapter = new ItemAdapter< LocationData >( getActivity(), locations ){
			@Override
			public long getItemId( int position ){ return getItem( position ).getId(); }
			@Override
			public View getView( int position, View convertView, ViewGroup parent ){
				TextView view = convertView == null
					? (TextView)getInflater().inflate(
						R.layout.simple_spinner_dropdown_item, parent, false )
					: (TextView)convertView;

				// Only freshly inflated views need multi-line set; recycled ones already have it.
				if( convertView == null ){
					view.setSingleLine( false );
				}

				LocationData location = getItem( position );
				// Two lines per item: the location name, then the calsatro name.
				view.setText(
					String.format(
						"　地域　｜ %s\nアメダス｜ %s",
						location.getLocationName(),
						location.getCalsatroName() ) );

				return view;
			}
		};
	}

}
