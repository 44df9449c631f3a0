/*
 * Sets up one placed week-number widget: three check boxes, a text colour and an app to launch.
 * Each choice is written to a shared preferences file under a key made of a prefix plus the widget
 * id, and the static load and delete helpers give the widget provider access to those same keys.
 * The picker dialogs fill SelectedColor and SelectedApp before OK is pressed. OK saves everything,
 * redraws the widget through the provider and returns the widget id so the host keeps the widget.
 * On a keyguard host the screen returns OK straight away instead.
 */
package se.ralmezo.WeekWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The configuration screen for the {@link WeekWidgetProvider AppWidgetProvider} widget.
 */
public class WeekWidgetConfiguration extends Activity {
    /**
     * Key prefixes; the widget id is appended to each, so prefix "bg_" and widget 42 give the key
     * "bg_42", keeping the settings of several widgets apart in one file.
     */
    public static final String PREF_BG_KEY = "bg_";
    public static final String PREF_TEXT_KEY = "text_";
    public static final String PREF_ACTLAUNCH_KEY = "actLaunch_";
    public static final String PREF_TCOLOR_KEY = "tcolor_";
    public static final String PREF_APPTOLAUNCH_KEY = "appToLaunch_";

    static final String TAG = "ExampleAppWidgetConfigure";

    /**
     * Every save, load and delete helper opens this same file, so the provider and this screen see
     * the same values.
     */
    private static final String PREFS_NAME
    	= "se.ralmezo.WeekWidget.WeekWidgetProvider";
    
	ListView mAppWidgetPrefix;
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Holds the colour code picked in the colour dialog; it is saved as-is on OK, so a user who
     * never opens the dialog saves this initial text.
     */
    String SelectedColor = "White";
    /**
     * Package name used for launching when no app is picked; the provider falls back to a fixed
     * calendar activity if no launch intent exists for it.
     */
    String SelectedApp = "com.android.calendar";

