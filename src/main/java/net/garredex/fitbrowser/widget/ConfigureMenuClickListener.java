/*
 * Confirms the single-goal widget setup from the toolbar menu. It checks that a goal was picked
 * and applies the free-version limit, then stores the widget's goal, draws the widget at once and
 * queues a full background refresh. It logs the choice and returns the widget id as RESULT_OK
 * before closing. It reads goalIndex, goal, goalId, widgetId and settings straight from the
 * activity, so the goal picker must have filled them first.
 */
package net.garredex.fitbrowser.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import net.garredex.fitbrowser.FitBrowser;
import net.garredex.fitbrowser.FitBrowserApplication;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.goals.Goals;

class ConfigureMenuClickListener implements Toolbar.OnMenuItemClickListener {

    final FitBrowserWidgetConfigureActivity activity;

    ConfigureMenuClickListener(FitBrowserWidgetConfigureActivity activity){this.activity=activity;}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A goalIndex of -1 means no goal was picked; returning true consumes the click and keeps
        // the screen open.
        if (activity.goalIndex == -1){
            Toast.makeText(activity, "No goals has been selected", Toast.LENGTH_SHORT).show();
            return true;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);

        //limit to one in free version
        if (!FitBrowser.hasPremiumFlag(activity.settings)) {
            //check for an existing widget
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(activity, FitBrowserWidget.class));
            // A count of two or more stops setup here; the dialog's only button closes the
            // activity through FinishDialogListener, with no result set.
            if ( widgetIds != null && widgetIds.length >=2){
                AlertDialog.Builder bld =new AlertDialog.Builder(activity)
                .setMessage("\nYou can have 1 home screen widget in the free version of Fit Companion.\n\n" +
                        "You already have a homescreen widget active.\n\n" +
                        "Please upgrade to premium from the Fit Companion app to enjoy unlimited home screen widgets")
                .setTitle("Premium feature")
                .setCancelable(false)
                .setIcon(R.drawable.fitbrowserlogo)
                .setNeutralButton("Ok", new FinishDialogListener(this));
                AlertDialog dlg = bld.create();
                dlg.show();
                //dialog needs to call activity.finish()
                return true;
            }
        }

        // The goal is stored under this widget id before rendering; the render is handed the goal
        // object directly, and startUpdate then queues a later pass over every widget.
        FitBrowserWidgetConfigureActivity.saveWidgetGoalId(activity, activity.widgetId, activity.goalId);
        // It is the responsibility of the configuration activity to update the app widget
        FitBrowserWidget.renderWidget(activity,appWidgetManager, activity.widgetId, activity.goal, activity.goalId, activity.settings);
        FitBrowserWidgetService.startUpdate(activity);

        Bundle bundle = null;
        if (activity.goal != null){
            String goalsText = activity.goal.getDescription(activity.settings.getIntSettingFromPrefs("1"), false,activity);
            if (goalsText != null) {
                // The description is reshaped for the event: spaces and commas become underscores
                // and plus signs become X, so "10,000 steps + run" becomes "10_000_steps_X_run".
                goalsText = goalsText.replaceAll(" ", "_");
                goalsText = goalsText.replaceAll(",", "_");
                goalsText = goalsText.replaceAll("\\+", "X");
                // Math.min keeps substring in range when the text is shorter than 99 characters.
                goalsText = goalsText.substring(0, Math.min(goalsText.length(), 99));
                bundle = new Bundle();
                bundle.putString("selected_goal", goalsText);
            }
        }
        // The bundle is still null when there is no goal or no description.
        FitBrowserApplication.logEvent(activity, "CreateSingleWidget", bundle);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId);
        activity.setResult(Activity.RESULT_OK, resultValue);

        activity.finish();

        return true;
    }

}
