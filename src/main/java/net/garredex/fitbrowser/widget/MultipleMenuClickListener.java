/*
 * Confirms the multi-goal widget setup from the toolbar. With at least one goal chosen, it saves
 * the widget's goals, background color and transparency keyed by widget id. It then redraws the
 * widget from the stored goal ids and queues a full refresh. It logs how many goals were picked
 * and returns the widget id as RESULT_OK.
 */
package net.garredex.fitbrowser.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import net.garredex.fitbrowser.FitBrowser;
import net.garredex.fitbrowser.FitBrowserApplication;

class MultipleMenuClickListener implements Toolbar.OnMenuItemClickListener {
    final FitBrowserWidgetMultConfigActivity activity;

    MultipleMenuClickListener(FitBrowserWidgetMultConfigActivity activity){this.activity=activity;}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Null and empty both count as no selection; the click is consumed and the screen stays
        // open.
        if (activity.selectedGoalIndexes == null || activity.selectedGoalIndexes.size()==0){
            Toast.makeText(activity, "No goals has been selected", Toast.LENGTH_SHORT).show();
            return true;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);

        if (!FitBrowser.hasPremiumFlag(this.activity.preferenceStore)) {
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(activity, FitBrowserWidgetMultiple.class));
        }

        FitBrowserWidgetMultConfigActivity.saveSelectedGoals(activity, this.activity.widgetId, this.activity.selectedGoalIndexes, this.activity.goals);
        FitBrowserWidgetMultConfigActivity.saveBackgroundColor(activity, this.activity.widgetId, this.activity.backgroundColor);
        FitBrowserWidgetMultConfigActivity.saveBackgroundTransparency(activity, this.activity.widgetId, this.activity.backgroundTransparency);

        int widgetId = this.activity.widgetId;
        // The widget is drawn from the ids just saved, read back by widget id, not from the
        // in-memory indexes.
        ArrayList<Long> selectedGoals = FitBrowserWidgetMultConfigActivity.getSelectedGoalIds(activity, widgetId);
        // It is the responsibility of the configuration activity to update the app widget
        FitBrowserWidgetMultiple.updateWidget(activity,appWidgetManager, widgetId, selectedGoals, this.activity.goals, this.activity.preferenceStore, true,false, true);
        FitBrowserWidgetService.startUpdate(activity);

        Bundle bundle = null;
        if (this.activity.selectedGoalIndexes != null){
            bundle = new Bundle();
            // Three checked goals log number_of_goals as "3".
            bundle.putString("number_of_goals", String.valueOf(this.activity.selectedGoalIndexes.size()));
        }
        FitBrowserApplication.logEvent(activity, "CreateMultipleWidget", bundle);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.activity.widgetId);
        this.activity.setResult(Activity.RESULT_OK, resultValue);
        this.activity.finish();


        return true;
    }

}