    /**
     * Shared by the OK and Cancel buttons; only OK saves, and both paths end in finish().
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = WeekWidgetConfiguration.this;

            switch (v.getId()) {
            // Each row reuses one layout, so the check box is found inside its row by the shared
            // id R.id.check rather than globally.
            case R.id.okButton: { 
            	RelativeLayout rl1 = (RelativeLayout)findViewById(R.id.backgroundrow);
                CheckBox cb1 = (CheckBox)rl1.findViewById(R.id.check);
                boolean usebg = (cb1.isChecked());
            	saveTitlePref(context, mAppWidgetId, usebg, PREF_BG_KEY);
            	RelativeLayout rl2 = (RelativeLayout)findViewById(R.id.weektextrow);
                CheckBox cb2 = (CheckBox)rl2.findViewById(R.id.check);
                boolean usetext = (cb2.isChecked());
            	saveTitlePref(context, mAppWidgetId, usetext, PREF_TEXT_KEY);
            	RelativeLayout rl3 = (RelativeLayout)findViewById(R.id.callaunchrow);
                CheckBox cb3 = (CheckBox)rl3.findViewById(R.id.check);
                boolean makelaunch = (cb3.isChecked());
            	saveTitlePref(context, mAppWidgetId, makelaunch, PREF_ACTLAUNCH_KEY);
            	saveStringTitlePref(context, mAppWidgetId, SelectedColor, PREF_TCOLOR_KEY);
            	saveStringTitlePref(context, mAppWidgetId, SelectedApp, PREF_APPTOLAUNCH_KEY);
                // It is the responsibility of the configuration activity to update the app widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // The widget is redrawn before the result is returned, because on this path the
                // host does not trigger an update itself.
                WeekWidgetProvider.updateAppWidget(context, appWidgetManager, mAppWidgetId);
                // Make sure we pass back the original appWidgetId
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_OK, resultValue);
            } break;
            // Cancel lands here, leaving the RESULT_CANCELED set in onCreate, so the host discards
            // the new widget.
            default:
            	break;
            }
            finish();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if they press the back button.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the id stays INVALID_APPWIDGET_ID and the check below ends the activity.
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
        
	    // If above Jelly Bean check if the keyguard-feature have been selected
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
	    // Keyguard widgets get no configuration: RESULT_OK with the id is returned at once, and no
	    // preferences are written, so the provider builds the keyguard layout instead.
	    if (WeekHelper.isKeyGuard(appWidgetManager,mAppWidgetId)) {
      	  Intent resultValue = new Intent();
      	  resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
      	  setResult(RESULT_OK, resultValue);
      	  finish();
        }
        
        setContentView(R.layout.configuration);

    	RelativeLayout rl1 = (RelativeLayout)findViewById(R.id.backgroundrow);
        TextView tv1 = (TextView)rl1.findViewById(R.id.label);
        tv1.setText(R.string.showbackgroundlabel);
    	RelativeLayout rl2 = (RelativeLayout)findViewById(R.id.weektextrow);
        TextView tv2 = (TextView)rl2.findViewById(R.id.label);
        tv2.setText(R.string.showweektextlabel);
    	RelativeLayout rl3 = (RelativeLayout)findViewById(R.id.callaunchrow);
        TextView tv3 = (TextView)rl3.findViewById(R.id.label);
        tv3.setText(R.string.showcallaunchlabel); 
        // The launch option starts unchecked, so the app picker only appears when the user
        // actively ticks it.
        CheckBox check = (CheckBox)rl3.findViewById(R.id.check);
        check.setChecked(false);
    	RelativeLayout rl4 = (RelativeLayout)findViewById(R.id.selectcolorrow);
        TextView imgView = (TextView) rl4.findViewById(R.id.colorshower);
        imgView.setBackgroundColor(Color.parseColor("#FFFFFF")); // default selection for color white
        
        findViewById(R.id.okButton).setOnClickListener(mOnClickListener);
        findViewById(R.id.cancelButton).setOnClickListener(mOnClickListener);
        // Ticking the launch box opens the same app picker as the choose-app button; unticking
        // does nothing, and a previously picked SelectedApp stays set.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	Context context = WeekWidgetConfiguration.this;
                if (isChecked) { // let the user pick the app to launch
                    List<List<String>> pairList = WeekHelper.getApps(context);
                    final List<String> installedApps = pairList.get(0);
                    final List<String> installedPackages = pairList.get(1);
                    CharSequence[] installedAppsCS = installedApps.toArray(new CharSequence[installedApps.size()]);
                    AlertDialog.Builder appbuilder = new AlertDialog.Builder(WeekWidgetConfiguration.this);
                    appbuilder.setTitle(R.string.pickanapp);
                    // getApps returns two lists built in the same loop, so position item in the
                    // labels matches position item in installedPackages; the package name, not the
                    // label, is what gets saved.
                    appbuilder.setSingleChoiceItems(installedAppsCS, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                        	SelectedApp = installedPackages.get(item);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog appalert = appbuilder.create();
                    appalert.show();
                }
            }
        });
    }

    // Write the prefix to the SharedPreferences object for this widget
    static void saveTitlePref(Context context, int appWidgetId, Boolean boolValue, String prefixKey) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // The flag is stored inverted and loadTitlePref inverts it back: saving true stores false,
        // and loading then returns true.
        prefs.putBoolean(prefixKey + appWidgetId, !(boolValue));
        prefs.commit();
    }
    
    // Write the string to the SharedPreferences object for this widget
    static void saveStringTitlePref(Context context, int appWidgetId, String text, String prefixKey) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(prefixKey + appWidgetId, text);
        prefs.commit();
    }

    // Read the prefix from the SharedPreferences object for this widget.
    // If there is no preference saved, use the default
    static Boolean loadTitlePref(Context context, int appWidgetId, String prefixKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key yields the default true, which is inverted to false, so a widget with no
        // saved settings reads every check box option as off.
        return !prefs.getBoolean(prefixKey + appWidgetId, true);
    }

    // Read the string from the SharedPreferences object for this widget.
    // If there is no preference saved, use the default
    static String loadStringTitlePref(Context context, int appWidgetId, String prefixKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Missing colour or app keys both return "#ffffff"; for the app key, this is not a
        // package, so the provider's launch intent lookup falls back to the calendar activity.
        return prefs.getString(prefixKey + appWidgetId, "#ffffff");
    }

    /**
     * Removes all five keys of one widget in a single commit; any exception from the edit is
     * swallowed, so deletion never interrupts the provider's onDeleted loop.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
		prefs.edit().remove(PREF_BG_KEY + appWidgetId).remove(PREF_TEXT_KEY + appWidgetId)
			.remove(PREF_ACTLAUNCH_KEY + appWidgetId).remove(PREF_TCOLOR_KEY + appWidgetId)
			.remove(PREF_APPTOLAUNCH_KEY + appWidgetId).commit();
	}catch(Exception e) {}
	}

    static void loadAllTitlePrefs(Context context, ArrayList<Integer> appWidgetIds,
            ArrayList<String> texts) {
    }
    
    /**
     * Dispatches by the clicked view's id; ids other than the two picker buttons are ignored.
     */
    public void configListEventClick(View v){
    	switch(v.getId()){
    	case R.id.chooseappbtn:{ // all installed apps
            List<List<String>> pairList = WeekHelper.getApps(this);
            final List<String> installedApps = pairList.get(0);
            final List<String> installedPackages = pairList.get(1);
            CharSequence[] installedAppsCS = installedApps.toArray(new CharSequence[installedApps.size()]);
            AlertDialog.Builder appbuilder = new AlertDialog.Builder(this);
            appbuilder.setTitle(R.string.pickanapp);
            appbuilder.setSingleChoiceItems(installedAppsCS, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                	// Picking only updates SelectedApp in memory; nothing is stored until OK is
                	// pressed.
                	SelectedApp = installedPackages.get(item);
                    dialog.dismiss();
                }
            });
            AlertDialog appalert = appbuilder.create();
            appalert.show();
    	}break;
    	case R.id.choosetextbtn:{
    	      // Labels are sorted alphabetically, so the dialog order differs from this list, and
    	      // the handler maps by label text, not position.
    	      List<String> colors = Arrays.asList("Solid Black", "Shiny White", "Strong Red", "Ginger Green", "Icy Blue");
    	      Collections.sort(colors);
    	      final CharSequence[] cs = colors.toArray(new CharSequence[colors.size()]);
    	      AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	      builder.setTitle("Pick a color");
    	      builder.setSingleChoiceItems(cs, -1, new DialogInterface.OnClickListener() {
    	          public void onClick(DialogInterface dialog, int item) {
    	              // Each label maps to a hex colour code; any other label falls back to white.
    	              if ((String)cs[item] == "Solid Black"){ SelectedColor = "#000000";
    	              } else if ((String)cs[item] == "Shiny White"){ SelectedColor = "#ffffff";
    	              } else if ((String)cs[item] == "Strong Red"){ SelectedColor = "#FF3333";
    	              } else if ((String)cs[item] == "Ginger Green"){ SelectedColor = "#99C224";
    	              } else if ((String)cs[item] == "Icy Blue"){ SelectedColor = "#33B5E5";
    	              } else {SelectedColor = "#ffffff";}
    	        	  // The colour swatch in the colour row is repainted at once, so the user sees
    	        	  // the choice before saving.
    	        	  RelativeLayout rl4 = (RelativeLayout)findViewById(R.id.selectcolorrow);
    	              TextView imgView = (TextView) rl4.findViewById(R.id.colorshower);
    	              imgView.setBackgroundColor(Color.parseColor(SelectedColor));
    	              dialog.dismiss();
    	          }
    	      });
    	      AlertDialog alert = builder.create();
    	      alert.show();
    	}break;
    	default:break;
    	}
    	

    	}
}
