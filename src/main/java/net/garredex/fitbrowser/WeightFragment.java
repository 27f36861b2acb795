/*
 * Shows a body-measurement screen: a line chart of weight, body fat or lean mass over a chosen
 * date range, a card that compares the latest weight with a saved goal, and optional overlays for
 * a planned-weight line and BMI bands. Screen state sits in fields on the fragment (resolution,
 * timePeriod, selectedChartData, goal times and weights) and in a GoalsViewModel shared with the
 * hosting activity, which holds the goals, the focus range and the loaded chart. onCreate must run
 * first, because it creates settings and the view model and seeds the focus range; onCreateView
 * then reads the view model's current values, attaches observers, restores saved chip state and
 * builds every control. Toggle groups, chips, the date view and menu actions change the fields and
 * call loadData, which turns them into ChartOptions for the view model. The rendering methods
 * updateChart, updateSummary and updateGoalViews then draw from weightData and the goal fields.
 */
package net.garredex.fitbrowser;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.transition.Visibility;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.garredex.fitbrowser.dashboard.WeightEntry;
import net.garredex.fitbrowser.goals.Goals;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WeightFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WeightFragment extends Fragment implements MaterialButtonToggleGroup.OnButtonCheckedListener,
        GoalsViewModel.SelectionListener,
        DateSelectionView.DateChangeListener, DateSelectionView.ButtonPressListener,
        FitBrowser.HelpProvider,
        CompoundButton.OnCheckedChangeListener, ChipGroup.OnCheckedChangeListener {

    /**
     * Indexed by resolution minus 4, so daily (4) maps to index 0, weekly (5) to 1 and monthly (6)
     * to 2; setupResolutionButtons checks the button at that index.
     */
    private static final int[] resolutionButtonIds = {R.id.daily,R.id.weekly,R.id.monthly};
    View rootView;
    /**
     * The chart builder currently on screen. It stays null until the view model holds a summary,
     * and onCreateView treats null as the signal to hide the content and start a first load.
     */
    FitChartBuilder weightData = null;
    /**
     * Obtained through ViewModelProvider on the activity, so the goals, focus range and chart
     * outlive a recreation of this fragment and are shared with anything else scoped to that
     * activity.
     */
    private GoalsViewModel viewModel = null;
    /**
     * Changed only through setLoadingState with later set to true. loadData and onSelected read it
     * to choose which of the two progress bars to show.
     */
    boolean loading = false;
    boolean dataLoaded = false;
    /**
     * When true, loadData leaves both progress bars as they are and only starts the request.
     */
    boolean suppressLoading = false;
    /**
     * Filled by loadButtonLabels with one row per resolution. It is static, so every instance
     * shares it and each onCreate refills it. updateTimePeriodButtons reads indices 0 to 3 of a
     * row, so each string array needs at least four entries.
     */
    private static final String[][] timePeriodLabels = new String[3][4];
    // rows: resolution 4 (daily), 5 (weekly), 6 (monthly); columns: time period
    private static int[][] timePeriodButtonIds = {
            {0, R.id.firstTimePeriod, R.id.secondTimePeriod, R.id.thirdTimePeriod, R.id.fourthTimePeriod, 0},
            {0, 0, R.id.firstTimePeriod, R.id.secondTimePeriod, R.id.thirdTimePeriod, R.id.fourthTimePeriod},
            {0, 0, 0, R.id.secondTimePeriod, R.id.thirdTimePeriod, R.id.fourthTimePeriod}
    };
    /**
     * Maps a period button position (first to fourth) to a timePeriod value for each resolution
     * row; for example, the second weekly button gives 3. The table above it goes the other way,
     * from [resolution-4][timePeriod] to a button id, with 0 where no button exists. For every
     * value updateTimePeriodButtons allows, the two tables agree, which lets onButtonChecked
     * detect a re-check of the current period.
     */
    private static int[][] timePeriodValues = {
            {1, 2, 3, 4},
            {2, 3, 4, 5},
            {2, 3, 4, 5}
    };
    /**
     * Set in onCreateView by a silent sign-in and passed to every loadData call.
     */
    GoogleSignInAccount account;
    AppSettings settings = null;
    /**
     * The focus range read from the view model in onCreateView. setupDateSelection hands it to the
     * date view, and confirmPress compares its first calendar with startCalendar.
     */
    TripleCalendar weightPlan = null;
    /**
     * A count of periods at the current resolution. updateTimePeriodButtons clamps it so that a
     * button exists for it: at most 4 for daily, at least 2 for weekly and at least 3 for monthly.
     */
    int timePeriod = 2;
    // 4 = daily, 5 = weekly, 6 = monthly
    int resolution = 4;
    // primary data type: 8 = weight, 14 = body fat
    int selectedRange = 8;
    /**
     * Passed into ChartOptions on every load. It is replaced by the cached chart config's list
     * when onCreateView finds existing chart data.
     */
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * The latest goal list read from the view model. goal is the entry chosen by
     * Goals.getWeightGoalIndex, and planGoal is rebuilt from that goal's target objective each
     * time updateGoals runs.
     */
    ArrayList<Goals> goalsList = null;
    WeightMeasurement weightPlanList = null;
    Goals goal = null;
    Goals planGoal = null;
    /**
     * A value of -1 means no weight has been read yet. The add dialog receives 0 in that case, and
     * updateGoalViews shows goal figures only when the value is above 0. currentBodyWeight takes
     * the latest body-fat value in updateChart.
     */
    float currentWeight = -1,currentBodyWeight=0;
    /**
     * The value recorded at the goal start. isGoalActive needs it to be at least 1 and
     * getPlannedWeightAt needs it above 0, so updateGoals clamping a negative value to 0 makes the
     * goal count as having no start value.
     */
    float startWeight = -1;
    /**
     * Epoch milliseconds copied from the goal. When the planned chip is checked, they are passed
     * to loadData so the chart covers exactly the goal span.
     */
    long goalStartTime = 0,goalEndTime = 0;
    /**
     * Both flags are saved and restored through the instance-state bundle.
     */
    boolean plannedChecked = false,bmiChecked = false;
    /**
     * Set in onCreate to 13 weeks before the current time. confirmPress uses it as the limit for
     * older history.
     */
    Calendar startCalendar;
    // 0 = weight, 1 = body fat, 2 = lean mass
    int selectedChartData = 0;
    /**
     * Read from settings in onCreate. It selects the unit for formatting, the add dialog and the
     * goal dialog.
     */
    int weightUnit = 0;
    DecimalFormat decimalFormat = new DecimalFormat("###.#");
    /**
     * Formats a short month name followed by the day of the month in the US locale. It is used for
     * the "since" text on the goal card.
     */
    SimpleDateFormat dateFormat =  new SimpleDateFormat("MMM d",Locale.US);
    /**
     * Starts at Long.MAX_VALUE, so the elapsed-time test in onSelected (now minus this value
     * greater than 3000) is negative until a load records its real start time.
     */
    private long lastProgressTime = Long.MAX_VALUE;
    BaseActivity activity = null;
    /**
     * Created in onCreate with type 8 and weightUnit, and used for every goal-card number.
     */
    UnitFormatter valueFormatter = null;
    /**
     * Color for each BMI band. It runs parallel to the labels and thresholds below, so index i of
     * all three describes the same band.
     */
    private static final int[] bmiColors = {R.color.underWeight,R.color.normal,R.color.overweight,R.color.obese};
    private static final int[] bmiLabels = {R.string.underWeight,R.string.normal,R.string.overweight,R.string.obese};
    /**
     * updateBmiLine converts each threshold to a weight for the user's height. The last converted
     * value is then replaced by the computed axis maximum, so the top band reaches the top of the
     * chart.
     */
    private static final float[] bmiThresholds = {18.5f,25f,30f,50f+60f};


    public WeightFragment() {
        // Required empty public constructor
    }

    /**
     * getResources needs an attached context, so this runs from onCreate. It must fill the table
     * before updateTimePeriodButtons reads it in onCreateView.
     */
    private void loadButtonLabels() {
        timePeriodLabels[0] = getResources().getStringArray(R.array.daily_weight_res_button_text);
        timePeriodLabels[1] = getResources().getStringArray(R.array.weekly_weight_res_button_text);
        timePeriodLabels[2] = getResources().getStringArray(R.array.monthly_weight_res_button_text);
    }

    /**
     * The fragment registers itself as both the date-change and the button-press listener, so
     * range changes arrive in onDateChanged and premium checks in confirmPress. The integer
     * preference read here is passed on as startDayOfWeek.
     */
    private void setupDateSelection() {
        DateSelectionView dsv = rootView.findViewById(R.id.dateSelectionView);
        int startDayOfWeek = settings.getIntSettingFromPrefs("6");
        dsv.configure(getChildFragmentManager(),weightPlan,timePeriod,resolution,startDayOfWeek,this,this);
    }

    private void setupResolutionButtons() {
        MaterialButtonToggleGroup tb = rootView.findViewById(R.id.resolutionButtonGroup);
        // The initial button is checked before the listener is attached, so restoring the
        // selection does not run onButtonChecked.
        tb.check(resolutionButtonIds[resolution-4]);
        tb.addOnButtonCheckedListener(this);
    }

    private void setupTimePeriodButtons() {
        MaterialButtonToggleGroup tb = rootView.findViewById(R.id.timePeriodButtonGroup);
        // updateTimePeriodButtons may clamp timePeriod and checks a button. The listener is
        // attached afterwards so this first check is not handled as a user choice.
        updateTimePeriodButtons();
        tb.addOnButtonCheckedListener(this);
    }

    /**
     * Returns true only when a goal with a target objective exists, both goal times are positive,
     * startWeight is at least 1, the objective is not 2, and the chart shows weight. It controls
     * whether the planned chip is visible and whether addPlannedLine draws anything.
     */
    private boolean isGoalActive() {
        if ( goal == null) {
            return false;
        }
        Goals.TargetObjective to = goal.getTargetObjective();
        if ( to == null) {
            return false;
        }
        long startTime = to.getStartTime();
        long endTime = to.getEndTime();
        // Times and start weight below 1 count as unset. Objective 2 has no plan line in
        // updateGoalViews either.
        if ( startTime < 1 || endTime < 1 || startWeight < 1 || to.getObjective() ==2) {
            return false;
        }
        // The body-fat view (1) and the lean-mass view (2) have no weight plan, so the goal counts
        // as inactive there.
        if ( selectedChartData == 1 || selectedChartData== 2) {
            return false;
        }
        return true;
    }

    /**
     * The BMI chip is offered only while the chart shows weight (selectedChartData 0); otherwise
     * it is hidden.
     */
    final void updateBmiChip() {
        Chip bmiChip = rootView.findViewById(R.id.bmiChip);
        float height = AppSettings.getFloatSetting("47", activity);
        if ( selectedChartData != 0) {
            bmiChip.setVisibility(View.GONE);
        } else {
            bmiChip.setVisibility(View.VISIBLE);
        }
        // The listener is detached while the stored state is applied, so setting bmiChecked here
        // does not run onCheckedChanged and redraw the BMI lines.
        bmiChip.setOnCheckedChangeListener(null);
        bmiChip.setChecked(bmiChecked);
        bmiChip.setOnCheckedChangeListener(this);
    }

    /**
     * Pushes the new resolution and period into the date view after a toggle change.
     */
    private void updateDateSelection() {
        DateSelectionView dsv = rootView.findViewById(R.id.dateSelectionView);
        dsv.setResolutionAndPeriod(timePeriod,resolution);
    }

    /**
     * Fills the goal card from goal, currentWeight, startWeight and the planned weight at the
     * current time. Every value view is first set to the success color. Individual values turn to
     * the fail color when the weight moves against the objective or leaves the plan, and any such
     * failure (alarm) also recolors the whole current-weight block.
     */
    final void updateGoalViews() {
        Group goalGroup = rootView.findViewById(R.id.goalGroup);
        TextView goal_name = rootView.findViewById(R.id.goal_name);
        TextView goal_progress_value2 = rootView.findViewById(R.id.goal_progress_value2);
        TextView goal_progress_text2 = rootView.findViewById(R.id.goal_progress_text2);
        // Without a goal or target objective the card is hidden and only the name view shows the
        // no-goal text, so the later lookups of goal fields never see null.
        if ( goal == null || goal.getTargetObjective() == null ) {
            goalGroup.setVisibility(View.GONE);
            goal_progress_text2.setVisibility(View.GONE);
            goal_progress_value2.setVisibility(View.GONE);
            goal_name.setText(R.string.no_weight_goal);
            return;
        }
        goalGroup.setVisibility(View.VISIBLE);
        TextView goal_diff_value =  rootView.findViewById(R.id.goal_diff_value);
        TextView goal_diff_text =  rootView.findViewById(R.id.goal_diff_text);
        TextView goal_progress_value1 =  rootView.findViewById(R.id.goal_progress_value1);
        TextView goal_progress_text1 =  rootView.findViewById(R.id.goal_progress_text1);
        TextView currentWeight_value =  rootView.findViewById(R.id.currentWeight_value);
        TextView currentWeight_text1 =  rootView.findViewById(R.id.currentWeight_text1);
        TextView currentWeight_text2 =  rootView.findViewById(R.id.currentWeight_text2);
        ImageView currentWeight_arrowIcon =  rootView.findViewById(R.id.currentWeight_arrowIcon);
        // The views keep their colors between calls, so they are reset before the checks below;
        // otherwise a fail color from an earlier state would remain after the user is back on
        // track.
        goal_diff_value.setTextColor(getResources().getColor(R.color.weight_value_succeed));
        goal_progress_value1.setTextColor(getResources().getColor(R.color.weight_value_succeed));
        goal_progress_value2.setTextColor(getResources().getColor(R.color.weight_value_succeed));
        currentWeight_value.setTextColor(getResources().getColor(R.color.weight_value_succeed));
        currentWeight_text1.setTextColor(getResources().getColor(R.color.weight_value_succeed));
        currentWeight_text2.setTextColor(getResources().getColor(R.color.weight_value_succeed));
        ImageViewCompat.setImageTintList(currentWeight_arrowIcon,ColorStateList.valueOf(getResources().getColor(R.color.weight_value_succeed)));

        goal_name.setText(goal.getDescription(weightUnit,true,activity));
        // The change since the goal start. For example, a start of 80 and a current value of 78.5
        // give -1.5, which takes the "lost since" branch and shows 1.5.
        float diff = currentWeight - startWeight;
        boolean alarm = false;
        int objective;
        float targetValue;
        Goals.TargetObjective to = goal.getTargetObjective();
        targetValue = (float)to.getgoalValue(0);
        objective = to.getObjective();
        // Both values are needed. currentWeight is -1 before any reading, and goalStartTime is 0
        // when the goal has no start.
        if ( currentWeight > 0 && goalStartTime > 0) {
            StringBuilder sb = new StringBuilder();
            if ( diff > 0) {
                goal_diff_value.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(Math.abs(diff)),
                        weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                sb.append(getString(R.string.gained_since)).append(dateFormat.format(goalStartTime));
                goal_diff_text.setText(sb.toString());
            } else if ( diff < 0) {
                goal_diff_value.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(Math.abs(diff)),
                        weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                sb.append(getString(R.string.lost_since)).append(dateFormat.format(goalStartTime));
                goal_diff_text.setText(sb.toString());
            } else {
                // With no change at all, the card shows the current weight itself instead of a
                // zero difference.
                goal_diff_value.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(currentWeight),
                        weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                sb.append(getString(R.string.maintained_since)).append(dateFormat.format(goalStartTime));
                goal_diff_text.setText(sb.toString());
            }
            long now = System.currentTimeMillis();
            // Returns -1 outside the goal span or without valid goal data, which hides the second
            // progress line below.
            float planWeight = getPlannedWeightAt(now);
            switch (objective) {
                // Objective 0 treats weight above the target as the distance still to go, and any
                // gain since the start as a failure.
                case 0:
                    sb.setLength(0);
                    if (currentWeight - targetValue > 0) {
                        sb.append(getString(R.string.to_go));
                        goal_progress_text1.setText(sb.toString());
                        // The remaining distance is shown negated; for example, current 78 and
                        // target 75 display -3.
                        goal_progress_value1.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(-1 * (currentWeight - targetValue)),
                                weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                    } else {
                        sb.append(getString(R.string.below_target));
                        goal_progress_text1.setText(sb.toString());
                        goal_progress_value1.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(Math.abs(currentWeight - targetValue)),
                                weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                    }
                    if (diff > 0) {
                        goal_diff_value.setTextColor(getResources().getColor(R.color.weight_value_fail));
                        alarm = true;
                    }
                    if (planWeight > 0) {
                        sb.setLength(0);
                        goal_progress_value2.setVisibility(View.VISIBLE);
                        goal_progress_text2.setVisibility(View.VISIBLE);
                        // A margin of 0.05 above the plan still counts as following it; for
                        // example, plan 77.00 and current 77.04 pass.
                        if (currentWeight <= planWeight+0.05) {
                            sb.append(getString(R.string.following_plan_loose));
                            goal_progress_text2.setText(sb.toString());
                        } else {
                            sb.append(getString(R.string.not_following_plan_loose));
                            goal_progress_text2.setText(sb.toString());
                            goal_progress_value2.setTextColor(getResources().getColor(R.color.weight_value_fail));
                            alarm = true;
                        }
                        // The value is signed and positive when above the plan.
                        goal_progress_value2.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(currentWeight-planWeight),
                                weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                    } else {
                        goal_progress_text2.setVisibility(View.GONE);
                        goal_progress_value2.setVisibility(View.GONE);
                    }
                    if ( alarm) {
                        currentWeight_value.setTextColor(getResources().getColor(R.color.weight_value_fail));
                        currentWeight_text1.setTextColor(getResources().getColor(R.color.weight_value_fail));
                        currentWeight_text2.setTextColor(getResources().getColor(R.color.weight_value_fail));
                        ImageViewCompat.setImageTintList(currentWeight_arrowIcon,ColorStateList.valueOf(getResources().getColor(R.color.weight_value_fail)));
                    }
                    break;
                // Objective 1 mirrors objective 0: weight below the target is the distance to go,
                // a loss since the start is a failure, and the current weight must be at least the
                // plan minus 0.05.
                case 1:
                    sb.setLength(0);
                    if (targetValue - currentWeight > 0) {
                        goal_progress_value1.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(targetValue - currentWeight),
                                weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));

                        sb.append(getString(R.string.to_go));
                        goal_progress_text1.setText(sb.toString());
                    } else {
                        goal_progress_value1.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(Math.abs(targetValue - currentWeight)),
                                weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));

                        sb.append(getString(R.string.above_target));
                        goal_progress_text1.setText(sb.toString());
                    }
                    if (diff < 0) {
                        goal_diff_value.setTextColor(getResources().getColor(R.color.weight_value_fail));
                        alarm = true;
                    }
                    if ( planWeight > 0) {
                        goal_progress_value2.setVisibility(View.VISIBLE);
                        goal_progress_text2.setVisibility(View.VISIBLE);
                        sb.setLength(0);
                        if (currentWeight >= planWeight-0.05) {
                            // While following the plan, the absolute distance is shown; the
                            // failing branch below shows the signed difference, which is negative
                            // when below the plan.
                            goal_progress_value2.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(Math.abs(currentWeight - planWeight)),
                                    weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                            sb.append(getString(R.string.following_plan_gain));
                            goal_progress_text2.setText(sb.toString());
                        } else {
                            sb.append(getString(R.string.not_following_plan_gain));
                            goal_progress_text2.setText(sb.toString());
                            goal_progress_value2.setTextColor(getResources().getColor(R.color.weight_value_fail));
                            alarm = true;
                            goal_progress_value2.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(currentWeight - planWeight),
                                    weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                        }
                    } else {
                        goal_progress_text2.setVisibility(View.GONE);
                        goal_progress_value2.setVisibility(View.GONE);
                    }
                    if ( alarm) {
                        currentWeight_value.setTextColor(getResources().getColor(R.color.weight_value_fail));
                        currentWeight_text1.setTextColor(getResources().getColor(R.color.weight_value_fail));
                        currentWeight_text2.setTextColor(getResources().getColor(R.color.weight_value_fail));
                        ImageViewCompat.setImageTintList(currentWeight_arrowIcon,ColorStateList.valueOf(getResources().getColor(R.color.weight_value_fail)));
                    }
                    break;
                // Objective 2 shows the signed target-minus-current value for any difference, and
                // the current weight with the maintain text only on an exact match. No plan line
                // is shown for it.
                case 2:
                    sb.setLength(0);
                    float diffval = targetValue-currentWeight;
                    // True for any nonzero difference; NaN fails both tests and falls through to
                    // the maintain text.
                    if ( diffval > 0 || diffval < 0) {
                        sb.append(getString(R.string.to_go));
                        goal_progress_text1.setText(sb.toString());
                        goal_progress_value1.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(diffval),
                                weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                    } else {
                        sb.append(getString(R.string.maintain_target));
                        goal_progress_text1.setText(sb.toString());
                        goal_progress_value1.setText(WeightEntry.convertWeightUnitTextSize(valueFormatter.format(currentWeight),
                                weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value)));
                    }
                    goal_progress_text2.setVisibility(View.GONE);
                    goal_progress_value2.setVisibility(View.GONE);
                    break;
            }
            // The arrow follows the sign of the change since the goal start, not of the distance
            // to the target.
            if (diff > 0) {
                currentWeight_arrowIcon.setImageResource(R.drawable.ic_baseline_arrow_upward_24);
            } else if (diff < 0) {
                currentWeight_arrowIcon.setImageResource(R.drawable.ic_baseline_arrow_downward_24);
            } else {
                currentWeight_arrowIcon.setImageResource(R.drawable.ic_baseline_arrow_forward_24);
            }

            CharSequence htmlText = WeightEntry.convertWeightUnitTextSize(valueFormatter.format(currentWeight),
                    weightUnit,getResources().getInteger(R.integer.weight_goal_difftext_font_size_value));
            currentWeight_value.setText(htmlText);
            // The secondary label is cleared because the value view now carries the formatted
            // weight and unit.
            currentWeight_text1.setText("");
        } else {
            // The card is hidden when there is no positive current weight or no goal start time,
            // but the diff text is forced visible to explain why.
            goalGroup.setVisibility(View.GONE);
            goal_diff_text.setVisibility(View.VISIBLE);
            goal_diff_text.setText(R.string.no_current_weight);
            goal_progress_text2.setVisibility(View.GONE);
            goal_progress_value2.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the change across the visible range as the last entry minus the first entry of the
     * primary data set; for example, a first value of 82.0 and a last value of 80.5 give -1.5 and
     * the lost text. The summary group is shown only when that data set has entries.
     */
    final void updateSummary() {
        TextView tv = rootView.findViewById(R.id.iconTextView1);
        ImageView iv = rootView.findViewById(R.id.arrowIcon);
        Group group = rootView.findViewById(R.id.group1);
        boolean show = false;
        if ( weightData != null) {
            LineDataSet ads = weightData.getPrimaryLineDataSet();
            if (ads != null && ads.getEntryCount() > 0) {
                float curr = ads.getEntryForIndex(ads.getEntryCount() - 1).getY();
                float prev = ads.getEntryForIndex(0).getY();
                float diff = curr - prev;
                String gainText = "",unitText="",secondText="";
                if ( diff > 0) {
                    gainText = getString(R.string.gained);
                    if ( diff>0) {
                        unitText = "+";
                    }
                    // A gain gets a leading "+"; the loss and no-change branches add no sign of
                    // their own.
                    unitText += UnitFormatter.formatMeasure(diff,weightData.primaryType,weightUnit);
                    iv.setImageResource(R.drawable.ic_baseline_arrow_upward_24);
                } else if (diff < 0) {
                    gainText = getString(R.string.lost);
                    unitText = UnitFormatter.formatMeasure(diff,weightData.primaryType,weightUnit);
                    iv.setImageResource(R.drawable.ic_baseline_arrow_downward_24);
                } else {
                    gainText = getString(R.string.gained);
                    unitText = UnitFormatter.formatMeasure(diff,weightData.primaryType,weightUnit);
                    iv.setImageResource(R.drawable.ic_baseline_arrow_forward_24);
                }
                secondText = getString(R.string.this_time_period);
                SpannableStringBuilder builder =
                        new SpannableStringBuilder();
                builder.append(gainText).append(unitText).append(secondText);
                // The colored span covers only the number, from the end of gainText to the end of
                // unitText, so the surrounding words keep the default color.
                builder.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.activity_major_text_color)),
                        gainText.length()
                        , gainText.length()+unitText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                tv.setText(builder);
                show = true;
            }

        }
        if ( show) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }

    /**
     * The arguments bundle is empty. The fade-through enter transition is limited to the layout's
     * root view id.
     */
    public static WeightFragment newInstance() {
        WeightFragment fragment = new WeightFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        Visibility ft = new com.google.android.material.transition.platform.MaterialFadeThrough();
        ft.addTarget(R.id.wightlayout);
        fragment.setEnterTransition(ft);
        return fragment;
    }

    /**
     * The group listener is removed while the chip matching selectedChartData is checked, so the
     * programmatic check does not run onCheckedChanged and start a reload.
     */
    final void updateChartTypeChips() {
        ChipGroup cg = rootView.findViewById(R.id.chartTypeChipGroup);
        Chip weightChip = rootView.findViewById(R.id.weightChip);
        Chip bodyfatChip = rootView.findViewById(R.id.bodyfatChip);
        Chip leanMassChip = rootView.findViewById(R.id.leanMassChip);
        cg.setOnCheckedChangeListener(null);
        if ( selectedChartData == 0) {
            weightChip.setChecked(true);
        } else if ( selectedChartData == 1)
            bodyfatChip.setChecked(true);
        else if ( selectedChartData == 2)
            leanMassChip.setChecked(true);
        cg.setOnCheckedChangeListener(this);
        cg.setVisibility(View.VISIBLE);
    }

    /**
     * Labels come from the row for the current resolution. timePeriod is then clamped to a value
     * that has a button in that row, and that button is checked. For example, moving from daily
     * period 1 to monthly raises timePeriod to 3 and checks the second button; the first button is
     * hidden for monthly because no monthly period maps to it.
     */
    private void updateTimePeriodButtons() {
        MaterialButtonToggleGroup tb = rootView.findViewById(R.id.timePeriodButtonGroup);
        Button b_firstTimePeriod = rootView.findViewById(R.id.firstTimePeriod);
        Button b_secondTimePeriod = rootView.findViewById(R.id.secondTimePeriod);
        Button b_thirdTimePeriod = rootView.findViewById(R.id.thirdTimePeriod);
        Button b_fourthTimePeriod = rootView.findViewById(R.id.fourthTimePeriod);
        b_firstTimePeriod.setText(timePeriodLabels[resolution-4][0]);
        b_secondTimePeriod.setText(timePeriodLabels[resolution-4][1]);
        b_thirdTimePeriod.setText(timePeriodLabels[resolution-4][2]);
        b_fourthTimePeriod.setText(timePeriodLabels[resolution-4][3]);
        switch (resolution) {
            case 4:
                if ( timePeriod > 4) {
                    timePeriod = 4;
                }
                b_firstTimePeriod.setVisibility(View.VISIBLE);
                break;
            case 5:
                b_firstTimePeriod.setVisibility(View.VISIBLE);
                if ( timePeriod <=1) {
                    timePeriod = 2;
                }
                break;
            case 6:
                b_firstTimePeriod.setVisibility(View.GONE);
                if ( timePeriod < 3) {
                    timePeriod = 3;
                }
                break;
        }
        // If this check fires the period group's listener, the button's value in timePeriodValues
        // equals timePeriod, so onButtonChecked returns early without a second update.
        tb.check(timePeriodButtonIds[resolution-4][timePeriod]);
    }

    /**
     * Builds the initial range from the current time, the resolution, the period and the stored
     * integer preference, then initializes the view model with it. The focus range is set only
     * when the view model has none, so a range already held by the activity-scoped model is kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startCalendar = Calendar.getInstance();
        startCalendar.add(Calendar.WEEK_OF_YEAR,-13);
        Calendar endCalendar = Calendar.getInstance();
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        if ( resolution == 5) {
            timePeriod = 3;
        } else if (resolution == 6) {
            timePeriod = 4;
        }

        // Settings and the view model need an attached activity.
        if ( getActivity() != null) {
            settings = new AppSettings(getActivity());
            viewModel = new ViewModelProvider(getActivity()).get(GoalsViewModel.class);
            TripleCalendar tripleCalendar = FitDataHelper.buildRange(endCalendar,resolution,timePeriod,settings.getIntSettingFromPrefs("6"));
            viewModel.initialize(settings,tripleCalendar);
            if ( viewModel.getFocusRange().getValue() == null) {
                viewModel.setFocusRange(tripleCalendar);
            }
        }
        activity = (BaseActivity)getActivity();
        weightUnit = AppSettings.getIntSetting("48",activity);
        valueFormatter = new UnitFormatter(8,weightUnit);
        // Runs after the unit is known, and before onCreateView reads the label table.
        loadButtonLabels();
    }

    /**
     * Goal actions depend on whether a weight goal exists. updateGoals calls invalidateOptionsMenu
     * when the goal appears or disappears, so this runs again with the new state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.weight_frag_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        if ( goal == null) {
            menu.findItem(R.id.action_delete_goal).setVisible(false);
            menu.findItem(R.id.action_edit_goal).setVisible(false);
        } else {
            menu.findItem(R.id.action_new_goal).setVisible(false);
        }
    }

    /**
     * Order matters here. The goals are read first so the goal card has data, the saved chip state
     * is restored before the controls are built, and a cached chart config overrides resolution,
     * timePeriod and selectedIds before the toggle buttons are set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.weight_fragment, container, false);
        FitBrowserApplication.logScreenView(getActivity(),"WeightFragment");
        activity = (BaseActivity) getActivity();
        setHasOptionsMenu(true);

        LiveData<ArrayList<Goals>> vmg = viewModel.getGoals();
        goalsList = vmg.getValue();
        // The current value is read directly so the first layout does not wait for the observer.
        updateGoals(goalsList);

        vmg.observe(getViewLifecycleOwner(),new GoalsObserver(this));

        viewModel.getSelectedGoalIndex().observe(getViewLifecycleOwner(), new SelectedGoalObserver(this));

        // The keys must match those written in onSaveInstanceState.
        if ( savedInstanceState != null) {
            currentWeight = savedInstanceState.getFloat("CURR_WEIGHT",currentWeight);
            currentBodyWeight = savedInstanceState.getFloat("CURR_BODY_WEIGHT",currentBodyWeight);
            startWeight = savedInstanceState.getFloat("START_WEIGHT",startWeight);
            plannedChecked = savedInstanceState.getBoolean("PLAN_CHIP_CHECKED",false);
            bmiChecked = savedInstanceState.getBoolean("BMI_CHIP_CHECKED",false);
            selectedChartData = savedInstanceState.getInt("SELECTED_CHART_DATA",0);
        }

        LiveData<FitChartBuilder> vm = viewModel.getActivitySummary();
        weightData = vm.getValue();
        vm.observe(getViewLifecycleOwner(),new WeightChartObserver(this));

        LiveData<TripleCalendar> cvm = viewModel.getFocusRange();
        weightPlan = cvm.getValue();
        cvm.observe(getViewLifecycleOwner(),new SelectionObserver(this));

        LiveData<WeightMeasurement> rl = viewModel.getTargetRange();
        weightPlanList = rl.getValue();
        rl.observe(getViewLifecycleOwner(),new DataChangeObserver(this));

        // loadData stores resolution as columnCount and timePeriod as rowCount, so reading them
        // back keeps the buttons in step with the cached chart.
        if ( weightData != null) {
            ChartOptions co = weightData.config;
            resolution = co.columnCount;
            timePeriod = co.rowCount;
            selectedIds = co.selectedIds;
        }
        setupResolutionButtons();
        setupTimePeriodButtons();
        updateGoalViews();
        setupDateSelection();
        // plannedChecked already equals the restored flag, so no transition runs; only the chip's
        // visibility and checked state are applied.
        setPlannedMode(plannedChecked);
        updateChart(false);
        updateBmiChip();
        updateChartTypeChips();
        updateSummary();
        account = FitBrowser.signInSilently(activity);
        // With nothing cached, the content is hidden and a first load starts. An end time of 0
        // selects the focus-range path in loadData, with goalStartTime passed as the timeout
        // value.
        if ( weightData == null) {
            Group group = rootView.findViewById(R.id.whole_group);
            group.setVisibility(View.GONE);
            WeightFragment.this.loadData(account,goalStartTime,0L,false);
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if ( id == R.id.action_add) {
            // A negative value means no reading yet, so the dialog starts from 0.
            float weight = currentWeight >= 0 ? currentWeight : (float)0;
            AddWeightDialogFragment newFragment = AddWeightDialogFragment.newInstance(0,weight,currentBodyWeight, weightUnit,
                    1,false);
            newFragment.show(getChildFragmentManager().beginTransaction(),AddWeightDialogFragment.TAG);
        } else if ( id == R.id.action_edit) {
            FitCompanionPopupActivity.startForResult(activity,"Edit weight", 8,activity.isPremium(),null,
                    new EditWeightListener(this));
        } else if ( id == R.id.action_new_goal || id == R.id.action_edit_goal) {
            // Looked up from the current list so the dialog edits the goal at its present
            // position.
            int goalIndex = Goals.getWeightGoalIndex(goalsList);
            WeightGoalDialog wgd = WeightGoalDialog.newInstance(goal,goalIndex, weightUnit);
            wgd.show(getChildFragmentManager().beginTransaction(), WeightGoalDialog.TAG);
        } else if ( id == R.id.action_delete_goal) {
            if ( goal != null) {
                int units = activity.getHelper().getIntSettingFromPrefs("1");
                String desc = goal.getDescription(units,false,getContext());
                // The index is found again when the user confirms, not when the dialog opens. A
                // result of -1 means there is no weight goal, and nothing is deleted.
                DialogFactory.PositiveListener confirmAction = () -> {
                    int goalIndex = Goals.getWeightGoalIndex(goalsList);
                    if ( goalIndex != -1) {
                        long goalId = viewModel.deleteGoal(goalIndex);
                        DashboardFragment.updateWidgets(goalId,activity,activity.getHelper());
                    }
                };

                DialogFactory.showYesNoDialogNoCancel(activity,
                        null,
                        "Do you want to delete saved goal:\n"+desc,
                        confirmAction).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the goal figures and chip states are saved; the chart itself is kept in the
     * activity-scoped view model.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putFloat("CURR_WEIGHT",currentWeight);
        bundle.putFloat("CURR_BODY_WEIGHT",currentBodyWeight);
        bundle.putFloat("START_WEIGHT",startWeight);
        bundle.putBoolean("PLAN_CHIP_CHECKED",plannedChecked);
        bundle.putBoolean("BMI_CHIP_CHECKED",bmiChecked);
        bundle.putInt("SELECTED_CHART_DATA",selectedChartData);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Passes later as true so the loading flag is stored as well as shown.
     */
    void setChartLoading(boolean f) {
        setLoadingState(f,true);
    }

    /**
     * Hides the resolution, period and date controls while the plan is shown, and restores them
     * when it is turned off. The animation runs only when the state really changes. The chip
     * itself is visible only while isGoalActive holds.
     */
    final void setPlannedMode(boolean f) {
        ConstraintLayout layout = (ConstraintLayout) rootView.findViewById(R.id.constraintLayout);
        boolean hasActiveGoal = false;
        boolean changed = false;
        Chip plannedChip = rootView.findViewById(R.id.plannedChip);
        hasActiveGoal = isGoalActive();
        if ( hasActiveGoal) {
            plannedChip.setVisibility(View.VISIBLE);
        } else {
            plannedChip.setVisibility(View.GONE);
        }
        if ( f != plannedChecked) {
            MaterialButtonToggleGroup tb = rootView.findViewById(R.id.timePeriodButtonGroup);
            MaterialButtonToggleGroup rb = rootView.findViewById(R.id.resolutionButtonGroup);
            DateSelectionView dv = rootView.findViewById(R.id.dateSelectionView);
            changed = true;
            int duration = 100;
            // In androidx.transition, Fade mode 2 is OUT and mode 1 is IN, and ordering 1 is
            // sequential, so the set fades out, moves bounds and then fades in.
            androidx.transition.Transition fadeOut = new androidx.transition.Fade(2);
            androidx.transition.Transition fadeIn = new androidx.transition.Fade(1);
            androidx.transition.ChangeBounds bounds = new androidx.transition.ChangeBounds();
            fadeOut.setDuration(duration);
            androidx.transition.TransitionSet tset = new androidx.transition.TransitionSet();
            tset.setOrdering(1);
            tset.addTransition(fadeOut);
            tset.addTransition(bounds);
            tset.addTransition(fadeIn);

            if ( f) {
                // beginDelayedTransition must come before the visibility changes so it can capture
                // the starting layout.
                androidx.transition.TransitionManager.beginDelayedTransition(layout,tset);
                tb.setVisibility(View.GONE);
                rb.setVisibility(View.GONE);
                dv.setVisibility(View.GONE);
            } else {
                androidx.transition.TransitionManager.beginDelayedTransition(layout,tset);
                tb.setVisibility(View.VISIBLE);
                rb.setVisibility(View.VISIBLE);
                dv.setVisibility(View.VISIBLE);
            }
        }

        plannedChecked = f;
        // The listener is detached so setting the checked state here does not run onCheckedChanged
        // again.
        plannedChip.setOnCheckedChangeListener(null);
        plannedChip.setChecked(plannedChecked);
        plannedChip.setOnCheckedChangeListener(this);
        if (changed) {
            layout.invalidate();
        }
    }

    /**
     * Case 0 prompts only when the range starts earlier than startCalendar, case 1 never prompts,
     * and case 2 always prompts. The result is the negation of showPremiumPrompt's return value.
     * Any other value, or a missing activity, gives false.
     */
    @Override
    public boolean confirmPress(int oldResolution) {
        if ( activity == null) {
            return false;
        }
        switch (oldResolution) {
            case 0:
                if ( weightPlan.firstCalendar.before(startCalendar)) {
                    String message = "Premium version required to see all weight history.";
                    return !activity.showPremiumPrompt(message);
                } else {
                    return false;
                }
            case 1:
                return false;
            case 2:
                String message = "Premium version required to change date freely to see all weight history.";
                return !activity.showPremiumPrompt(message);
        }
        return false;
    }

    /**
     * Sets the value of the progress bar that onSelected drives during a load.
     */
    private void setProgress(int value) {
        ProgressBar progressBar = rootView.findViewById(R.id.hr_determine_progressBar2);
        if ( value == 0 || value ==1) {
            progressBar.setProgress(value);
        } else {
            progressBar.setProgress(value);
        }
    }

    /**
     * Takes the weight goal from the list and copies its times, its start value and, when progress
     * exists, its current value, clamping negative values to 0. The menu is invalidated only when
     * a goal appears or disappears, so the new, edit and delete actions are shown or hidden.
     */
    void updateGoals(ArrayList<Goals> goalsList) {
        int newGoalIndex = Goals.getWeightGoalIndex(goalsList);
        boolean update = false;
        if (newGoalIndex != -1) {
            if ( goal == null) {
                update = true;
            }
            goal = goalsList.get(newGoalIndex);
            Goals.TargetObjective to = goal.getTargetObjective();
            Goals.TargetObjective planTo = new Goals.TargetObjective(to.getDataTypeIndex(), to.getgoalValue(0),to.getObjective(),0,to.getStartTime(), to.getEndTime());
            planGoal = new Goals(planTo, 0,true);
            goalStartTime = to.getStartTime();
            goalEndTime = to.getEndTime();
            startWeight = to.getValueAtStartTime(0);
            // A negative start value becomes 0, which isGoalActive and getPlannedWeightAt both
            // treat as having no start weight.
            if ( startWeight < 0 ) {
                startWeight = 0;
            }

            Goals.TargetGoalProgress tgp = goal.getTargetGoalProgress();
            if (tgp != null) {
                currentWeight = tgp.getCurrentValue(0);
                if (currentWeight < 0) {
                    currentWeight = 0;
                }
            }
        } else {
            if ( goal != null) {
                update = true;
            }
            goal = null;
            planGoal = null;
        }
        if (update) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Shows or hides the second of the two progress bars; loadData and onSelected switch between
     * the two.
     */
    void setProgressVisible(boolean f) {
        ProgressBar progressBar = rootView.findViewById(R.id.hr_progressBar2);
        if (f) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds chart options for one of two ranges. An end time of 0 or less uses the view model's
     * focus range with the current resolution, period and chart type. A positive end time covers
     * the goal span at fixed daily resolution with period 2, weight only and no timeout.
     */
    final void loadData(GoogleSignInAccount account,long goalStartTime, long goalEndTime, boolean force) {
        ChartOptions opts;
        if ( goalEndTime <= 0) {
            // secondary data type: 14 = body fat (needed for lean mass), 0 = none
            int type = 14;
            // For body fat the primary type becomes 14 and no secondary series is loaded. Weight
            // loads type 8 alone. Lean mass loads weight with body fat as the secondary type.
            if (selectedChartData == 1) {
                selectedRange = 14;
                type = 0;
            } else if ( selectedChartData == 2){
                selectedRange = 8;
            } else {
                selectedRange = 8;
                type = 0;
            }
            ChartOptions.Builder builder = new ChartOptions.Builder(viewModel.getFocusRange().getValue());
            // The page size carries the secondary type and the page index the primary type;
            // buildLeanMassData later writes 0 and 15 into the same two fields for lean mass.
            builder.setPageSize(type);
            builder.setPageIndex(selectedRange);
            builder.setColumnCount(resolution);
            builder.setRowCount(timePeriod);
            builder.setSelectedIds(selectedIds);
            builder.setExcludedIds(new ArrayList<Integer>());
            // Callers in this class pass 0 here except the first load in onCreateView, which
            // passes goalStartTime.
            builder.setTimeout(goalStartTime);
            opts = builder.build();
        } else {
            TripleCalendar range = new TripleCalendar();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(goalStartTime);
            // This setter moves the time to the start of the goal's first day. It does not touch
            // milliseconds, so they stay as in the goal start time.
            calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,0);
            range.firstCalendar = calendar;
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(goalEndTime);
            // The end is moved to 23:59:59 on the goal's last day, so readings taken late that day
            // are included.
            calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),23,59,59);
            range.secondCalendar = calendar;
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(goalStartTime);
            range.thirdCalendar = calendar;
            ChartOptions.Builder builder = new ChartOptions.Builder(range);
            builder.setPageSize(0);
            builder.setPageIndex(8);
            builder.setColumnCount(4);
            builder.setRowCount(2);
            builder.setSelectedIds(selectedIds);
            builder.setExcludedIds(new ArrayList<Integer>());
            builder.setTimeout(0L);
            opts = builder.build();
        }
        dataLoaded = true;
        // If a load is already marked as loading, the chart progress bar is kept and the other bar
        // hidden; otherwise the opposite pair is shown.
        if ( !suppressLoading) {
            if (loading) {
                setChartLoading(true);
                setProgressVisible(false);
            } else {
                setChartLoading(false);
                setProgressVisible(true);
            }
        }
        // The fragment itself is passed along, and it implements GoalsViewModel.SelectionListener.
        this.viewModel.loadSummaryChart(opts,settings,account,this,force, 7);
    }

    /**
     * Toggle groups report both checks and unchecks, so unchecks are ignored. Resolution changes
     * clamp and re-check the period through updateTimePeriodButtons. Period changes map the button
     * to a value and return early when it is unchanged. Periods above 3 require the premium
     * prompt. Every accepted change ends in updateDateSelection.
     */
    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if ( isChecked == false) {
            return;
        }
        int oldTimePeriod = timePeriod;
        if ( group.getId() == R.id.resolutionButtonGroup) {
            switch (checkedId) {
                case R.id.daily:
                    resolution = 4;
                    updateTimePeriodButtons();
                    break;
                case R.id.weekly:
                    resolution = 5;
                    updateTimePeriodButtons();
                    break;
                case R.id.monthly:
                    resolution = 6;
                    updateTimePeriodButtons();
                    break;
            }
        } else if ( group.getId() == R.id.timePeriodButtonGroup) {
            switch (checkedId) {
                case R.id.firstTimePeriod:
                    if ( timePeriodValues[resolution-4][0] == oldTimePeriod) {
                        return;
                    }
                    timePeriod = timePeriodValues[resolution-4][0];
                    break;
                case R.id.secondTimePeriod:
                    if ( timePeriodValues[resolution-4][1] == oldTimePeriod) {
                        return;
                    }
                    timePeriod = timePeriodValues[resolution-4][1];
                    break;
                case R.id.thirdTimePeriod:
                    if ( timePeriodValues[resolution-4][2] == oldTimePeriod) {
                        return;
                    }
                    timePeriod = timePeriodValues[resolution-4][2];
                    break;
                case R.id.fourthTimePeriod:
                    if ( timePeriodValues[resolution-4][3] == oldTimePeriod) {
                        return;
                    }
                    timePeriod = timePeriodValues[resolution-4][3];
                    break;
            }
            // For example, the fourth weekly button gives 5, which is above 3 and triggers the
            // prompt; when the prompt returns false, the old period and its button are restored.
            if ( timePeriod > 3 && activity != null) {
                String message = "Premium version required to see more than three months weight history.";
                if ( !activity.showPremiumPrompt(message)) {
                    timePeriod = oldTimePeriod;
                    // Re-checking the old button runs this listener again, and it returns early
                    // because the value equals timePeriod.
                    group.check(timePeriodButtonIds[resolution-4][timePeriod]);
                    return;
                }
            }
        }
        updateDateSelection();
    }

    /**
     * Colors the chart by primary type, then, when a primary series exists, adds the point-marker
     * series, styles both axes, fits the range, colors the legend and adds the planned line and
     * any BMI overlay. Without a primary series, the no-data text matching the chosen chart type
     * is shown instead.
     */
    void updateChart(boolean updateGoalValues) {
        int color = getResources().getColor(R.color.weightPrimaryAccent);
        int colorLabel = R.color.weightPrimaryAccent;

        // data types: 14 = body fat, 15 = lean mass
        if ( weightData != null && weightData.primaryType == 14) {
            color = getResources().getColor(R.color.bodyfatPrimaryAccent);
            colorLabel = R.color.bodyfatPrimaryAccent;
        } else if ( weightData != null && weightData.primaryType == 15) {
            color = getResources().getColor(R.color.leanMassPrimaryAccent);
            colorLabel = R.color.leanMassPrimaryAccent;
        }
        ChartDataView chartView = rootView.findViewById(R.id.chartData);
        chartView.setRightYAxisStartWith0(false);
        chartView.setLeftYAxisStartWith0(false);
        chartView.setLineColor(color);
        chartView.setChartData(weightData,true);

        if ( weightData != null) {
            // Existing limit lines are removed before this render adds its own.
            chartView.clearLimitLines();
            LineDataSet mainSet = weightData.getPrimaryLineDataSet();
            if ( mainSet != null) {
                LineDataSet circleData = WeightEntry.getCircleDataSet(weightData,activity,colorLabel,YAxis.AxisDependency.RIGHT);
                if ( circleData != null) {
                    chartView.getLineData().addDataSet(circleData);
                    // The last marker entry is the latest reading. It updates currentWeight or
                    // currentBodyWeight only on daily charts (columnCount 4) and only when the
                    // caller asks for it.
                    float value = circleData.getEntryForIndex(circleData.getEntryCount()-1).getY();
                    if ( value > 0) {
                        if ( weightData.config.columnCount == 4
                                && updateGoalValues) {
                            if ( weightData.primaryType == 8) {
                                currentWeight = value;
                            } else if ( weightData.primaryType == 14) {
                                currentBodyWeight = value;
                            }
                        }
                    }
                }
                YAxis rightYAxis = chartView.getAxisRight();
                List<LimitLine> limitLines = rightYAxis.getLimitLines();
                // The first limit line on the right axis is recolored in the goal-line color.
                if ( limitLines != null && limitLines.size() > 0) {
                    LimitLine line = limitLines.get(0);
                    line.setLineColor(getResources().getColor(R.color.weightGoalLineColor));
                }

                YAxis leftYAxis = chartView.getAxisLeft();
                leftYAxis.setDrawLabels(true);
                // The left axis copies the right axis's text color and formatter, so both sides
                // show the same labels.
                leftYAxis.setTextColor(rightYAxis.getTextColor());
                leftYAxis.setEnabled(true);
                leftYAxis.setDrawGridLines(true);
                leftYAxis.setValueFormatter(rightYAxis.getValueFormatter());
                adjustAxes(weightData,leftYAxis,rightYAxis);
                mainSet.setLineWidth(1.3f);
                mainSet.setDrawCircles(false);
                mainSet.setLineWidth(2.0f);
                com.github.mikephil.charting.data.LineDataSet averageSet = weightData.getAverageLineDataSet();
                if ( averageSet != null) {
                    averageSet.setFillColor(color);
                }
                XAxis xAxis = chartView.getXAxis();
                xAxis.setAxisMinimum(0);
                // The x axis spans from index 0 to the builder's last index, and addPlannedLine
                // reads this maximum to clip the plan.
                xAxis.setAxisMaximum((float) (weightData.getLastIndex()));
                Legend legend = chartView.getLegend();
                colorLegend(legend);
                // The planned line is added after adjustAxes has fixed the range it draws into.
                addPlannedLine(chartView,weightData.getUnitSystem());
                legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                legend.setDrawInside(false);
                legend.setXEntrySpace(4);
                legend.setYEntrySpace(0);
                legend.setWordWrapEnabled(true);
                // The BMI overlay is applied again after adjustAxes, because updateBmiLine widens
                // the range that adjustAxes set. It passes draw as false because animateChart
                // redraws afterwards.
                if (bmiChecked) {
                    float height = AppSettings.getFloatSetting("47",activity);
                    updateBmiLine(height,bmiChecked,false);
                }
                mainSet.setColor(color);
            } else {
                if ( selectedChartData == 1) {
                    chartView.setNoDataText(this.getString(R.string.no_body_fat_data));
                } else if ( selectedChartData == 2) {
                    chartView.setNoDataText(this.getString(R.string.no_lean_data));
                } else {
                    chartView.setNoDataText(this.getString(R.string.no_weight_data));
                }
            }
        } else {
            if ( selectedChartData == 1) {
                chartView.setNoDataText(this.getString(R.string.no_body_fat_data));
            } else if ( selectedChartData == 2) {
                chartView.setNoDataText(this.getString(R.string.no_lean_data));
            } else {
                chartView.setNoDataText(this.getString(R.string.no_weight_data));
            }
        }
        chartView.animateChart(false,true);
    }

    /**
     * Resets both axes, then fits them around the data; the maximum also covers the trend series
     * and the minimum also covers the extra series. With a goal of 0 or more, the span includes
     * the goal. The margin is 30 percent of the span beyond the goal when the goal lies outside
     * the data, and 50 percent beyond the data otherwise.
     */
    private void adjustAxes(FitChartBuilder weightData, YAxis leftYAxis, YAxis rightYAxis) {
        float goalValue = (float)weightData.getPrimaryGoal();
        LineDataSet set = weightData.getPrimaryLineDataSet();
        rightYAxis.resetAxisMaximum();
        leftYAxis.resetAxisMaximum();
        rightYAxis.resetAxisMinimum();
        leftYAxis.resetAxisMinimum();
        float yAxisMax = set.getYMax();
        DataSet trend = weightData.getAverageLineDataSet();
        if ( trend != null && trend.getYMax() > yAxisMax) {
            yAxisMax = trend.getYMax();
        }
        float yAxisMin = set.getYMin();
        DataSet projection = weightData.getExtraLineDataSet();
        if ( projection != null && projection.getYMin() < yAxisMin) {
            yAxisMin = projection.getYMin();
        }


        float yMaxAngle,yMinAngle;
        if ( goalValue >= 0) {
            // For example, data from 78 to 82 with goal 75 gives a span of 7; the goal is below
            // the data, so the minimum is 72.9 and the maximum is 82 + 3.5 = 85.5.
            float goalAndMaxDiff = Math.max(goalValue, yAxisMax) - Math.min(goalValue, yAxisMin);
            if ( goalValue > yAxisMax) {
                yMaxAngle = goalValue+goalAndMaxDiff*0.30f;
                rightYAxis.setAxisMaximum(yMaxAngle);
                leftYAxis.setAxisMaximum(yMaxAngle);
            } else {
                yMaxAngle = yAxisMax+goalAndMaxDiff*0.5f;
                rightYAxis.setAxisMaximum(yMaxAngle);
                leftYAxis.setAxisMaximum(yMaxAngle);
            }
            if ( goalValue < yAxisMin) {
                yMinAngle = goalValue-goalAndMaxDiff*0.30f;
                rightYAxis.setAxisMinimum(yMinAngle);
                leftYAxis.setAxisMinimum(yMinAngle);
            } else {
                yMinAngle = yAxisMin-goalAndMaxDiff*0.5f;
                rightYAxis.setAxisMinimum(yMinAngle);
                leftYAxis.setAxisMinimum(yMinAngle);
            }
        } else {
            // Without a goal, the margin is half the data range. For flat data such as 80 to 80,
            // the range becomes 79 to 81; the margin stays 0 because the range was measured before
            // the bump.
            float plan = Math.abs(yAxisMax-yAxisMin);
            if ( plan == 0) {
                yAxisMax += 1;
                yAxisMin -= 1;
            }
            float diff = plan*0.5f;
            yMinAngle = yAxisMin-diff;
            rightYAxis.setAxisMinimum(yMinAngle);
            leftYAxis.setAxisMinimum(yMinAngle);
            yMaxAngle = yAxisMax+diff;
            rightYAxis.setAxisMaximum(yMaxAngle);
            leftYAxis.setAxisMaximum(yMaxAngle);
        }
    }

    /**
     * Matches labels by substring in this order, so a label containing both "Body Fat" and
     * "Weight" gets the body-fat color; entries with no match keep their color.
     */
    private void colorLegend(Legend legend) {
        for (LegendEntry entry:legend.getEntries()
        ) {
            if ( entry.label != null && entry.label.contains("Body Fat")) {
                entry.formColor = getResources().getColor(R.color.bodyfatPrimaryAccent);
            } else if ( entry.label != null && entry.label.contains("Weight")) {
                entry.formColor = getResources().getColor(R.color.weightPrimaryAccent);
            } else if ( entry.label != null && entry.label.contains("Lean")) {
                entry.formColor = getResources().getColor(R.color.leanMassPrimaryAccent);
            }
        }
    }

    /**
     * loadData reads the focus range back from the view model, so it is stored first. An end time
     * of 0 selects the focus-range path.
     */
    @Override
    public void onDateChanged(TripleCalendar focusRange) {
        viewModel.setFocusRange(focusRange);
        loadData(account,0,0L,false);
    }

    /**
     * When later is true, the loading flag is stored as well. The bar is reset to 0 each time it
     * is shown or hidden.
     */
    private void setLoadingState(boolean value,boolean later) {
        if ( later) {
            loading = value;
        }
        ProgressBar progressBar = rootView.findViewById(R.id.hr_determine_progressBar2);
        progressBar.setProgress(0);
        if ( value) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The first progress report of a load switches to the chart progress bar and records the start
     * time. A report of 100 switches back only when more than 3 seconds have passed since then;
     * for example, 100 after 1.2 seconds leaves the bar up, while 100 after 4 seconds hides it.
     */
    @Override
    public void onSelected(int value) {
        if ( !loading) {
            setProgressVisible(false);
            setChartLoading(true);
            lastProgressTime = System.currentTimeMillis();
        }
        setProgress(value);
        if ( System.currentTimeMillis()-lastProgressTime > 3000) {
            if ( value == 100) {
                setChartLoading(false);
                setProgressVisible(true);
            }
        }
    }

    /**
     * Interpolates in a straight line from startWeight at the goal start to the target at the goal
     * end. It returns -1 without a goal, with unset or reversed times, outside the span, without a
     * start weight, or for an objective other than 0 or 1. For example, start 80 and target 76
     * give 78 halfway through.
     */
    private float getPlannedWeightAt(long time) {
        if ( goal == null) {
            return -1;
        }
        Goals.TargetObjective to = goal.getTargetObjective();
        if ( to == null) {
            return -1;
        }
        float startTime = to.getStartTime();
        float endTime = to.getEndTime();
        float value = (float)to.getgoalValue(0);
        if ( endTime <= 0 || startTime <= 0 || endTime <= startTime) {
            return -1;
        }
        if ( time < startTime || time > endTime) {
            return -1;
        }
        if ( !(startWeight > 0)) {
            return -1;
        }
        // The checks above keep the ratio between 0 and 1.
        float ratio = (time-startTime)/(endTime-startTime);
        int objective = to.getObjective();
        if ( objective == 1) {
            return ratio * (value - startWeight) + startWeight;
        } else if ( objective == 0) {
            return startWeight - ratio * (startWeight - value);
        }
        return -1;
    }

    /**
     * Draws a two-point plan line for an active goal on daily and weekly charts only (columnCount
     * at most 5). An end inside the visible dates is drawn at its own index; an end outside is
     * clipped to the axis edge at the interpolated value.
     */
    private void addPlannedLine(ChartDataView chartView, int dataType) {
        if ( !isGoalActive()) {
            return;
        }
        if ( weightData == null || weightData.config.columnCount > 5) {
            return;
        }
        Goals.TargetObjective to = goal.getTargetObjective();
        long startTime = to.getStartTime();
        long endTime = to.getEndTime();
        DateAxisFormatter dateAxis = weightData.getTimeAxis();
        float dpStartTimeX;
        float dpEndTimeX;
        float dpStartY;
        float dpEndY;
        int xAxisMax = (int) chartView.getXAxis().getAxisMaximum();
        long xMinDate = dateAxis.timeAt(0);
        // The end of the last visible bucket, so a goal ending inside that bucket still counts as
        // visible.
        long xMaxDate = dateAxis.endOf(xAxisMax);
        dpEndY = (float)to.getgoalValue(0);
        if ( startTime >= xMinDate && startTime < xMaxDate ) {
            dpStartTimeX = dateAxis.indexOfTime(startTime);
            dpStartY = startWeight;
        } else {
            dpStartTimeX = 0;
            // Outside the goal span the interpolation returns -1, and the check below then skips
            // the line.
            dpStartY = getPlannedWeightAt(xMinDate);
        }
        if ( endTime <= xMaxDate && endTime > xMinDate) {
            dpEndTimeX = dateAxis.indexOfTime(endTime);
        } else {
            dpEndTimeX = xAxisMax;
            dpEndY = getPlannedWeightAt(xMaxDate);
        }
        String planText = getString(R.string.planned_weight);
        LineData lineData = chartView.getLineData();
        com.github.mikephil.charting.interfaces.datasets.ILineDataSet dataSet = (com.github.mikephil.charting.interfaces.datasets.ILineDataSet)lineData.getDataSetByLabel(planText,false);
        // Stops when either end has no positive value, when the line would not run forward, or
        // when a series with this label already exists, so repeated renders never add a second
        // plan line.
        if ( dpStartY <= 0 || dpEndY <= 0 || dpEndTimeX <= dpStartTimeX || dataSet != null) {
            return;
        }

        Entry dataPoint1,dataPoint2;
        dataPoint1 = new Entry(dpStartTimeX,dpStartY);
        dataPoint2 = new Entry(dpEndTimeX,dpEndY);
        List<Entry> lds = new ArrayList<>();
        lds.add(dataPoint1);
        lds.add(dataPoint2);
        LineDataSet ds = new LineDataSet(lds,planText);
        ds.setColor(getResources().getColor(R.color.weightPlanLineColor));
        ds.setLineWidth(2.1f);
        ds.setAxisDependency(YAxis.AxisDependency.RIGHT);
        ds.setDrawCircles(false);
        ds.setDrawCircleHole(false);
        ds.setDrawHighlightIndicators(false);
        ds.setDrawValues(false);
        ds.setHighlightEnabled(false);
        int nr_datasets = lineData.getDataSetCount();
        if ( nr_datasets > 0) {
            int nr_last_datasets = nr_datasets-1;
            // make sure last dataset is on top
            com.github.mikephil.charting.interfaces.datasets.ILineDataSet last_dataSet = (com.github.mikephil.charting.interfaces.datasets.ILineDataSet) lineData.getDataSetByIndex(nr_last_datasets);
            // For example, series [main, markers] become [main, plan, markers].
            lineData.removeDataSet(nr_last_datasets);
            lineData.addDataSet(ds);
            lineData.addDataSet(last_dataSet);
        } else {
            lineData.addDataSet(ds);
        }
        Legend legend = chartView.getLegend();
        LegendEntry[] entries = legend.getEntries();
        // The flag stays true only when no legend entry has the plan label. setCustom then fixes
        // the legend to these entries so the plan entry is kept.
        boolean found = true;
        for (LegendEntry e:entries
             ) {
            if ( e.label != null && e.label.equals(planText)) {
                found = false;
                break;
            }
        }
        if ( found) {
            LegendEntry[] entries2 = Arrays.copyOf(entries,entries.length+1);
            LegendEntry entry = new LegendEntry();
            entry.formColor = getResources().getColor(R.color.weightPlanLineColor) ;
            entry.label = planText;
            entries2[entries2.length-1] = entry;
            legend.setCustom(entries2);
        }
    }

    /**
     * Body fat and lean mass turn off planned mode and the BMI overlay, which apply only to
     * weight, before reloading the focus range. Any other id, such as an id reported when the
     * selection is cleared, changes nothing.
     */
    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
            if ( checkedId == R.id.weightChip) {
                selectedChartData = 0;
                loadData(account,0L,0L,false);
            } else if ( checkedId == R.id.bodyfatChip) {
                selectedChartData = 1;
                if ( plannedChecked == true) {
                    // selectedChartData is already changed here, so isGoalActive is false and the
                    // planned chip is hidden as the date controls come back.
                    setPlannedMode(false);
                }
                if ( bmiChecked) {
                    bmiChecked = false;
                    updateBmiChip();
                }
                 loadData(account,0L,0L,false);
            } else if ( checkedId == R.id.leanMassChip) {
                selectedChartData = 2;
                if ( plannedChecked == true) {
                    setPlannedMode(false);
                }
                if ( bmiChecked) {
                    bmiChecked = false;
                    updateBmiChip();
                }
                loadData(account,0L,0L,false);
            }
    }

    /**
     * With f false, the weight formatter, legend label and marker unit are restored, limit lines
     * are removed and the axes are fitted again. With f true, a positive height and a primary
     * label, the axes show BMI and the band limit lines are drawn. draw forces a redraw for
     * callers outside updateChart.
     */
    void updateBmiLine(float height, boolean f, boolean draw){
        if ( weightData == null) {
            return;
        }
        ChartDataView chart = rootView.findViewById(R.id.chartData);
        String weightLegend=null;
        com.github.mikephil.charting.data.BaseDataSet lineDataSet = weightData.getPrimaryLineDataSet();
        if ( lineDataSet != null) {
            weightLegend = lineDataSet.getLabel();
        }
        ChartMarkerView marker = null;
        IMarker chartMarker = chart.getMarker();
        if ( chartMarker instanceof ChartMarkerView) {
            marker = (ChartMarkerView) chartMarker;
        }
        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        if ( f == false) {
            ValueFormatter valueAxis;
            valueAxis = weightData.getRenderer(8, activity);
            rightAxis.setValueFormatter(valueAxis);
            leftAxis.setValueFormatter(valueAxis);
            Legend legend = chart.getLegend();
            LegendEntry[] entries = legend.getEntries();
            String bmiLabel = getString(R.string.bmi);
            for (LegendEntry e:entries
            ) {
                if ( e.label != null && e.label.equals(bmiLabel)) {
                    e.label = weightLegend;
                    break;
                }
            }
            if ( marker != null) {
                marker.setRightFormatter(valueAxis);
                marker.setRightUnit(weightData.getPrimaryUnitLabel());
            }
            chart.clearLimitLines();
            adjustAxes(weightData,leftAxis,rightAxis);
        } else if ( height > 0 && weightLegend != null) {
            BmiAxisFormatter bmiAxis = new BmiAxisFormatter(height);
            rightAxis.setValueFormatter(bmiAxis);
            leftAxis.setValueFormatter(bmiAxis);
            Legend legend = chart.getLegend();
            LegendEntry[] entries = legend.getEntries();
            for (LegendEntry e:entries
            ) {
                if ( e.label != null && e.label.equals(weightLegend)) {
                    e.label = getString(R.string.bmi);
                    break;
                }
            }
            if ( marker != null) {
                marker.setRightFormatter(bmiAxis);
                marker.setRightUnit(" BMI");
            }
            // The range is widened to frame the bands. If the first threshold maps to 55 and the
            // axis minimum is 70, the minimum becomes 41.25. If the second-to-last threshold maps
            // to 90 and the axis maximum is 85, the maximum becomes 103.5.
            float max = rightAxis.getAxisMaximum();
            float min = rightAxis.getAxisMinimum();
            float[] limitValues = new float[bmiThresholds.length];
            for (int i = 0; i < bmiThresholds.length; i++) {
                limitValues[i] = BmiAxisFormatter.bmiToWeight(bmiThresholds[i],height);
                if ( i == 0) {
                    if (limitValues[0] < min) {
                        min = limitValues[0] * 0.75F;
                    } else {
                        min *= 0.75F;
                    }
                } else if ( i == bmiThresholds.length-1) {
                    if ( max < limitValues[bmiThresholds.length-2]) {
                        max = limitValues[bmiThresholds.length-2]*1.15f;
                    } else {
                        max *= 1.15F;
                    }
                    limitValues[bmiThresholds.length-1] = max;
                }
            }
            chart.setLimitLines(limitValues,bmiColors,bmiLabels,true,false);
            rightAxis.setAxisMaximum(max);
            leftAxis.setAxisMaximum(max);
            rightAxis.setAxisMinimum(min);
            leftAxis.setAxisMinimum(min);
        }
        if ( draw) {
            chart.notifyDataSetChanged();
            chart.invalidate();
        }
    }

    /**
     * Merges the weight series with the body-fat bar series on equal x values. The weight index
     * only moves forward, so both series must be ordered by x. For example, weight 80 and body fat
     * 25 give lean mass 60. Matches become a type-15 chart published through the view model, or
     * null when nothing matches.
     */
    void buildLeanMassData(FitChartBuilder body) {
        ArrayList<Entry> entries = new ArrayList<>();
        if ( body != null) {
            LineDataSet weightDS  = body.getPrimaryLineDataSet();
            DataSet fatDS = body.getBarData();
            if ( weightDS != null && weightDS.getEntryCount() > 0 && fatDS != null && fatDS.getEntryCount() >0) {
                int numFatPoints = fatDS.getEntryCount();
                int numWeightPoints = weightDS.getEntryCount();
                int lastIndexWeight = 0;
                Entry dpWeight = weightDS.getEntryForIndex(lastIndexWeight);
                float weightDate = 0;
                for (int i = 0; i < numFatPoints; i++) {
                    com.github.mikephil.charting.data.BarEntry dpFat = (com.github.mikephil.charting.data.BarEntry) fatDS.getEntryForIndex(i);
                    weightDate = dpWeight.getX();
                    float fatDate = dpFat.getX();
                    // Advances the weight series until it reaches the fat entry's x or its last
                    // entry.
                    while (weightDate < fatDate && lastIndexWeight < numWeightPoints - 1) {
                        lastIndexWeight += 1;
                        dpWeight = weightDS.getEntryForIndex(lastIndexWeight);
                        weightDate = dpWeight.getX();
                    }
                    // Only exact x matches combine, and a fat value of 0 or less adds no point; a
                    // fat entry with no weight at the same x is skipped.
                    if ( fatDate == weightDate) {
                        if ( dpFat.getY() > 0) {
                            // lean mass = weight * (100 - body fat %) / 100
                            entries.add(new Entry(dpFat.getX(), dpWeight.getY()*((100f-dpFat.getY())/100f)));
                        }
                        // After a match, the weight index moves on so one weight entry is not
                        // paired twice.
                        if ( ++lastIndexWeight < numWeightPoints) {
                            dpWeight = weightDS.getEntryForIndex(lastIndexWeight);
                        }
                    }
                }
            }
        }
        // entries can be non-empty only when body was non-null.
        if ( entries.size() > 0) {
            ChartOptions oldConfig = body.getConfig();
            oldConfig.pageSize = 0;
            oldConfig.pageIndex = 15;
            LineDataSet leanMassDS = new LineDataSet(entries,getString(R.string.lean_body_mass)+FitChartBuilder.unitLabelsLong[15][weightUnit]);
            FitChartBuilder newBuilder = new FitChartBuilder(15,leanMassDS,body.getUnitSystem(),oldConfig,activity);
            viewModel.setActivitySummary(newBuilder);
        } else {
            viewModel.setActivitySummary((FitChartBuilder) null);
        }
    }

    /**
     * The planned chip switches mode and reloads either the goal span or the focus range. The BMI
     * chip asks for a height through a dialog when none is stored, and otherwise applies the
     * overlay with a layout animation.
     */
    @Override
    public void onCheckedChanged(CompoundButton cb, boolean checked) {
        ConstraintLayout constraintLayout = (ConstraintLayout) rootView.findViewById(R.id.constraintLayout);
        if ( cb.getId() == R.id.plannedChip) {
            setPlannedMode(checked);
            if (checked == true) {
                loadData(account,goalStartTime, goalEndTime, false);
            } else {
                loadData(account, 0L, 0L, false);
            }
        } else if ( cb.getId() == R.id.bmiChip) {
            float height = AppSettings.getFloatSetting("47", activity);
            // The negated test also catches a NaN height. In this branch bmiChecked is not
            // changed; the dialog's listeners handle the outcome.
            if ( !(height > 0) && checked) {
                TransitionStarter tsListener = new TransitionStarter(this, constraintLayout, checked);
                NoHeightListener noHeightListener = new NoHeightListener(this, constraintLayout);
                DialogFactory.showConfirmDialog(activity, getString(R.string.no_height), getString(R.string.no_height_message),
                         tsListener, noHeightListener).show();
            } else {
                if (constraintLayout != null) {
                    androidx.transition.TransitionManager.beginDelayedTransition(constraintLayout);
                }
                bmiChecked = checked;
                updateBmiLine(height, checked, true);
            }
        }
    }

    /**
     * Returns a fixed help-page address for FitBrowser.HelpProvider.
     */
    @Override
    public String getHelpUrl() {
        return "https://help.app.example/weight.html";
    }

}
