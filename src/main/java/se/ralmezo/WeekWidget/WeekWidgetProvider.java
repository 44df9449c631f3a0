/*
 * Draws the week-number widget and clears its per-widget settings when widgets are removed. Both
 * onUpdate and the configuration screen call updateAppWidget. It picks the keyguard layout or
 * builds a home screen layout from the saved settings, then writes the current week number from
 * getWeekId. homescreenDutys chooses one of four layouts from two flags, applies the saved text
 * colour and, when enabled, attaches a launch intent.
 */
package se.ralmezo.WeekWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The widget provider for the week number widget.
 */
public class WeekWidgetProvider extends AppWidgetProvider {
	/**
	 * Action set on the launch intent; onReceive only logs when it arrives.
	 */
	public static String WIDGET_CLICK = "ActionReceiverClick";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Update each of the widgets
        final int N = appWidgetIds.length;
        // Every id is redrawn independently through the same static method the configuration
        // screen uses.
        for (int i = 0; i < N; ++i) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
    
    @Override 
    public void onReceive(Context context, Intent intent) { 
        // The action is compared before the superclass call, which still dispatches update and
        // delete events as usual.
        if (intent.getAction().equals(WIDGET_CLICK)){
            Log.i("onReceive", WIDGET_CLICK);
            }
        super.onReceive(context, intent); 
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;

        // Removes the five saved keys for each removed widget.
        for (int i=0; i<N; i++) {
            WeekWidgetConfiguration.deleteTitlePref(context, appWidgetIds[i]);
        }
    }
    
    public static String getWeekId(String stringdate) {
	        Calendar c = Calendar.getInstance();
	        // Monday as first day with at least four days in week one gives ISO-style numbering:
	        // "2011-08-31" parses to year 2011, month 7 (zero-based August), day 31, and yields
	        // week 35.
	        c.setFirstDayOfWeek(Calendar.MONDAY);
	        c.setMinimalDaysInFirstWeek(4); // USA = 1 UK = 4
	        // An empty string leaves the calendar at the current date.
	        if (!stringdate.equalsIgnoreCase("")){
		        String[] token = stringdate.split("-", 3); // example date format: 2011-08-31
		        int year = Integer.parseInt(token[0]);
		        int month = Integer.parseInt(token[1]) - 1;
		        int day = Integer.parseInt(token[2]);
		        c.set(year,month,day);
	        } 
	        int weekInt = c.get(Calendar.WEEK_OF_YEAR);
	        return "" + weekInt;
	    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
            int mAppWidgetId) {
    	boolean isKeyguard = WeekHelper.isKeyGuard(appWidgetManager, mAppWidgetId); 
		// Keyguard widgets ignore all saved preferences and use a fixed layout.
		RemoteViews views = isKeyguard ? 
		new RemoteViews(context.getPackageName(), R.layout.keyguard) :
        homescreenDutys(context, mAppWidgetId);
        
        DateFormat fulldf =
                new SimpleDateFormat("yyyy-MM-dd");
        // Today is formatted as yyyy-MM-dd only to match the input format that getWeekId splits
        // and parses.
        views.setTextViewText(R.id.widgetbuttonweek,
        		getWeekId(fulldf.format(new Date())));
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
    }
    
    private static RemoteViews homescreenDutys(Context context, int mAppWidgetId) {
    	RemoteViews views;
        // Get the layout for the App Widget and set the prefix 
        boolean usebg = WeekWidgetConfiguration.loadTitlePref(context, mAppWidgetId, WeekWidgetConfiguration.PREF_BG_KEY);
        boolean usetext = WeekWidgetConfiguration.loadTitlePref(context, mAppWidgetId, WeekWidgetConfiguration.PREF_TEXT_KEY);
        boolean actLaunch = WeekWidgetConfiguration.loadTitlePref(context, mAppWidgetId, WeekWidgetConfiguration.PREF_ACTLAUNCH_KEY);
	    String colorcode = WeekWidgetConfiguration.loadStringTitlePref(context, mAppWidgetId, WeekWidgetConfiguration.PREF_TCOLOR_KEY);
	    String activitytolaunch = WeekWidgetConfiguration.loadStringTitlePref(context, mAppWidgetId, WeekWidgetConfiguration.PREF_APPTOLAUNCH_KEY);
        // The two flags pick the layout: background and text give widget_tb, background only gives
        // widget_b, text only gives widget_t, and neither gives widget_clean.
        if(usebg&&usetext) {
        	views = new RemoteViews(context.getPackageName(), R.layout.widget_tb);
        	// An unparsable colour code throws, which is swallowed here, so the layout keeps its
        	// own text colour.
        	try {
    	    views.setTextColor(R.id.widgetbuttontext, Color.parseColor(colorcode));
    	    views.setTextColor(R.id.widgetbuttonweek, Color.parseColor(colorcode));
        	}catch(Exception e){
        	}
    	} else if (usebg&&!usetext){
            views = new RemoteViews(context.getPackageName(), R.layout.widget_b);
            try {
    	        views.setTextColor(R.id.widgetbuttonweek, Color.parseColor(colorcode));
            }catch(Exception e){
            }
    	} else if (!usebg&&usetext){
            views = new RemoteViews(context.getPackageName(), R.layout.widget_t);
            try {
    	        views.setTextColor(R.id.widgetbuttontext, Color.parseColor(colorcode));
    	        views.setTextColor(R.id.widgetbuttonweek, Color.parseColor(colorcode));
            }catch(Exception e){
            }
    	} else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_clean);
            try {
    	        views.setTextColor(R.id.widgetbuttonweek, Color.parseColor(colorcode));
            }catch(Exception e){
            }
    	}
    	// Without the launch flag no click intent is attached, so tapping the widget does nothing.
    	if (actLaunch) {

    	// get intent for package name to launch on touch
    	PackageManager pm = context.getPackageManager();
        Intent calendarIntent = pm.getLaunchIntentForPackage(activitytolaunch);
        // getLaunchIntentForPackage returns null when the saved package has no launcher entry or
        // is not installed.
        if (calendarIntent == null) {                              // if null, provide a dummy intent to get around null pointer exception.
            calendarIntent = new Intent();
            calendarIntent.setClassName("com.android.calendar","com.android.calendar.LaunchActivity");
        }
        // The action is overwritten on every intent, including the package's own launch intent.
        calendarIntent.setAction(WIDGET_CLICK);
        calendarIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|
								Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and updated rather than duplicated.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(context, 0,
        		calendarIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.clickLayout, pendingIntent1);
        views.setOnClickPendingIntent(R.id.widgetbuttontext, pendingIntent1); 
        
        // The week number is only made clickable in the layouts that show the text label.
        if (usetext) {
        views.setOnClickPendingIntent(R.id.widgetbuttonweek, pendingIntent1); 
        } 
    }
       return views;
    }
    
}
