package net.garredex.fitbrowser;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Formats counts (steps, points, minutes, calories, beats) as whole numbers. With checkmarks set,
 * value labels show a check mark on values that reach the goal and nothing otherwise, as the bars
 * of the history chart do; without it, value labels show the number too.
 */
public class ChartValueFormatter extends ValueFormatter implements FitChartBuilder.ValueCallback {
    DecimalFormat wholeFormat = new DecimalFormat("#");
    /**
     * -1 means no goal, so no check marks appear.
     */
    float goalValue = -1f;
    private boolean checkmarks;

    public ChartValueFormatter(boolean checkmarks) {
        this.checkmarks = checkmarks;
    }

    @Override
    public void onGoalChanged(double goal) {
        goalValue = (float) goal;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return wholeFormat.format(value);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return wholeFormat.format(value);
    }

    @Override
    public String getFormattedValue(float value) {
        if (!checkmarks)
            return wholeFormat.format(value);
        if (goalValue > 0 && value >= goalValue)
            return "\u2713";
        return "";
    }
}
