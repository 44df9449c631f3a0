/*
 * Robolectric tests of the widget provider, run through the same host steps as a home screen.
 * configured() builds a widget via the configuration screen, update() sends the update broadcast
 * for that one id and returns the rendered view, and tap() clicks the widget and reports which
 * activity started. Together they cover ISO week numbering in getWeekId, the layout and colour
 * chosen from the settings, the tap target and its calendar fallback, keyguard widgets, and
 * per-widget cleanup on deletion.
 */
package se.ralmezo.WeekWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ralmezo.WeekWidget.WidgetHost.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeekWidgetProviderTest {
    /** Places a widget and sets it up through the configuration screen in red, picking the first app. */
    private static int configured(boolean background, boolean weekText, boolean launch) {
        int id = place();
        Activity screen = configure(id).get();
        check(screen, R.id.backgroundrow).setChecked(background);
        check(screen, R.id.weektextrow).setChecked(weekText);
        screen.findViewById(R.id.choosetextbtn).performClick();
        latestDialog().clickOnItem(4); // Strong Red
        if (launch) {
            check(screen, R.id.callaunchrow).setChecked(true);
            latestDialog().clickOnItem(0);
        }
        screen.findViewById(R.id.okButton).performClick();
        return id;
    }

    /**
     * Idling the main looper lets the click's pending start go through; the result is null when
     * nothing was started.
     */
    private static Intent tap(int appWidgetId) {
        widgets().getViewFor(appWidgetId).findViewById(R.id.clickLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void weekIdIsTheIsoWeekNumber() {
        // 2011-08-31 is a Wednesday in ISO week 35. 2011-01-01 is a Saturday, so it belongs to
        // week 52 of the week-based year 2010, not to week 1.
        assertEquals("35", WeekWidgetProvider.getWeekId("2011-08-31"));
        assertEquals("52", WeekWidgetProvider.getWeekId("2011-01-01"));
        // An empty string stands for today's date.
        assertEquals(String.valueOf(LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)),
                WeekWidgetProvider.getWeekId(""));
    }

    @Test
    public void updateShowsTodaysWeekInTheLayoutOfItsSettings() {
        String today = WeekWidgetProvider.getWeekId("");
        for (boolean background : new boolean[] {true, false}) {
            for (boolean weekText : new boolean[] {true, false}) {
                // Each of the four combinations gets a fresh widget, so no settings carry over.
                int id = configured(background, weekText, false);
                // blank the number so that only the broadcast can bring it back
                ((TextView) widgets().getViewFor(id).findViewById(R.id.widgetbuttonweek)).setText("");
                View widget = update(id);
                TextView week = widget.findViewById(R.id.widgetbuttonweek);
                assertEquals(today, week.getText().toString());
                assertEquals(Color.parseColor("#FF3333"), week.getCurrentTextColor());
                // text() gives null only when the view is missing, so without week text the
                // caption view is absent from the layout, not blank.
                assertEquals(weekText ? "Week" : null, text(widget, R.id.widgetbuttontext));
                assertEquals(background, widget.findViewById(R.id.clickLayout).getBackground() != null);
            }
        }
    }

    @Test
    public void tapStartsTheChosenApp() {
        ComponentName app = addLauncherApp("org.example.alpha", "Alpha");
        Intent started = tap(configured(false, true, true));
        // Alpha is the only launcher app, so configured()'s first pick is Alpha.
        assertEquals(app, started.getComponent());
    }

    @Test
    public void tapFallsBackToCalendarAndStartsNothingWithLaunchingOff() {
        ComponentName app = addLauncherApp("org.example.alpha", "Alpha");
        int id = configured(true, false, true);
        // Removing Alpha's launcher filter means it no longer resolves; the update that follows
        // rebuilds the tap target, which falls back to the calendar's LaunchActivity.
        shadowOf(app().getPackageManager()).clearIntentFilterForActivity(app);
        update(id);
        assertEquals(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"),
                tap(id).getComponent());

        // With launching off, a tap starts nothing, so tap() returns null.
        assertNull(tap(configured(true, true, false)));
    }

    @Test
    public void keyguardWidgetIsConfiguredAtOnceAndShowsTheWeek() {
        int id = place();
        Bundle options = new Bundle();
        // Marking the widget as a lock-screen widget through its host options, before configuring,
        // is what takes the keyguard path.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY,
                AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
        AppWidgetManager.getInstance(app()).updateAppWidgetOptions(id, options);

        Activity screen = configure(id).get();
        // The screen accepts at once with RESULT_OK and the id, with no input from the user.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        View widget = update(id);
        // The keyguard layout has no clickLayout view, so there is nothing to tap, yet the week
        // number is still shown.
        assertNull(widget.findViewById(R.id.clickLayout));
        assertEquals(WeekWidgetProvider.getWeekId(""), text(widget, R.id.widgetbuttonweek));
    }

    @Test
    public void deletingAWidgetForgetsOnlyItsSettings() {
        int gone = configured(true, true, false);
        int kept = configured(false, true, false);
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app(), WeekWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : prefs().getAll().keySet()) {
            // Matching "_" + id keeps ids apart: with kept = 2, a key like "bg_12" would not end
            // in "_2".
            assertTrue(key, key.endsWith("_" + kept));
        }
        // Five keys are exactly the settings that OK saved for the kept widget.
        assertEquals(5, prefs().getAll().size());
    }
}
