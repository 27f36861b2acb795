/*
 * Formats chart numbers in two ways: axis labels go through UnitFormatter with the current unit
 * index, and value labels become a check mark only once a value reaches the goal last passed to
 * onGoalChanged. The goal starts at -1, so until a positive goal arrives every value label is
 * empty.
 */
package net.garredex.fitbrowser;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.AxisBase;

public class CheckmarkValueFormatter extends ValueFormatter implements IAxisValueFormatter, IValueFormatter, FitChartBuilder.ValueCallback {

    /**
     * Zero or a negative value means no goal, and getFormattedValue(float) then returns "" for
     * every value.
     */
    float goalValue = -1;
    private int unitIndex = 0;

    public CheckmarkValueFormatter( int unitIndex ) {
        this.unitIndex = unitIndex;
    }

    public void setUnitIndex( int unitIndex ) {
        this.unitIndex = unitIndex;
    }

    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        // Both axis methods pass 8 and unitIndex to the formatter; this one passes 2 as the last
        // argument, while getFormattedValue(value, axis) passes 0.
        return UnitFormatter.formatMeasureWithFlags( value, 8, unitIndex, 2 );
    }

    @Override
    public void onGoalChanged(double goalValue) {
        this.goalValue = (float) goalValue;
    }

    @Override
    public String getFormattedValue(float value) {
        if (goalValue>0) {
            // Reaching the goal exactly counts: with a goal of 10000, the value 10000 gets the
            // mark and 9999 gets "".
            if (value >= goalValue) {
                return new String("\u2713");
            } else return "";
        } else return "";
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return UnitFormatter.formatMeasureWithFlags( value, 8, unitIndex, 0 );
    }
}
