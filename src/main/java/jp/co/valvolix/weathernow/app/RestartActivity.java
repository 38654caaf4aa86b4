/*
 * createIntent opens this activity in a cleared task; onCreate then starts MainActivity the same
 * way and finishes, so the task that remains holds MainActivity alone.
 */
package jp.co.valvolix.weathernow.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Relaunches the app: starts MainActivity in a new task in place of the current one.
 */
public class RestartActivity extends Activity {
    public static Intent createIntent(Context context) {
        // NEW_TASK lets a non-activity context start it, and CLEAR_TASK removes the activities
        // already in that task.
        return new Intent(context, RestartActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
