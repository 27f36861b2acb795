/*
 * Formats chart numbers in two ways. getAxisLabel and the two-argument getFormattedValue print the
 * value with up to one decimal, or two after setTwoDecimals(true). The one-argument
 * getFormattedValue prints a check mark when the value reaches the goal last passed to
 * onGoalChanged, and an empty string otherwise.
 */
package net.garredex.fitbrowser;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class ValueLabelFormatter extends ValueFormatter implements IAxisValueFormatter, com.github.mikephil.charting.formatter.IValueFormatter,
        FitChartBuilder.ValueCallback {
    /**
     * The '#' patterns drop trailing zeros, so 2.0 prints as 2 and 2.27 as 2.3 with one decimal.
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.#");
    DecimalFormat preciseFormat = new DecimalFormat("#.##");
    /**
     * At 0 or below no check marks appear, so marks start only once a positive goal arrives.
     */
    float checkmarkThreshold = -1f;
    private boolean twoDecimals = false;

    @Override
    public void onGoalChanged(double goal) {
        checkmarkThreshold = (float) goal;
    }

    @Override
    public String getAxisLabel(float v, AxisBase axisBase) {
        if (twoDecimals)
            return preciseFormat.format(v);
        else
            return decimalFormat.format(v);
    }

    public void setTwoDecimals(boolean twoDecimals) {
        this.twoDecimals = twoDecimals;
    }

    @Override
    public String getFormattedValue(float v, AxisBase axisBase) {
        if (twoDecimals)
            return preciseFormat.format(v);
        else
            return decimalFormat.format(v);
    }

    @Override
    public String getFormattedValue(float v) {
        if (checkmarkThreshold>0 && v>=checkmarkThreshold)
            return "✓";
        else
            return "";
    }
}
