/*
 * Renders home-screen widgets that each show one goal's progress as a circular ring bitmap above a
 * text label. The system callbacks onUpdate and onAppWidgetOptionsChanged reload the goal list and
 * settings, then updateWidgetsWithOptions looks up each widget's stored goal id through
 * FitBrowserWidgetConfigureActivity's preferences and calls renderWidgetWithOptions. That method
 * draws the ring via createProgressBitmap and pushes a RemoteViews to the AppWidgetManager. A
 * stored id of 0 renders a placeholder ring, and updateWidgetsForGoal resets a widget showing a
 * given goal back to 0. onUpdate also starts FitBrowserWidgetService, and onDisabled cancels its
 * alarm.
 */
package net.garredex.fitbrowser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.FitBrowser;
import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.UnitFormatter;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.goalprogress.MyCircularProgressBar;
import net.garredex.fitbrowser.goals.Goals;

/**
 * Implementation of App Widget functionality.
 */
public class FitBrowserWidget extends AppWidgetProvider {

    /**
     * Reloaded at the start of each callback that needs it and passed straight on to the update
     * methods, so it only holds the list read by the latest callback on this instance.
     */
    private ArrayList<Goals> goals;

    /**
     * Fetches the widget's current size bundle from the manager and delegates; used where no
     * bundle is at hand, such as the placeholder render with a null goal.
     */
    static void renderWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, Goals goal, long goalId, AppSettings settings) {

        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        renderWidgetWithOptions(context, appWidgetManager, appWidgetId, goal, goalId, settings, appWidgetOptions);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // Re-renders only this widget. Because exactly one id is passed, updateWidgetsWithOptions
        // uses newOptions as given instead of querying the manager again.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        goals = GoalsViewModel.readGoals(context);
        AppSettings settings = new AppSettings(context);
        updateWidgetsWithOptions(appWidgetManager, new int[]{appWidgetId}, context, goals, settings, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Drops each removed widget's stored goal id so no stale appwidget_<id> keys remain in
        // preferences.
        for (int appWidgetId : appWidgetIds)
            FitBrowserWidgetConfigureActivity.clearWidgetGoalId(context, appWidgetId);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget instance is removed: stops the update alarm and records the
        // user property as false.
        FitBrowserWidgetService.cancelAlarm(context);
        FitBrowserWidgetConfigureActivity.setSingleWidgetUser(context, false);
    }

    @Override
    public void onEnabled(Context context) {
        goals = GoalsViewModel.readGoals(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Renders all requested widgets immediately, then asks FitBrowserWidgetService to start
        // its update cycle.
        goals = GoalsViewModel.readGoals(context);
        AppSettings settings = new AppSettings(context);
        updateWidgets(appWidgetManager, appWidgetIds, context, goals, settings);
        FitBrowserWidgetService.startUpdate(context);
    }

    static void renderWidgetWithOptions(Context context, AppWidgetManager appWidgetManager,
                                        int appWidgetId, Goals goal, long goalId, AppSettings settings,
                                        Bundle appWidgetOptions) {

        // Builds the widget's RemoteViews from its size bundle. The ring is sized from the minimum
        // width and height in dp times the display density, and the label's text size is capped
        // relative to the height. goalId 0 selects the placeholder path; any other id expects a
        // non-null goal.
        int units = settings.getIntSettingFromPrefs("1");

        // Widget option sizes are in dp; they are read as ints and widened to float for the pixel
        // math below.
        float minimumWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        float minimumHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        float maximumWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        float maximumHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // It appears that mdpi = 1.0, hdpi = 1.5, xhdpi = 2.0, xxhdpi = 3.0
        float scale_factor = context.getResources().getDisplayMetrics().density;
        // Used to turn the pixel text size back into the sp unit that setTextSize takes by
        // default.
        float scaled_density = context.getResources().getDisplayMetrics().scaledDensity;


        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.fit_browser_widget);

        // Build an update that holds the updated widget contents
        if (goalId != 0){

            // With a real goal, the ring shows its progress and the label shows its description in
            // the format chosen by setting "1".
            Bitmap progressBitmap = createProgressBitmap(context, appWidgetManager,
                    appWidgetId, goal, false, (int)minimumWidth, (int)minimumHeight, scale_factor, units);


            // createProgressBitmap returns null when the smaller side scales to 0 px; the image is
            // then left as the layout defines it.
            if (progressBitmap != null)
                views.setImageViewBitmap(R.id.circleImageView, progressBitmap);
            views.setTextViewText(R.id.circleWidget_textview1, goal.getDescription(settings.getIntSettingFromPrefs("1"), false, context));
        }
        else {
            // Placeholder path: with empty set to true, createProgressBitmap draws "-" and never
            // reads the goal, so the null goal passed here is not dereferenced.
            Bitmap progressBitmap = createProgressBitmap(context, appWidgetManager,
                    appWidgetId, goal, true, (int)minimumWidth, (int)minimumHeight, scale_factor, units);


            if (progressBitmap != null)
                views.setImageViewBitmap(R.id.circleImageView, progressBitmap);
            views.setTextViewText(R.id.circleWidget_textview1, "Goal does not exist");
        }

        // set the size of the text label
        float heightInPixels = minimumHeight * scale_factor;
        float textSizeInPixels = context.getResources().getDimension(R.dimen.widget_textSize);
        // Caps the label at 12% of the widget height. Example: 100 dp at density 2.0 is 200 px,
        // and a 30 px dimen is 0.15 of that, so the size becomes 24 px, divided by a scaledDensity
        // of 2.0 to give 12 sp.
        if (textSizeInPixels / heightInPixels > 0.12f)
            views.setFloat(R.id.circleWidget_textview1, "setTextSize", (heightInPixels * 0.12f)/scaled_density);
        else
            views.setFloat(R.id.circleWidget_textview1, "setTextSize", (textSizeInPixels) / scaled_density);

        Intent intent;
        // Setting "36" decides which FitBrowser tab a tap opens: tab 5 when true, tab 1 otherwise.
        if (settings.getBooleanSetting("36"))
            intent = FitBrowser.createTabIntent(context, 5);
        else
            intent = FitBrowser.createTabIntent(context, 1);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // attach the pending intent to the widget
        views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    // Create and returns a Bitmap with the progress representation for the selected goal
    private static Bitmap createProgressBitmap(Context context, AppWidgetManager appWidgetManager,
                                               int appWidgetId, Goals goal, boolean empty,
                                               int minimumWidth, int minimumHeight, float scaleFactor, int units){
        // Renders the ring off-screen. It picks the fill percentage, colour, centre text and time
        // indicator from the goal's first progress entry according to the objective type,
        // configures a MyCircularProgressBar, lays it out as a square and captures it to a bitmap.
        Bitmap bitmap;

        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int colorBackground = context.getResources().getColor(R.color.widget_circle_background_color);
        int colorText = context.getResources().getColor(R.color.widget_circle_text_color);
        int fillColor = context.getResources().getColor(R.color.widget_fill_color);
        String text = "";
        // The ring is square, so the smaller dp side sets its size, truncated to whole pixels; for
        // example, 110x80 dp at density 3.0 gives 240 px. A zero side returns null, since
        // Bitmap.createBitmap rejects a size of 0.
        float sizeInPixels = Math.min(minimumHeight, minimumWidth);
        sizeInPixels = (int) (sizeInPixels * scaleFactor);
        if (sizeInPixels == 0)
            return null;

        // Adjust the text size of the circle ring
        float newTextSize = 19f * scaleFactor / sizeInPixels;
        int textSize;
        // Centre text is 19 dp unless that exceeds 17% of the ring, in which case it is set to 17%
        // of the ring in dp. Example: a 240 px ring at density 3.0 gives 57/240 ≈ 0.24 > 0.17, so
        // textSize = (int)(0.17*240/3) = 13.
        if (newTextSize > 0.17f){
            textSize = (int)((0.17f * sizeInPixels) / scaleFactor);
        }
        else
            textSize = 19;

        // Defaults kept when empty, or when a goal has no usable progress entry: 0% fill, empty
        // centre text for real goals, and an indicator of -1 unless a time fraction is computed
        // below.
        int circleIndicatorColor = -7829368;
        float indicator = -1;
        float circleFillPercentage = 0;

        if (empty){
            text = "-";
            circleIndicatorColor = -7829368;
        }
        else {
            float goalAchievedInPercent;

            int objectiveType = goal.getObjectiveType();

            // Each branch only reads the first progress entry. A null or empty progress list, or
            // an objective type other than 1 to 4, leaves the defaults above.
            switch (objectiveType) {
                case 1:
                    List<Goals.MetricGoalProgress> list = goal.getMetricGoalProgressList();

                    if ((list != null) && (list.size() > 0)) {
                        Goals.MetricGoalProgress progress = list.get(0);

                        // Percentage of the metric objective reached, with both values in the
                        // user's units; 6500 of 10000 gives 65.
                        goalAchievedInPercent = progress.getCurrentValue(units) * 100 / (float) goal.getMetricObjective().getgoalValue(units);

                        circleFillPercentage = goalAchievedInPercent;
                        circleIndicatorColor = context.getResources().getColor(Goals.LIGHT_THEME_GOAL_COLORS[goal.getColorIndex()]);
                        Goals.MetricObjective objective = goal.getMetricObjective();

                        // Float-valued data types show at most one decimal through "#.#" (2.46
                        // becomes 2.5); the others are truncated to an int.
                        if (FitChartBuilder.isFloatField[objective.getDataTypeIndex()]) {
                            text = String.valueOf(new DecimalFormat("#.#").format(progress.getCurrentValue(units)));
                        } else {
                            text = String.valueOf((int)progress.getCurrentValue(units));
                        }

                        long currentTime = System.currentTimeMillis();
                        // Share of the progress period already elapsed, as a percentage; 6 h into
                        // a 24 h period gives 25.
                        indicator = (currentTime - progress.startTime) / (float) (progress.endTime - progress.startTime) * 100;

                    }
                    break;
                case 4:

                    Goals.TargetGoalProgress targetProgress = goal.getTargetGoalProgress();

                    if (targetProgress != null) {
                        // Setting "48" picks the unit system passed to UnitFormatter for the
                        // centre text, while the goal values themselves are read with index 0.
                        int unitsOfMeasure = AppSettings.getIntSetting("48", context);
                        Goals.TargetObjective targetObjective = goal.getTargetObjective();

                        float goalValueAtStart = targetObjective.getValueAtStartTime(0);
                        float goalValue = (float) targetObjective.getgoalValue(0);
                        float lastValue = targetProgress.getCurrentValue(0);

                        // A target whose goal is at or above its start value, or whose start value
                        // is -1, counts as increasing and uses last/goal. Otherwise the percentage
                        // is (2*goal - last)/goal: with goal 70 and last 74 that is 66/70 ≈ 94,
                        // reaching 100 when last equals goal.
                        if ((goalValue >= goalValueAtStart) || (goalValueAtStart == -1)) {
                            // Increasing targets
                            goalAchievedInPercent = lastValue * 100 / goalValue;

                        } else { // this is a decreasing target
                            goalAchievedInPercent = (goalValue - (lastValue - goalValue)) * 100 / goalValue;
                        }

                        circleFillPercentage = goalAchievedInPercent;
                        circleIndicatorColor = context.getResources().getColor(Goals.LIGHT_THEME_GOAL_COLORS[goal.getColorIndex()]);
                        text = UnitFormatter.formatMeasure(targetProgress.getCurrentValue(0), 8, unitsOfMeasure);

                        long currentTime = System.currentTimeMillis();
                    }
                    break;
                case 2:
                    List<Goals.DurationGoalProgress> dList = goal.getDurationGoalProgressList();
                    if ((dList != null) && (dList.size() > 0)) {
                        Goals.DurationGoalProgress progress = dList.get(0);

                        // Both durations are in milliseconds, so 45 of 60 minutes gives 75. The
                        // text divides by 1000 because formatElapsedTime takes seconds.
                        float durationCompletion = progress.currentDuration * 100f / goal.getDurationObjective().getDuration(TimeUnit.MILLISECONDS);
                        circleFillPercentage = durationCompletion;
                        circleIndicatorColor = context.getResources().getColor(Goals.LIGHT_THEME_GOAL_COLORS[goal.getColorIndex()]);

                        text = DateUtils.formatElapsedTime((long) (progress.currentDuration / 1000f));

                        long currentTime = System.currentTimeMillis();
                        // no time indicator for sleep activities
                        if (!goal.isSleepActivity())
                            indicator = (currentTime - progress.startTime) / (float) (progress.endTime - progress.startTime) * 100;

                    }
                    break;
                case 3:
                    List<Goals.FrequencyGoalProgress> flist = goal.getFrequencyGoalProgressList();
                    if ((flist != null) && (flist.size() > 0)) {
                        Goals.FrequencyGoalProgress progress = flist.get(0);

                        // Count reached over the count the objective requires, so 3 of 4 gives 75;
                        // the centre text is the raw count.
                        float frequencyCompletion = progress.currentFrequency * 100f / goal.getFrequencyObjective().frequency;
                        circleFillPercentage = frequencyCompletion;
                        circleIndicatorColor = context.getResources().getColor(Goals.LIGHT_THEME_GOAL_COLORS[goal.getColorIndex()]);
                        text = String.valueOf(progress.currentFrequency);

                        long currentTime = System.currentTimeMillis();
                        indicator = (currentTime - progress.startTime) / (float) (progress.endTime - progress.startTime) * 100;

                    }
                    break;
            }
        }


        // The view is never attached to a window, so it is sized by explicit measure and layout
        // calls at the square pixel size before it is captured.
        MyCircularProgressBar circularProgressBar = new MyCircularProgressBar(context, null);
        circularProgressBar.setRoundBorder(true);
        circularProgressBar.setStrokeWidthRatioInPercent(7);
        circularProgressBar.setBackgroundStrokeWidthRatioInPercent(7);
        circularProgressBar.setProgress(circleFillPercentage);
        circularProgressBar.setProgressBarColor(circleIndicatorColor);
        circularProgressBar.setBackgroundProgressBarColor(colorBackground);
        circularProgressBar.setProgressIndicator(indicator);
        circularProgressBar.setCenterText(text);
        circularProgressBar.setCenterTextColor(colorText);
        circularProgressBar.setCenterTextSizeInDp(textSize);
        circularProgressBar.setFillColor(fillColor);
        circularProgressBar.setProgressIndicatorStrokeColor(context.getResources().getColor(R.color.widget_indicator_stroke_color));
        circularProgressBar.setEnableCheckmark(true);

        circularProgressBar.measure((int)sizeInPixels, (int)sizeInPixels);
        circularProgressBar.layout(0, 0, (int)sizeInPixels, (int)sizeInPixels);
        circularProgressBar.setDrawingCacheEnabled(true);
        bitmap = circularProgressBar.getDrawingCache();
        // The drawing cache can be null; the view is then drawn onto a fresh ARGB_8888 bitmap of
        // the same size instead.
        if (bitmap == null){
            bitmap = Bitmap.createBitmap((int)sizeInPixels, (int)sizeInPixels, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            circularProgressBar.draw(c);
        }

        return bitmap;
    }

    public static void updateWidgets(
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds,
            Context context,
            ArrayList<Goals> goals,
            AppSettings settings){
        // A null bundle makes each widget's size be fetched from the manager.
        updateWidgetsWithOptions(appWidgetManager, appWidgetIds, context, goals, settings, null);
    }
    public static void updateWidgetsWithOptions(
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds,
            Context context,
            ArrayList<Goals> goals,
            AppSettings settings, Bundle appWidgetOptions){

        if ((appWidgetIds != null) && (goals != null)){

            // A supplied bundle describes one widget's size, so it is only kept for a single id;
            // with several ids each widget's own bundle is fetched. A stored id of -1 (no key)
            // renders nothing, any other id renders only if a goal with that ID is in the list,
            // and a stored 0 is followed by the placeholder render.
            if ((appWidgetIds.length != 1) || (appWidgetOptions == null))
                appWidgetOptions = null;

            for (int id: appWidgetIds) {
                int goalArrayIndex;
                if (appWidgetOptions == null)
                    appWidgetOptions = appWidgetManager.getAppWidgetOptions(id);

                long goalId = FitBrowserWidgetConfigureActivity.getWidgetGoalId(context, id);
                if (goalId != -1) {
                    for (goalArrayIndex = 0; goalArrayIndex < goals.size(); goalArrayIndex++) {
                        Goals g = goals.get(goalArrayIndex);
                        if (g.ID == goalId) {
                            renderWidgetWithOptions(context, appWidgetManager, id, g, goalId, settings, appWidgetOptions);
                            break;
                        }
                    }
                }
                if (goalId == 0) {// no goal defined yet
                    renderWidget(context, appWidgetManager, id, null, goalId, settings);
                }
                // make sure the next widget query the app manager for its options bundle
                appWidgetOptions = null;
            }
        }
    }

    public static void updateWidgetsForGoal(
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds,
            Context context,
            long goalId,
            AppSettings settings){

        // Finds the first widget whose stored goal id equals goalId, stores 0 for it and renders
        // the placeholder, then stops the loop. A goalId of -1 never matches.
        if (appWidgetIds != null){
            for (int id: appWidgetIds) {
                long widgetGoalId = FitBrowserWidgetConfigureActivity.getWidgetGoalId(context, id);
                if ((widgetGoalId == goalId) && (widgetGoalId != -1)){
                    // Reset the widget's goal and render it empty
                    FitBrowserWidgetConfigureActivity.saveWidgetGoalId(context, id, 0);
                    renderWidget(context, appWidgetManager, id, null, 0, settings);
                    break;
                }
            }
        }
    }

}
