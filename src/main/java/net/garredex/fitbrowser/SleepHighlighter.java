/*
 * Chooses which chart point a touch selects. On the right axis it keeps the usual nearest-point
 * choice within the selection distance. Otherwise it walks the candidate highlights and pairs each
 * one with the one before it when both come from the same sleep-stage data set. It then picks the
 * highlight whose horizontal span between neighbouring entries contains the touch x, converting
 * entry positions to pixels with the transformer given at construction.
 */
package net.garredex.fitbrowser;

import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

public class SleepHighlighter extends ChartHighlighter {

  /**
   * Holds the line data sets indexed by sleep stage, so a highlight's data set index selects its
   * set.
   */
  SleepViewModel.SleepData sleepChartData;
  Transformer transformer;

  public SleepHighlighter(com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider dataProvider, 
        SleepViewModel.SleepData entries, Transformer transformer) {
    super(dataProvider);
    this.sleepChartData = entries;
    this.transformer = transformer;
  }

  @Override
  public Highlight getClosestHighlightByPixel(List closestValues, float x, float y, YAxis.AxisDependency closestAxis,
      float minSelectionDistance) {

    if (closestAxis == YAxis.AxisDependency.RIGHT) {
      // Default logic.
      Highlight closest = null;

      // Keeps the closest highlight on the axis that lies strictly within minSelectionDistance,
      // which shrinks as closer ones are found; the result is null if none qualifies.
      for (int i = 0; i < closestValues.size(); i++) {
        Highlight value = (Highlight)closestValues.get(i);

        if (closestAxis == null || value.getAxis() == closestAxis) {
          float distance = getDistance(x, y, value.getXPx(), value.getYPx());
          if (distance < minSelectionDistance) {
            minSelectionDistance = distance;
            closest = value;
          }
        }
      }
      return closest; 
    } else {
        // -1 matches no stage, so the first highlight of each stage is only remembered and never
        // tested.
        int priorSleepStage = -1;
      for (int i = 0; i < closestValues.size(); i++) {
        Highlight value = (Highlight) closestValues.get(i);
        int sleepStage = (int) value.getDataSetIndex();

        // Data set indices past the named stages belong to other sets; they are skipped without
        // changing the prior stage.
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
            (LineDataSet)sleepChartData.chartSets.get(sleepStage);
        // Finds the entry at the highlight's x whose y is closest to sleepStage + 1, then takes
        // that entry's index within the set.
        int lowIndex = dataset.getEntryIndex(dataset.getEntryForXValue(value.getX(), sleepStage + 1));
        // A nonzero y starts a span that reaches to the next entry; a zero y ends a span that
        // reaches back from the previous entry.
        if (value.getY() != 0) {
          // Check the span from this point up to the next entry.
          Entry lowerEntry = dataset.getEntryForIndex(lowIndex + 1);
          float lowCoordinate = (float) transformer.getPixelForValues(lowerEntry.getX(), lowerEntry.getY()).x;
          float pointHighCoordinate = value.getXPx();
          // A touch inside the pixel span from this point to the next entry selects this
          // highlight.
          if (x >= pointHighCoordinate && x <= lowCoordinate) {
            return value;
          }
        } else {
          // value.i() == 0.
          // Check the span from the previous entry up to this point.
          Entry higherEntry = dataset.getEntryForIndex(lowIndex - 1);
          float highCoordinate = (float) transformer.getPixelForValues(higherEntry.getX(), higherEntry.getY()).x;
          float pointLowCoordinate = value.getXPx();
          // A touch inside the span ending at this point returns the highlight just before it in
          // the list, which is the same stage's span start.
          if (x >= highCoordinate && x <= pointLowCoordinate) {
            // Return the previous point.
            return (Highlight)closestValues.get(i - 1);
          }
        }
      }
    }
    // Null when no span contains the touch.
    return null;
  }
}
