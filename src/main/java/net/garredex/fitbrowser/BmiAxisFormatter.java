/*
 * Formats chart axis values as BMI by dividing each value by the square of a stored height, and
 * falls back to the parent formatter when no height is set.
 */
package net.garredex.fitbrowser;

import com.github.mikephil.charting.components.AxisBase;

public class BmiAxisFormatter extends ValueLabelFormatter {
    private float height = 0;
    BmiAxisFormatter(float h) {
        height = h;
    }

    @Override
    public String getFormattedValue(float value, AxisBase yAxis) {

        return getAxisLabel(value, yAxis);
    }

    @Override
    public String getAxisLabel(float value, AxisBase yAxis) {
       if (height == 0)
            return super.getAxisLabel(value, yAxis);

        // With height 1.8, a value of 81 becomes 81 / 3.24 = 25; bmiToWeight does the reverse.
        return decimalFormat.format(value/(height*height));
    }

    public static float bmiToWeight(float bmi, float height) {
        float m2height = height*height;
        return bmi * m2height;
    }

}
