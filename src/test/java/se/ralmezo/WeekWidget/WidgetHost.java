package se.ralmezo.WeekWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The start: Robolectric stands in for the phone and this class plays its launcher. Run it with
 * {@code mvn -q test -Dtest=WidgetHost}; the tests use its steps as their host.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHost {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** The preferences file in which the configuration screen keeps every widget's settings. */
    static SharedPreferences prefs() {
        return app().getSharedPreferences("se.ralmezo.WeekWidget.WeekWidgetProvider", Context.MODE_PRIVATE);
    }

    static ShadowAlertDialog latestDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Places one widget of this app on the home screen and returns its id. */
    static int place() {
        return widgets().createWidget(WeekWidgetProvider.class, R.layout.widget_clean);
    }

    /** Starts the configuration screen for a placed widget, as the host does. */
    static ActivityController<WeekWidgetConfiguration> configure(int appWidgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return Robolectric.buildActivity(WeekWidgetConfiguration.class, intent).setup();
    }

    /** Sends the provider the host's update broadcast and returns what the widget then shows. */
    static View update(int appWidgetId) {
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setClass(app(), WeekWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId}));
        shadowOf(Looper.getMainLooper()).idle();
        return widgets().getViewFor(appWidgetId);
    }

    /** Installs an app with a launcher activity under the given label. */
    static ComponentName addLauncherApp(String packageName, String label) {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        pm.getInternalMutablePackageInfo(packageName).applicationInfo.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, launcher);
        return activity;
    }

    static CheckBox check(Activity screen, int row) {
        return screen.findViewById(row).findViewById(R.id.check);
    }

    static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    @Test
    public void placeAndConfigureOneWidget() {
        int appWidgetId = place();
        Activity screen = configure(appWidgetId).get();
        System.out.println("Configuration screen for widget " + appWidgetId + ":");
        for (int row : new int[] {R.id.backgroundrow, R.id.weektextrow, R.id.callaunchrow}) {
            System.out.println("  [" + (check(screen, row).isChecked() ? "x" : " ") + "] "
                    + text(screen.findViewById(row), R.id.label));
        }
        for (int button : new int[] {R.id.choosetextbtn, R.id.chooseappbtn, R.id.okButton, R.id.cancelButton}) {
            System.out.println("  (" + text(screen.getWindow().getDecorView(), button) + ")");
        }
        screen.findViewById(R.id.okButton).performClick();
        int result = shadowOf(screen).getResultCode();
        System.out.println("Pressed OK: result " + (result == Activity.RESULT_OK ? "RESULT_OK" : result));
        View widget = widgets().getViewFor(appWidgetId);
        String caption = text(widget, R.id.widgetbuttontext);
        System.out.println("Widget shows " + (caption == null ? "no caption" : "caption " + caption)
                + ", week number " + text(widget, R.id.widgetbuttonweek));
    }
}
