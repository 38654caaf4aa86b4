package launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.calsatro.factory.CalsatroFactoryKt;
import app.settings.AppSettings;
import app.util.HolidayConfig;
import app.weather.model.PointCode;
import app.widget.WidgetKind;
import jp.co.valvolix.weathernow.R;
import jp.co.valvolix.weathernow.appwidget.ConfigActivity;
import jp.co.valvolix.weathernow.appwidget.ConfigTopActivity;
import jp.co.valvolix.weathernow.appwidget.preference.AppWidgetConfigs;
import jp.co.valvolix.weathernow.appwidget.preference.ViewTypePreference;
import jp.co.valvolix.weathernow.content.job.AppWidgetJobService;
import stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric the way a home screen does (see README): runs the stand-in server,
 * points the app at it, mounts external storage, starts the activity the intent names, lets it
 * settle, writes the window as target/start-*.png and prints the visible texts. Not a test: run it
 * with mvn -q test -Dtest=Start [-Daction=...] [-DlocationId=N] [-Dsetup=done] [-Dlocations=44132,...].
 * With -Dwidget=1x1|2x1|3x1|4x1|4x2 [-Dcategory=FRAME|POPUP] [-Dkind=WEATHER|FIVE_DAYS|CALSATRO|MIXED] it
 * places that home-screen widget for the first saved location instead, the way a home screen does:
 * binds an id, runs its configure activity (category, view type, location, Done), runs its update
 * job and writes the widget as target/start-widget.png.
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
            CalsatroFactoryKt.createAreaService(context).updateIfInvalidBlocking(true);
            HolidayConfig.getInstance(context).reload();
            AppSettings.getInstance(context).edit().putBoolean("weathernow.init.completed-v2", true).commit();
        }
        String locations = System.getProperty("locations", "");
        for (String code : locations.split(",")) {
            if (!code.isEmpty()) {
                CalsatroFactoryKt.createLocationService(context).addSelectedLocation(new PointCode(code));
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
        CalsatroFactoryKt.createAreaService(context).updateIfInvalidBlocking(true);
        if (CalsatroFactoryKt.createLocationService(context).getSelectedLocations().isEmpty()) {
            CalsatroFactoryKt.createLocationService(context).addSelectedLocation(new PointCode("44132"));
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        Class<? extends AppWidgetProvider> provider = Class.forName(
                "jp.co.valvolix.weathernow.appwidget.AppWidgetProvider" + size).asSubclass(AppWidgetProvider.class);
        int id = shadowOf(manager).createWidget(provider, R.layout.appwidget_loading_dark);
        // what the system reads from the manifest: the label (ConfigTopActivity tells the size by
        // it) and the configure activity the appwidget-provider XML names
        ComponentName component = new ComponentName(context, provider);
        ActivityInfo receiver = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser xml = receiver.loadXmlMetaData(context.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.next() != XmlResourceParser.START_TAG) continue;
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = component;
        info.label = receiver.loadLabel(context.getPackageManager()).toString();
        info.configure = new ComponentName(context, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        shadowOf(manager).addBoundWidget(id, info);

        // the home screen starts the configure activity; the user picks the category, the view
        // type and the first saved location, then Done
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity top = Robolectric.buildActivity(Class.forName(info.configure.getClassName()).asSubclass(Activity.class), configure).setup().get();
        int label = "POPUP".equals(System.getProperty("category")) ? R.string.text_appwidget_category_popup : R.string.text_appwidget_category_frame;
        ViewGroup choices = ((ConfigTopActivity) top).contentLayout;
        for (int i = 0; choices != null && i < choices.getChildCount(); i++) {
            TextView text = choices.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(context.getString(label))) {
                choices.getChildAt(i).findViewById(R.id.button).performClick();
            }
        }
        Intent started = shadowOf(top).getNextStartedActivityForResult().intent;
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class, new Intent(started)).setup().get();
        AppWidgetConfigs config = (AppWidgetConfigs) activity.getSupportFragmentManager().getFragments().get(0);
        for (int i = 0; i < 600 && !config.preferences.containsKey("appwidget.config.intent_1"); i++) settle();
        settle();
        if (System.getProperty("kind") != null && config.preferences.get("appwidget.config.viewtype").isAttached()) {
            ViewTypePreference viewType = (ViewTypePreference) config.preferences.get("appwidget.config.viewtype").getPreference();
            viewType.performClick(config.getPreferenceScreen());
            int value = WidgetKind.valueOf(System.getProperty("kind")).value;
            int position = 0;
            while (viewType.entryValues[position] != value) position++;
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getListView().performItemClick(null, position, position);
            dialog.dismiss();
        }
        config.preferences.get("appwidget.config.location").getPreference().performClick(config.getPreferenceScreen());
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("locationId",
                CalsatroFactoryKt.createLocationService(context).getSelectedLocations().get(0).getId()));
        shadowOf(activity).clickMenuItem(R.id.menuitem_done);
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) settle();
        shadowOf(top).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getAllPendingJobs().stream()
                .filter(j -> j.getService().getClassName().equals(AppWidgetJobService.class.getName()) && !j.isPeriodic()).findFirst().get();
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

    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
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
