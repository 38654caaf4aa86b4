/*
 * start must lead to service.finish(this) on every path, as ContentRefresher does in a finally
 * block.
 */
package jp.co.valvolix.weathernow.content;

import android.content.Intent;

/**
 * One refresh job that RefreshService runs, named by its start intent's "contentName" extra. It
 * calls service.finish(this) when done.
 */
public interface RefreshTask {
	void start(Intent intent, RefreshService service);

	void onFinished();
}
