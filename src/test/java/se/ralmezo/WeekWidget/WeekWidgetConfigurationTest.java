/*
 * Robolectric tests drive the widget configuration screen the way a home-screen host would.
 * WidgetHost's place() creates a widget id, configure() starts the screen for it, and each test
 * ticks rows, clicks buttons or picks dialog items. It then checks what was saved under
 * "<setting>_" + id in prefs(), the result handed back, or the widget's view. The
 * empty-preferences check relies on Robolectric giving every test a fresh application.
 */
package se.ralmezo.WeekWidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.ralmezo.WeekWidget.WidgetHost.*;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WeekWidgetConfigurationTest {
    /**
     * Casting to ColorDrawable assumes the screen paints the swatch with a plain colour. Any other
     * background fails the test with a ClassCastException.
     */
    private static int swatch(Activity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.colorshower).getBackground()).getColor();
    }

    @Test
    public void screenShowsLabelledRowsAndWhiteSwatch() {
        // The controller is kept, not only its activity, so the screen can be recreated further
        // down.
        ActivityController<WeekWidgetConfiguration> controller = configure(place());
        Activity screen = controller.get();
        assertEquals("Show background", text(screen.findViewById(R.id.backgroundrow), R.id.label));
        assertEquals("Show week text", text(screen.findViewById(R.id.weektextrow), R.id.label));
        assertEquals("Launch app on tap", text(screen.findViewById(R.id.callaunchrow), R.id.label));
        assertEquals(Color.WHITE, swatch(screen));
        assertFalse(screen.isFinishing());
        // the rows share one check box id, so a recreated screen must not copy one row's tick to the others
        check(screen, R.id.callaunchrow).setChecked(true);
        // recreate() destroys the screen and rebuilds it from its saved instance state, as a
        // rotation would.
        assertFalse(check(controller.recreate().get(), R.id.backgroundrow).isChecked());
    }

    @Test
    public void startedWithoutWidgetIdFinishesCanceled() {
        // The intent has no EXTRA_APPWIDGET_ID, so there is no widget to configure, and setup
        // alone must close the screen with RESULT_CANCELED.
        Activity screen = Robolectric.buildActivity(WeekWidgetConfiguration.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void colourPickRecoloursSwatchAndOkSavesIt() {
        int id = place();
        Activity screen = configure(id).get();
        screen.findViewById(R.id.choosetextbtn).performClick();
        // The names come out in alphabetical order, so index 4 is "Strong Red", which the swatch
        // then shows as #FF3333.
        assertArrayEquals(new CharSequence[] {"Ginger Green", "Icy Blue", "Shiny White", "Solid Black",
                "Strong Red"}, latestDialog().getItems());
        latestDialog().clickOnItem(4);
        assertEquals(Color.parseColor("#FF3333"), swatch(screen));
        screen.findViewById(R.id.okButton).performClick();
        // A picked colour is stored as its hex string, while an untouched one keeps the name
        // "White" (see the next test).
        assertEquals("#FF3333", prefs().getString("tcolor_" + id, null));
    }

    @Test
    public void launchRowAndAppButtonListLauncherAppsByLabel() {
        // Zeta is installed before Alpha, so getting Alpha first proves the list is sorted by
        // label, not by install order.
        addLauncherApp("org.example.zeta", "Zeta");
        addLauncherApp("org.example.alpha", "Alpha");
        int id = place();
        Activity screen = configure(id).get();
        // Ticking the launch row opens the app picker by itself; item 1, Zeta, maps back to its
        // package org.example.zeta.
        check(screen, R.id.callaunchrow).setChecked(true);
        assertArrayEquals(new CharSequence[] {"Alpha", "Zeta"}, latestDialog().getItems());
        latestDialog().clickOnItem(1);
        screen.findViewById(R.id.okButton).performClick();
        assertEquals("org.example.zeta", prefs().getString("appToLaunch_" + id, null));

        // A second widget gets its own id and keys, and shows that the app button opens the same
        // sorted list.
        id = place();
        screen = configure(id).get();
        screen.findViewById(R.id.chooseappbtn).performClick();
        assertArrayEquals(new CharSequence[] {"Alpha", "Zeta"}, latestDialog().getItems());
        latestDialog().clickOnItem(0);
        screen.findViewById(R.id.okButton).performClick();
        assertEquals("org.example.alpha", prefs().getString("appToLaunch_" + id, null));
    }

    @Test
    public void okSavesFiveSettingsUpdatesWidgetAndReturnsId() {
        int id = place();
        Activity screen = configure(id).get();
        check(screen, R.id.backgroundrow).setChecked(true);
        screen.findViewById(R.id.okButton).performClick();

        // a ticked box is stored as false, an unticked one as true
        assertEquals(false, prefs().getBoolean("bg_" + id, true));
        // Untouched settings get defaults: the week text box is unticked, so it is stored true,
        // and actLaunch_ is true as well.
        assertEquals(true, prefs().getBoolean("text_" + id, false));
        assertEquals(true, prefs().getBoolean("actLaunch_" + id, false));
        assertEquals("White", prefs().getString("tcolor_" + id, null));
        // With no app picked, the launch target defaults to the calendar package.
        assertEquals("com.android.calendar", prefs().getString("appToLaunch_" + id, null));
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The -1 default only shows up if the result intent lacks the widget id.
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(screen.isFinishing());
        // the update gives the placed widget the ticked background
        assertNotNull(widgets().getViewFor(id).findViewById(R.id.clickLayout).getBackground());
    }

    @Test
    public void cancelReturnsCanceledAndSavesNothing() {
        Activity screen = configure(place()).get();
        check(screen, R.id.backgroundrow).setChecked(true);
        screen.findViewById(R.id.cancelButton).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Cancel after a tick must leave nothing behind, not even the defaults that OK would
        // write.
        assertTrue(prefs().getAll().isEmpty());
    }
}
