/*
 * Runs refresh tasks named by class in the start intent and counts those still running. onStart
 * builds the task, counts it with acquire and then starts it with this service. A task reports
 * back through finish, which calls its onFinished and lowers the count. Whenever the count drops
 * to zero or below, a RefreshTimerTask is scheduled two minutes later.
 */
package jp.co.valvolix.weathernow.content;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;

final public class RefreshService extends Service {
	static final String TAG = RefreshService.class.getSimpleName();
	
	private int refCount = 0;
	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent startIntent, int startId) {
		if (startIntent == null) {
			Log.e("RefreshService", "LaunchIntent was null...");
			return;
		}
		String contentName = startIntent.getStringExtra("contentName");
		if (contentName == null) return;
		RefreshTask task = null;
		try {
			// The named class needs a no-argument constructor and must be a RefreshTask; otherwise
			// the exception is caught below before acquire runs.
			task = (RefreshTask)Class.forName(contentName).newInstance();
			acquire();
			task.start(startIntent, this);
		} catch (Exception e) {
			Log.w(TAG, "RefreshTask did not start: " + contentName, e);
			// A task that was acquired but failed to start gives its count back.
			if (task != null) adjustRefCount(-1);
			return;
		}
	}
	
	// once no task is running, a delayed timer task is scheduled
	private synchronized void adjustRefCount(int delta) {
		refCount += delta;
		// Any running task cancels a pending timer, so the delayed task fires only after a full
		// idle interval.
		if (refCount > 0) {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} else {
			if (timer == null)
				timer = new Timer();
			// The delay is 120000 ms, two minutes.
			timer.schedule(new RefreshTimerTask(this), 120000L);
		}
	}
	
	public void acquire() {
		adjustRefCount(1);
	}
	
	public void finish(RefreshTask task) {
		task.onFinished();
		adjustRefCount(-1);
	}
}
