/*
 * run executes on the Timer's own thread and calls stopSelf, which ends the service whatever start
 * requests came before.
 */
package jp.co.valvolix.weathernow.content;

import java.util.TimerTask;

/**
 * Ends RefreshService once it has been idle for the time it is scheduled after.
 */
final class RefreshTimerTask extends TimerTask {
	private final RefreshService service;

	RefreshTimerTask(RefreshService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.stopSelf();
	}
}
