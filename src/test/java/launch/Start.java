package launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.calsatro.factory.CalsatroFactoryKt;
import app.settings.AppSettings;
import app.util.HolidayConfig;
import app.weather.model.PointCode;
import stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric the way a home screen does (see README): runs the stand-in server,
 * points the app at it, mounts external storage, starts the activity the intent names, lets it
 * settle, writes the window as target/start-*.png and prints the visible texts. Not a test: run it
 * with mvn -q test -Dtest=Start [-Daction=...] [-DlocationId=N] [-Dsetup=done] [-Dlocations=44132,...].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("app.server", server.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();

        // A user who already went through the first-run setup and saved locations.
        if ("done".equals(System.getProperty("setup"))) {
            CalsatroFactoryKt.createSecondaryRepository(context).updateIfInvalidBlocking(true);
            HolidayConfig.getInstance(context).reload();
            AppSettings.getInstance(context).edit().putBoolean("weathernow.init.completed-v2", true).commit();
        }
        String locations = System.getProperty("locations", "");
        for (String code : locations.split(",")) {
            if (!code.isEmpty()) {
                CalsatroFactoryKt.createCombinedRepository(context).addSelectedLocation(new PointCode(code));
            }
        }

        Intent intent = new Intent(System.getProperty("action", Intent.ACTION_MAIN)).setPackage(context.getPackageName());
        if (Intent.ACTION_MAIN.equals(intent.getAction())) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (System.getProperty("locationId") != null) {
            intent.putExtra("locationId", Integer.parseInt(System.getProperty("locationId")));
        }
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) throw new IllegalArgumentException("No activity for " + intent);
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        show("activity", activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) show("dialog", dialog.getWindow().getDecorView());
        server.stop();
    }

    private static void show(String name, View root) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        print(root);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
