package se.ralmezo.WeekWidget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeekHelper {
	
    /**
     * Returns two parallel lists: index 0 holds display labels and index 1 holds package names, in
     * the same order. A dialog item index therefore picks the matching package. One entry is added
     * per launcher activity, so an app with two launcher activities appears twice.
     */
    public static List<List<String>> getApps(Context context) { // get all installed apps
    	Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();

      	List<ResolveInfo> launcherActivities = pm.queryIntentActivities(i, 0); //use resolveinfo to get application info for packagelist
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
      	packages.clear(); //clear default contents
        for (ResolveInfo info : launcherActivities) {
            packages.add(info.activityInfo.applicationInfo); // only add apps that have intents in
        }
        // Sorting happens before the split, so both lists share one order.
        Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));//alphabet up by display name
        List<List<String>> pairlist = new ArrayList<List<String>>();
        List<String> installedApps = new ArrayList<String>();
        List<String> installedPackages = new ArrayList<String>();
        for (ApplicationInfo packageInfo : packages) {
            installedApps.add(packageInfo.loadLabel(pm).toString()); // loadlabel to get displayname instead package name
            installedPackages.add(packageInfo.packageName);         // add packagename
        }
        pairlist.add(installedApps); //add displayname at i = 0
        pairlist.add(installedPackages); //packagename at i = 1
        return pairlist;
    }
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isKeyGuard(AppWidgetManager appWidgetManager, int mAppWidgetId) {
    	
    	// Host categories exist only from API 16, so older hosts always count as home screen. A
    	// missing category reads as -1 and also yields false.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	    	//get the host category of the widget
	    	Bundle options = appWidgetManager.getAppWidgetOptions(mAppWidgetId);
	    	int category = options.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
	    	return (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
    	} else {
    		return false;
    	}
    }
}
