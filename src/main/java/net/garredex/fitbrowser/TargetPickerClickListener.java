/*
 * Opens a picker for the weight goal target, bounded by the current weight and the objective. For
 * unitIndex 2 it shows a two-wheel stones and pounds picker. Otherwise it shows a single
 * whole-number picker in the unit given by imperialFactors. Objective 0 caps the range below the
 * current weight, and objective 1 floors it above. The chosen value comes back through
 * WeightValueListener or TargetSelectListener.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.util.Pair;

class TargetPickerClickListener implements View.OnClickListener {
    final WeightGoalDialog owner;
    final Context context;
    final LayoutInflater inflater;

    TargetPickerClickListener(WeightGoalDialog weightGoalDialog, Context context,
                                     LayoutInflater inflater) {
        this.owner = weightGoalDialog;
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public void onClick(View v) {
        // unit 2 is stones and pounds
        if (owner.unitIndex == 2) {
            Pair<Integer, Double> currentST = UnitFormatter.toStonePounds(owner.currentWeight);
            // A goal below 1 counts as unset, so the picker starts at the current weight.
            Pair<Integer, Double> goalST = owner.goalValue < 1 ?
                    currentST : UnitFormatter.toStonePounds(owner.goalValue);
            int minSt = 1, minLb = -1;
            int maxSt = 20, maxLb = -1;
            int start = 11, startLb = 0;
            // Only a current weight above one stone sets limits; otherwise the range stays 1 to 20
            // st, starting at 11 st 0 lb.
            if (currentST.first>1) {
                // objective 0 loses weight, 1 gains weight
                if (owner.objective == 0) {
                    // The cap is one pound below current: 12 st 5.4 lb rounds to 5 and gives 12 st
                    // 4 lb. At 12 st 0.3 lb the rounded pounds are 0, so the cap drops to 11 st.
                    if (Math.round(currentST.second) >= 1) {
                        maxSt = currentST.first;
                        maxLb = (int) Math.round(currentST.second) - 1;
                    } else {
                        maxSt = currentST.first - 1;
                        maxLb = -1;
                    }
                } else if (owner.objective == 1) {
                    // The minimum is one pound above current. Once the rounded pounds reach 13,
                    // the next pound is a new stone, so 12 st 13.2 lb gives a minimum of 13 st.
                    if (Math.round(currentST.second) >= 13) {
                        minSt = currentST.first + 1;
                        minLb = -1;
                    } else {
                        minSt = currentST.first;
                        minLb = (int) Math.round(currentST.second) + 1;
                    }
                }
                if (goalST.first>0) {
                    // A goal whose pounds round to 14 is carried into the next stone, because the
                    // pound wheel only goes up to 13.
                    if (Math.round(goalST.second) >= 14) {
                        start = goalST.first + 1;
                        startLb = 0;
                    } else {
                        start = goalST.first;
                        startLb = (int) Math.round(goalST.second);
                    }
                } else {
                    start = 11;
                    startLb = 0;
                }
            } // else: leave default values in place
            DialogFactory.showDoubleNumberPicker(
                    owner.getString(R.string.target),
                    start, maxSt, minSt, " st",
                    startLb, 13, 0, " lb",
                    maxLb, minLb,
                    context,
                    inflater,
                    new WeightValueListener(this)).show();
        } else {
            // Stored weights are scaled to the display unit by imperialFactors, and the picker
            // works only in whole units.
            float current = owner.currentWeight *
                    FitChartBuilder.imperialFactors[owner.unitIndex];
            int start = (int) current;
            float goalF = owner.goalValue *
                    FitChartBuilder.imperialFactors[owner.unitIndex];
            if (goalF<1) goalF = start;
            int goal = (int) goalF;
            int minVal = 1, maxVal = 500;
            if (current>0) {
                if (owner.objective == 0) {
                    // For weight loss the cap is a whole unit below current. 80.05 truncates to
                    // 80, which is within 0.1, so the cap becomes 79, while 80.5 keeps 80. A goal
                    // above the cap is pulled down to it.
                    if (current - start < 0.1)
                        start--;
                    if (goal>start)
                        goal = start;
                    maxVal = start;
                } else if (owner.objective == 1) {
                    // For weight gain the minimum is a whole unit above current. 80.5 gives 81,
                    // while 80.95 gives 82, so the minimum is always more than 0.09 above current.
                    // A lower goal is raised to it.
                    if (current - start < 0.91)
                        start++;
                    else
                        start+=2;
                    if (goal<start)
                        goal = start;
                    minVal = start;
                }
            }
            // With no current weight and no goal, goal is still 0 here, so the picker falls back
            // to 100.
            if (goal<1) goal = 100;
            DialogFactory.showNumberPicker(
                    context, context.getString(R.string.target),
                    FitChartBuilder.unitLabelsLong[8]
                            [owner.unitIndex],
                    minVal, maxVal, goal,
                    inflater, new TargetSelectListener(this)).show();
        }
    }
}
