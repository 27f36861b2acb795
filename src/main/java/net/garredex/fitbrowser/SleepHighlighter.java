package net.garredex.fitbrowser;

import com.github.mikephil.charting.c.b_2;
import com.github.mikephil.charting.c.d;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.p;
import com.github.mikephil.charting.g.h;

import java.util.List;

public class SleepHighlighter extends b_2 {

  SleepViewModel.SleepData sleepChartData;
  h transformer;

  public SleepHighlighter(com.github.mikephil.charting.d.a.b_2 dataProvider, 
        SleepViewModel.SleepData entries, h transformer) {
    super(dataProvider);
    this.sleepChartData = entries;
    this.transformer = transformer;
  }

  @Override
  public d a(List closestValues, float x, float y, YAxis.AxisDependency closestAxis,
      float minSelectionDistance) {

    // The right axis picks the highlight nearest to the touch; minSelectionDistance shrinks, so
    // each later match must be closer.
    if (closestAxis == YAxis.AxisDependency.RIGHT) {
      // Default logic.
      d closest = null;

      for (int i = 0; i < closestValues.size(); i++) {
        d value = (d)closestValues.get(i);

        if (closestAxis == null || value.a() == closestAxis) {
          float distance = a(x, y, value.h(), value.j());
          if (distance < minSelectionDistance) {
            minSelectionDistance = distance;
            closest = value;
          }
        }
      }
      return closest; 
    } else {
        // Other axes look at runs of the same sleep stage. The first highlight of a run only
        // records the stage, and the second is tested against the span.
        int priorSleepStage = -1;
      for (int i = 0; i < closestValues.size(); i++) {
        d value = (d) closestValues.get(i);
        int sleepStage = (int) value.c();

        // Highlights whose stage is past SLEEP_STAGE_NAMES are skipped and leave priorSleepStage
        // unchanged.
        if (sleepStage >= SleepViewModel.SLEEP_STAGE_NAMES.length) {
          // Not a sleep stage data set. Ignore.
          continue;
        }
        // Only consecutive highlights of the same sleep stage are checked.
        if (sleepStage != priorSleepStage) {
          priorSleepStage = sleepStage;
          continue;
        }
        DataSet dataset =
            (LineDataSet)sleepChartData.dataSets.get(sleepStage);
        int lowIndex = dataset.a(dataset.a(value.g(), sleepStage + 1));
        // When value.i() is non-zero the span runs from this point to the next entry. Otherwise it
        // runs from the previous entry to this point, and the preceding highlight is returned.
        if (value.i() != 0) {
          // Check the span from this point up to the next entry.
          p lowerEntry = dataset.b(lowIndex + 1);
          float lowCoordinate = (float) transformer.a(lowerEntry.i(), lowerEntry.h()).d;
          float pointHighCoordinate = value.h();
          if (x >= pointHighCoordinate && x <= lowCoordinate) {
            return value;
          }
        } else {
          // value.i() == 0.
          // Check the span from the previous entry up to this point.
          p higherEntry = dataset.b(lowIndex - 1);
          float highCoordinate = (float) transformer.a(higherEntry.i(), higherEntry.h()).d;
          float pointLowCoordinate = value.h();
          if (x >= highCoordinate && x <= pointLowCoordinate) {
            // Return the previous point.
            return (d)closestValues.get(i - 1);
          }
        }
      }
    }
    // Null when no span contains x.
    return null;
  }
}
