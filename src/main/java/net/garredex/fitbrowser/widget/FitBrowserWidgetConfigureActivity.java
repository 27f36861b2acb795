/*
 * Lets the user pick which goal a newly placed widget shows, and holds the static preference
 * helpers that FitBrowserWidget uses for each widget's goal id. onCreate first sets a cancelled
 * result, then builds the toolbar with close and save actions, lists goal descriptions for a
 * picker, and finishes when no valid widget id arrived in the intent extras. Goal ids live in the
 * SharedPreferences file named after FitBrowserWidget's class, under appwidget_<widgetId>.
 */
package net.garredex.fitbrowser.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import net.garredex.fitbrowser.AppLaunchTracker;
import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.FitBrowserApplication;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.goals.Goals;

/**
 * The configuration screen for the {@link FitBrowserWidget FitBrowserWidget} AppWidget.
 */
public class FitBrowserWidgetConfigureActivity extends AppCompatActivity {

    /**
     * Package-visible state for this activity. goalId starts at 0, which the widget renders as the
     * placeholder, and goalIndex starts at -1.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    AppSettings settings;
    long goalId = 0;
    int goalIndex = -1;
    Goals goal;
    Toolbar.OnMenuItemClickListener menuListener = new ConfigureMenuClickListener(this);

    static long getWidgetGoalId(Context context, int appWidgetId) {

        SharedPreferences prefs = context.getSharedPreferences(FitBrowserWidget.class.getName(), 0);
        // Returns -1 when no id was saved or it was cleared, which FitBrowserWidget renders as
        // nothing, unlike 0.
        return prefs.getLong("appwidget_"+appWidgetId, -1);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Set before anything else so that backing out or finishing early reports cancellation to
        // the widget host.
        setResult(Activity.RESULT_CANCELED);
        setContentView(R.layout.fit_browser_widget_configure);


        Toolbar toolbar = findViewById(R.id.toolbar3);


        settings = new AppSettings(this);
        AppLaunchTracker tracker = new AppLaunchTracker(settings);
        tracker.recordLaunch(this);

        Drawable d = getDrawable(R.drawable.ic_close_black_24dp);
        if (d != null)
            d.setTint(getResources().getColor(R.color.primaryTextColor));
        toolbar.setNavigationIcon(d);

        toolbar.setNavigationOnClickListener(new CancelClickListener(this));

        toolbar.inflateMenu(R.menu.widget_save_menu);
        toolbar.setOnMenuItemClickListener(menuListener);

        // Descriptions use the format from setting "1", matching the label the widget shows.
        int format = settings.getIntSettingFromPrefs("1");
        ArrayList<Goals> goals = GoalsViewModel.readGoals(FitBrowserWidgetConfigureActivity.this);
        String[] goalNames = new String[goals.size()];
        for (int c = 0; c < goalNames.length; c++){
            Goals g = goals.get(c);
            goalNames[c] = g.getDescription(format, false, this);
        }

        TextInputEditText goalInput = findViewById(R.id.goalTextInput);
        // The picker listener is attached only when at least one goal exists.
        if (goalNames.length > 0) {
            goalInput.setText("Select goal");
            goalInput.setOnClickListener(new GoalPickerClickListener(this, goalNames, goalInput, goals));
        }
        else
            goalInput.setText("No goals defined yet");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid widget id, the activity finishes with the cancelled result set above.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID){
            finish();
        }
    }

    public static void incrementUpdateCount(Context context){
        SharedPreferences prefs = context.getSharedPreferences(FitBrowserWidget.class.getName(), 0);
        // A counter kept in the same preferences file as the widget goal ids; apply writes the
        // change asynchronously.
        long newCount = prefs.getLong("updateCnt", 0) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("updateCnt", newCount);
        editor.apply();
    }

    static void saveWidgetGoalId(Context context, int appWidgetId, long goalId) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(FitBrowserWidget.class.getName(), 0).edit();
        prefs.putLong("appwidget_"+appWidgetId, goalId);
        prefs.apply();
    }

    static void clearWidgetGoalId(Context context, int appWidgetId) {

        SharedPreferences.Editor prefs = context.getSharedPreferences(FitBrowserWidget.class.getName(), 0).edit();
        // Removing the key makes getWidgetGoalId return -1 again, which differs from saving 0.
        prefs.remove("appwidget_"+appWidgetId);
        prefs.apply();
    }

    public static void setSingleWidgetUser(Context context, boolean set){
        // Stored as the string "true" or "false".
        FitBrowserApplication.setUserProperty(context, "single_widget_user", String.valueOf(set));
    }
}
