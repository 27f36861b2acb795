/*
 * Draws multi-goal home-screen widgets. For each widget, the goal ids saved by the configuration
 * activity are matched against the goals read from storage, and each matching goal becomes one
 * segment of a circular progress view. That view is drawn off screen into a square bitmap, which
 * is placed in a RemoteViews layout. Updates, resizes and the custom refresh broadcast all end in
 * drawWidget. They reach it either through updateWidgetsWithOptions, which skips widgets with
 * nothing selected, or through refreshWidget, which draws even then. drawWidget also wires two
 * click actions: the image opens the app, and the add button reopens the configuration activity
 * for that widget id. Deleting a widget clears its stored settings, and disabling the last one
 * cancels the service alarm.
 */
package net.garredex.fitbrowser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.FitBrowser;
import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.goalprogress.MyCircularProgressBar;
import net.garredex.fitbrowser.goals.Goals;

public class FitBrowserWidgetMultiple extends AppWidgetProvider {

    /**
     * The custom action handled in onReceive; the target widget id travels in the WIDGET_ID_KEY
     * extra.
     */
    private static final String ACTION_UPDATE_REFRESH = "action.ACTION_UPDATE_REFRESH";
    private static final String WIDGET_ID_KEY = "mult_widg_id";
    /**
     * Each callback that draws reloads this first, so no drawing depends on an earlier callback
     * having filled it.
     */
    private ArrayList<Goals> goals;



    /**
     * Reloads the goals and this widget's saved ids, then redraws through updateWidget with fixed
     * flags: hideProgBar true, forceRedraw false and showText true. Unlike
     * updateWidgetsWithOptions it draws even with an empty selection, in which case no goal bitmap
     * is set and only the click actions are wired. removeGoalFromWidgets and the refresh broadcast
     * both use it.
     */
    public static void refreshWidget(Context context, int widgetId, AppSettings appSettings, boolean addZefresh, boolean forceRefresh, boolean forceDraw) {
        ArrayList<Goals> goals = GoalsViewModel.readGoals(context);
        ArrayList<Long> selectedGoalsIds =
                FitBrowserWidgetMultConfigActivity.getSelectedGoalIds(context, widgetId);
        updateWidget(context, AppWidgetManager.getInstance(context), widgetId, selectedGoalsIds, goals, appSettings, true, false, true);
        if (forceDraw) releaseWidget(widgetId);
    }

    /**
     * Fetches the widget's current options bundle from the manager and forwards everything to
     * drawWidget; forceRefresh arrives there as hideProgBar.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId, ArrayList<Long> selectedGoalsIds,
                             ArrayList<Goals> goals, AppSettings appSettings, boolean forceRefresh, boolean forceDraw, boolean showText) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        drawWidget(context, appWidgetManager, appWidgetId, selectedGoalsIds, goals, appSettings, options, forceRefresh, forceDraw, showText);
    }

    /**
     * Runs when the widget's size options change; it redraws only this widget and passes
     * newOptions straight through instead of fetching them again.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        goals = GoalsViewModel.readGoals(context);
        AppSettings appSettings = new AppSettings(context);
        updateWidgetsWithOptions(appWidgetManager, new int[]{appWidgetId}, context, goals, appSettings, newOptions);
    }

    /**
     * Without this, the widget's prefixed keys would stay in the shared preferences file after the
     * widget is gone.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
// Remove the data saved in shared prefs for each of the deleted widgets
        for (int appWidgetId : appWidgetIds) {
            FitBrowserWidgetMultConfigActivity.clearWidgetPreferences(context, appWidgetId);
        }
    }

    /**
     * The system calls this once the last instance of this provider is removed, so the service
     * alarm and the user flag are reset only then.
     */
    @Override
    public void onDisabled(Context context) {
// Allora lo cancello dall'AlarmManager
        FitBrowserWidgetService.cancelAlarm(context);
        FitBrowserWidgetMultConfigActivity.saveMultiWidgetUserFlag(context, false);
    }

    /**
     * Only fills the field; nothing is drawn here, because onUpdate follows for new widgets and
     * reloads the goals itself.
     */
    @Override
    public void onEnabled(Context context) {
// read the goals from persistent store
        goals = GoalsViewModel.readGoals(context);
    }

