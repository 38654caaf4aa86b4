/*
 * Acts only on ACTION_BOOT_COMPLETED and ignores any other action that reaches it; the
 * rescheduling itself runs later, in the job that WidgetJobs schedules.
 */
package jp.co.valvolix.weathernow.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import appwidget.job.WidgetJobs;

/**
 * After a reboot, schedules BootCompleteJobService, which reschedules every stored widget and
 * notification.
 */
public final class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			WidgetJobs.scheduleBootComplete(context, 0L);
		}
	}
}
