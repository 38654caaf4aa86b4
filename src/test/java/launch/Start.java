package launch;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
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
import app.style.WidgetStyleStore;
import app.util.HolidayConfig;
import app.weather.model.PointCode;
import app.widget.AppWidgetSize;
import app.widget.AppWidgetStorage;
import app.widget.WidgetKind;
import app.widget.WidgetType;
import appwidget.job.WidgetJobs;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.AppWidgetData;
import jp.co.valvolix.weathernow.content.job.AppWidgetJobService;
import jp.co.valvolix.weathernow.style.AppWidgetStyle;
import stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric the way a home screen does (see README): runs the stand-in server,
 * points the app at it, mounts external storage, starts the activity the intent names, lets it
 * settle, writes the window as target/start-*.png and prints the visible texts. Not a test: run it
 * with mvn -q test -Dtest=Start [-Daction=...] [-DlocationId=N] [-Dsetup=done] [-Dlocations=44132,...].
 * With -Dwidget=1x1|2x1|3x1|4x1|4x2 [-Dcategory=FRAME|POPUP] [-Dkind=WEATHER|FIVE_DAYS|CALSATRO|MIXED] it
 * places that home-screen widget for the first saved location instead, the way its configuration
 * saves it, runs its update job and writes the widget as target/start-widget.png.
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

        if (System.getProperty("widget") != null) {
            widget(context, System.getProperty("widget"));
            server.stop();
            return;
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

    private static void widget(Context context, String size) throws Exception {
        CalsatroFactoryKt.createSecondaryRepository(context).updateIfInvalidBlocking(true);
        if (CalsatroFactoryKt.createCombinedRepository(context).getSelectedLocations().isEmpty()) {
            CalsatroFactoryKt.createCombinedRepository(context).addSelectedLocation(new PointCode("44132"));
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Class<? extends AppWidgetProvider> provider = Class.forName(
                "jp.co.valvolix.weathernow.appwidget.AppWidgetProvider" + size).asSubclass(AppWidgetProvider.class);
        int id = shadowOf(manager).createWidget(provider, R.layout.appwidget_loading_dark);
        // the configuration's defaults: 4x2 is a FRAME LARGE widget; observation slots as CalsatroPreference fills them
        AppWidgetData data = new AppWidgetData(id, WidgetType.valueOf(System.getProperty("category", "FRAME")),
                AppWidgetSize.valueOf("APPWIDGET_" + size));
        data.viewType = size.equals("4x2") ? WidgetKind.LARGE : WidgetKind.valueOf(System.getProperty("kind", "WEATHER"));
        data.locationId = CalsatroFactoryKt.createCombinedRepository(context).getSelectedLocations().get(0).getId();
        boolean oneByOne = size.equals("1x1");
        data.calsatroContent0 = oneByOne ? (data.category == WidgetType.FRAME ? "calsatro_icon" : "temperature") : "humidity";
        data.calsatroContent1 = "pressure";
        AppWidgetStyle style = new AppWidgetStyle();
        style.backgroundAlpha = 30;
        style.textAlpha = 0;
        new WidgetStyleStore(context).saveWidget(data, style);
        AppWidgetStorage.getInstance(context).save(data);
        WidgetJobs.scheduleWidgetUpdate(context, id, 0L, null);

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getAllPendingJobs().stream()
                .filter(j -> j.getService().getClassName().equals(AppWidgetJobService.class.getName())).findFirst().get();
        AppWidgetJobService service = Robolectric.setupService(AppWidgetJobService.class);
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        for (int i = 0; i < 100 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        // launcher cells of about 80 x 90 dp
        View view = shadowOf(manager).getViewFor(id);
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (80 * density * (size.charAt(0) - '0'));
        int height = (int) (90 * density * (size.charAt(2) - '0'));
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        show("widget", view);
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
