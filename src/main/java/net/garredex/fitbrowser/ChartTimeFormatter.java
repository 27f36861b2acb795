/*
 * Formats chart values that are millisecond durations: axis labels and plain values as
 * hours:minutes, values with an axis through Goals.elapsedTime, and bar labels as a check mark
 * once a bar passes the goal threshold set by onGoalChanged.
 */
package net.garredex.fitbrowser;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;

import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.goals.Goals;

public class ChartTimeFormatter extends ValueFormatter implements com.github.mikephil.charting.formatter.IAxisValueFormatter, com.github.mikephil.charting.formatter.IValueFormatter, FitChartBuilder.ValueCallback {
  @Override
  public void onGoalChanged(double threshold) {
    // The goal arrives as a double and is narrowed to float so it can be compared with bar Y
    // values.
    goalThreshold = (float)threshold;
  }

  @Override
  public String getAxisLabel(float value, AxisBase axis) {
    // Zero gives an empty label; otherwise 5400000 ms prints "01:30", and hours are not wrapped at
    // 24, so 90000000 ms prints "25:00".
    if (value != 0.0f) {
      return String.format("%02d:%02d",
          TimeUnit.MILLISECONDS.toHours((long) value),
          TimeUnit.MILLISECONDS.toMinutes((long) value) % TimeUnit.HOURS.toMinutes(1));
    }
    return "";
  }

  @Override
  public String getBarLabel(BarEntry entry) {
    float v = entry.getY();
    // A negative threshold, such as the initial -1, means no goal, so no bar gets the mark.
    if (v != 0.0f && goalThreshold >= 0 && v > goalThreshold) {
      return "\u2713";
    }
    return "";
  }

  @Override
  public String getFormattedValue(float value, AxisBase axis) {
    if (value != 0.0f) {
      return Goals.elapsedTime((long)value, 1, false);
    }
    return "";
  }

  @Override
  public String getFormattedValue(float value) {
    // Unlike getAxisLabel, zero is formatted too, as "00:00".
    return String.format("%02d:%02d",
        TimeUnit.MILLISECONDS.toHours((long)value),
        TimeUnit.MILLISECONDS.toMinutes((long)value) % TimeUnit.HOURS.toMinutes(1));
  }

  float goalThreshold = -1.0f;
}