    /**
     * super dispatches the standard widget broadcasts to the callbacks above, and the custom
     * refresh action is checked afterwards. A missing extra yields INVALID_APPWIDGET_ID, which is
     * still passed on to refreshWidget.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent != null && ACTION_UPDATE_REFRESH.equals(intent.getAction())) {
            int widgetId = intent.getIntExtra(WIDGET_ID_KEY, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppSettings appSettings = new AppSettings(context);
            refreshWidget(context, widgetId, appSettings, true, false, true);
        }
    }

    /**
     * Draws every listed widget that has a saved selection, then calls the same service start that
     * FitBrowserWidgetReceiver uses.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        goals = GoalsViewModel.readGoals(context);
        AppSettings appSettings = new AppSettings(context);
        updateWidgets(appWidgetManager, appWidgetIds, context, goals, appSettings);
        FitBrowserWidgetService.startUpdate(context);
    }

    /**
     * Builds a new RemoteViews on every call and pushes it with updateAppWidget, so each view
     * property the widget needs has to be set again on each draw. The bitmap side is the smaller
     * of the screen's two pixel dimensions. selectedGoalIds must not be null, and
     * getSelectedGoalIds never returns null.
     */
    static void drawWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
                           ArrayList<Long> selectedGoalIds, ArrayList<Goals> goals, AppSettings settings,
                           Bundle options, boolean hideProgBar, boolean forceRedraw, boolean showText) {
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        float density = context.getResources().getDisplayMetrics().density;
        float sPIs = context.getResources().getDisplayMetrics().scaledDensity;
        Bitmap bitmap;
        RemoteViews views;
// Read the time period setting
        int selectedPeriod = settings.getIntSettingFromPrefs("1");

// Construct the RemoteViews object
        views = new RemoteViews(context.getPackageName(), R.layout.multiple_widget);

        // goals can be null or empty when nothing is stored; in that case, or with no selected
        // ids, no bitmap is produced.
        if (goals != null && goals.size() > 0 && selectedGoalIds.size() > 0) {
// Draw the widget graphics
            bitmap = createGoalsBitmap(context, selectedGoalIds, goals,
                    false, Resources.getSystem().getDisplayMetrics().widthPixels,
                    Resources.getSystem().getDisplayMetrics().heightPixels, selectedPeriod, showText, appWidgetId);
            // createGoalsBitmap returns null for a zero-sized square, and then the image view gets
            // no bitmap.
            if (bitmap != null) {
                views.setImageViewBitmap(R.id.goalimage, bitmap);
            }
        }
// Display the add icon
        views.setViewVisibility(R.id.addGoalbutton, View.VISIBLE);
        views.setImageViewResource(R.id.addGoalbutton, R.drawable.ic_add_white_24dp);
        // Only an exact Color.WHITE counts as light here; every other stored value, including the
        // black default, gets the dark-theme tint.
        if (FitBrowserWidgetMultConfigActivity.getBackgroundColor(context, appWidgetId) == Color.WHITE) {
// It is a light theme => Display a blue add goal icon
            views.setInt(R.id.addGoalbutton, "setColorFilter",
                    ContextCompat.getColor(context, R.color.widget_addgoal_color_lighttheme));
        } else {
// It is a dark theme => Display a white add goal button
            views.setInt(R.id.addGoalbutton, "setColorFilter",
                    ContextCompat.getColor(context, R.color.widget_addgoal_color_darktheme));
        }

// Affiche la progressBar si necessaire
        if (!hideProgBar) {
            if (forceRedraw) {
                views.setViewVisibility(R.id.goal_progressbar, View.VISIBLE);
            } else {
                views.setViewVisibility(R.id.goal_progressbar, View.GONE);
            }
        }

// Focus on the image makes the app to show the goal list
        Intent clintent;
        // A boolean setting picks which tab index is passed to FitBrowser.createTabIntent.
        if (settings.getBooleanSetting("36")) {
            clintent = FitBrowser.createTabIntent(context, 5);
        } else {
            clintent = FitBrowser.createTabIntent(context, 1);
        }
        PendingIntent pIntent = PendingIntent.getActivity(context, 569, clintent, 0);
        views.setOnClickPendingIntent(R.id.goalimage, pIntent);

// Focus on Add Goal icon
// An explicit intent for the configuration activity
        Intent configIntent = new Intent(context, FitBrowserWidgetMultConfigActivity.class);
// Add the app widget Id to the bundle
        Bundle bundle = new Bundle();
        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.putExtras(bundle);
        // NEW_TASK is needed because the activity is started from outside any activity task.
        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the widget id as request code gives each widget its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. A shared code would make every add button
        // carry the extras of a single widget.
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, appWidgetId,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
// Register the PendingIntent to the Add Goal button
        views.setOnClickPendingIntent(R.id.addGoalbutton, configPendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Lays out an unattached circular progress view at a square of side min(width, height) and
     * draws it onto an ARGB_8888 bitmap. Goals get segments in the order of the goals list, not
     * the selection order, and at most 100 are drawn. Colours come from the values the
     * configuration activity stored for widgetId.
     */
    private static Bitmap createGoalsBitmap(Context context, ArrayList<Long> selectedGoalIds,
                                            ArrayList<Goals> goals, boolean skipProgBar,
                                            int widgetWidthPixels, int widgetHeightPixels,
                                            int selectedPeriod, boolean showText, int widgetId) {
        float density = context.getResources().getDisplayMetrics().density;
// Defines the bitmap limited to a square
        int fullwidth = Math.min(widgetWidthPixels, widgetHeightPixels);
        if (fullwidth == 0) {
            return null;
        }
        int backgroundColor = FitBrowserWidgetMultConfigActivity.getBackgroundColor(context, widgetId);
// True if very dark color
        boolean isLightTheme = (backgroundColor != Color.WHITE);
// Get the alpha value
        int bgTran = FitBrowserWidgetMultConfigActivity.getBackgroundTransparency(context, widgetId);
        // 255 minus the stored value becomes the alpha of the fill colour. ColorUtils rejects alpha
        // outside 0..255.
        backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255 - bgTran);
        int backgroundArcColor;
        int topTextColor;
        int[] goalColors;
        if (isLightTheme) {
            backgroundArcColor = context.getResources().getColor(R.color.widget_background_color_darktheme);
            goalColors = Goals.LIGHT_THEME_GOAL_COLORS;
            topTextColor = context.getResources().getColor(R.color.widget_curvedtext_color_darktheme);
        } else {
            backgroundArcColor = context.getResources().getColor(R.color.widget_background_color_lighttheme);
            goalColors = Goals.LIGHT_THEME_GOAL_COLORS;
            topTextColor = context.getResources().getColor(R.color.widget_curvedtext_color_lighttheme);
        }


// Draw the circles for the selected goals
        int numSelectedGoals = selectedGoalIds.size();
        // The cap feeds both the stroke sizing below and the early break in the loop.
        if (numSelectedGoals > 100) numSelectedGoals = 100;
// Create the custom progress bar object and add all the selected goals to it
        MyCircularProgressBar pbar = new MyCircularProgressBar(context, null);
        int i = 0;
        float strokeW = 6f;
        float bgStrokeW = 6f;
        float outerPaddingPercent = pbar.getPaddingPercent(fullwidth);
        // Total depth in percent when each goal takes padding plus stroke on both sides.
        // numSelectedGoals is at least 1 here, because drawWidget only calls this with a non-empty
        // selection. With padding 1 and 8 goals, (1+6)*8*2 = 112 exceeds 65, so strokeW becomes
        // 65/8/2 - 1 = 3.0625. With many goals and large padding the result can reach zero or
        // below.
        float circleDiameter = (outerPaddingPercent + strokeW) * numSelectedGoals * 2;
        if (circleDiameter > 65f) {
            strokeW = (65f / numSelectedGoals / 2f - outerPaddingPercent);
            bgStrokeW = strokeW;
        }
        pbar.setSegmentsEnabled(true);
        pbar.setRoundBorder(true);
        pbar.setStrokeWidthRatioInPercent(strokeW);
        pbar.setBackgroundStrokeWidthRatioInPercent(bgStrokeW);

        // The outer loop over goals fixes the segment order; each goal is checked against every
        // selected id. A selected id with no matching goal adds no segment, so fewer segments than
        // numSelectedGoals may be drawn, while the sizing above still counted them.
        for (Goals goal : goals) {
            boolean isSelected = false;
            for (long id : selectedGoalIds) {
                if (goal.ID == id) {
                    isSelected = true;
                    break;
                }
            }
            if (isSelected) {
                // These defaults stay when a goal has no progress entries: zero progress, gray and
                // a daysPercent of -1.
                float progress = 0;
                int color = Color.GRAY;
                float daysPercent = -1;
                String topText = null;
                String bottomText = null;
                if (!skipProgBar) {
                    int goalType = goal.getObjectiveType();
                    topText = goal.getDescription(selectedPeriod, false, context);
                    bottomText = goal.getProgressString(selectedPeriod, context);

                    switch (goalType) {
                        // Only the first progress entry is used. daysPercent is how far now lies
                        // between its start and end times; for example, 36 h into a 48 h window
                        // gives 75.
                        case 1: // metric goal
                            List<Goals.MetricGoalProgress> goalProgressList = goal.getMetricGoalProgressList();
                            if (goalProgressList != null && goalProgressList.size() > 0) {
                                Goals.MetricGoalProgress metricGoalProgress = goalProgressList.get(0);
                                // The division is done in float, so a goal value of 0 gives an
                                // infinite or NaN progress instead of throwing.
                                progress = metricGoalProgress.getCurrentValue(selectedPeriod) * 100f /
                                        (float) goal.getMetricObjective().getgoalValue(selectedPeriod);
                                color = context.getResources().getColor(goalColors[goal.getColorIndex()]);
                                Goals.MetricObjective objective = goal.getMetricObjective();
                                boolean isFloat = FitChartBuilder.isFloatField[objective.getDataTypeIndex()];
                                long now = System.currentTimeMillis();
                                daysPercent = ((float) (now - metricGoalProgress.startTime) / (float) (metricGoalProgress.endTime - metricGoalProgress.startTime)) * 100;
                            }
                            break;
                        // Progress is the current milliseconds over the objective in milliseconds.
                        // Sleep goals keep daysPercent at -1.
                        case 2: // duration goal
                            List<Goals.DurationGoalProgress> durationGoalProgressList =
                                    goal.getDurationGoalProgressList();
                            if (durationGoalProgressList != null && durationGoalProgressList.size() > 0) {
                                Goals.DurationGoalProgress durationGoalProgress = durationGoalProgressList.get(0);
                                progress = durationGoalProgress.currentDuration * 100f /
                                        goal.getDurationObjective().getDuration(TimeUnit.MILLISECONDS);
                                color = context.getResources().getColor(goalColors[goal.getColorIndex()]);
                                long now = System.currentTimeMillis();
                                if (!goal.isSleepActivity()) {
                                    daysPercent = ((float) (now - durationGoalProgress.startTime) /
                                            (float) (durationGoalProgress.endTime - durationGoalProgress.startTime)) * 100;
                                }
                            }
                            break;
                        case 3: // frequency goal
                            List<Goals.FrequencyGoalProgress> frequencyGoalProgressList =
                                    goal.getFrequencyGoalProgressList();
                            if (frequencyGoalProgressList != null && frequencyGoalProgressList.size() > 0) {
                                Goals.FrequencyGoalProgress frequencyGoalProgress = frequencyGoalProgressList.get(0);
                                // For example, 3 of 4 sessions gives 75; the time fraction is then
                                // computed the same way as for metric goals.
                                progress = frequencyGoalProgress.currentFrequency * 100f / goal.getFrequencyObjective().frequency;
                                color = context.getResources().getColor(goalColors[goal.getColorIndex()]);
                                long now = System.currentTimeMillis();
                                float secondsElapsedSinceGoalStart =
                                        ((float) (now - frequencyGoalProgress.startTime)) / (float) (frequencyGoalProgress.endTime - frequencyGoalProgress.startTime);
                                daysPercent = secondsElapsedSinceGoalStart * 100;
                            }
                            break;
                        case 4: // target goal
                            Goals.TargetGoalProgress targetGoalProgress = goal.getTargetGoalProgress();
                            if (targetGoalProgress != null) {
                                Goals.TargetObjective objective = goal.getTargetObjective();
                                // Every value for this type is read with argument 0, whatever the
                                // selected period is, and daysPercent stays -1.
                                float previousvalue = objective.getValueAtStartTime(0);
                                float goalValue = (float) objective.getgoalValue(0);

// Get the last saved value
                                float currentvalue = targetGoalProgress.getCurrentValue(0);

                                // -1 means the target has not started yet
                                if (goalValue >= previousvalue || previousvalue == -1f) {
// On veut aller up => Display a high value
                                    progress = currentvalue * 100 / goalValue;
                                } else {
// Inversely if user have to go down => display a low value
                                    progress = (goalValue - ((currentvalue - goalValue))) * 100 / goalValue;
                                }
                                color = context.getResources().getColor(goalColors[goal.getColorIndex()]);
                            }
                            break;
                    }
                }
// Create a segment to display the details of each goal
                pbar.addSegment();
                pbar.setSegmentProgress(progress, i);
                pbar.setSegmentColor(color, i);
                pbar.setBackgroundColor(backgroundArcColor, i);
                pbar.setIndicatorProgress(daysPercent, i);
                if (showText) {
                    pbar.setCurvedTextColor(topTextColor);
                    pbar.setTopText(topText, i);
                    pbar.setBottomText(bottomText, i);
                }
                // Fill colour is the background with the opacity as alpha, identical for every
                // segment.
                pbar.setFillColor(backgroundColor);
                i++;
                // Stops at the capped count, so selected goals past the 100th are not drawn.
                if (i >= numSelectedGoals) {
                    break;
                }
            }
        }
        // The view is never attached to a window, so it is measured, laid out at the square size
        // and drawn directly onto the bitmap's canvas.
        pbar.measure(fullwidth, fullwidth);
        pbar.layout(0, 0, fullwidth, fullwidth);
        Bitmap bitmap = Bitmap.createBitmap(fullwidth, fullwidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        pbar.draw(canvas);
        return bitmap;
    }

    private static void releaseWidget(int widgetId) {
    }

    /**
     * Same as updateWidgetsWithOptions with no options, so the options are read from the manager.
     */
    public static void updateWidgets(AppWidgetManager appWidgetManager, int[] appWidgetIds,
                                     Context context, ArrayList<Goals> goals, AppSettings appSettings) {
        updateWidgetsWithOptions(appWidgetManager, appWidgetIds, context, goals, appSettings, null);
    }

    /**
     * Does nothing when the id array or goals is null. A supplied options bundle is used only when
     * exactly one widget is listed; otherwise the options are fetched from the manager. Widgets
     * with an empty selection are skipped and keep whatever they last showed.
     */
    public static void updateWidgetsWithOptions(AppWidgetManager appWidgetManager,
                                                int[] appWidgetIds, Context context,
                                                ArrayList<Goals> goals, AppSettings appSettings,
                                                Bundle options) {
        if (appWidgetIds != null && goals != null) {
            Bundle widgetOptions = null;
            if (appWidgetIds.length == 1 || options == null) {
                widgetOptions = options;
            }
            for (int appWidgetId : appWidgetIds) {
                if (widgetOptions == null) {
                    widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
                }
                ArrayList<Long> selectedGoalsIds =
                        FitBrowserWidgetMultConfigActivity.getSelectedGoalIds(context, appWidgetId);
                if (selectedGoalsIds.size() > 0) {
                    drawWidget(context, appWidgetManager, appWidgetId, selectedGoalsIds, goals, appSettings, widgetOptions, true, false, true);
                }
            }
        }
    }

    /**
     * For each widget with a non-empty selection, drops goalId, saves the remaining ids and
     * redraws, even if that widget never had the goal. Long.valueOf makes the call resolve to
     * remove(Object), which removes by value.
     */
    public static void removeGoalFromWidgets(int[] appWidgetIds, Context context, long goalId, AppSettings appSettings) {
        if (appWidgetIds != null) {
            for (int appWidgetId : appWidgetIds) {
                final ArrayList<Long> selectedGoalIds =
                        FitBrowserWidgetMultConfigActivity.getSelectedGoalIds(context, appWidgetId);
                if (selectedGoalIds.size() > 0) {
                    selectedGoalIds.remove(Long.valueOf(goalId));
                    FitBrowserWidgetMultConfigActivity.saveSelectedGoalIds(context, appWidgetId, selectedGoalIds);
                    refreshWidget(context, appWidgetId, appSettings, true, false, true);
                }
            }
        }
    }

}
