/*
 * Fill formatter for line charts that places the fill line at y = 0 whatever data set or chart it
 * is given, so fills run to the zero line; the data set stored at construction is only returned by
 * getEntry.
 */
package net.garredex.fitbrowser;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;

public class ZeroValueFormatter implements IFillFormatter {

  private com.github.mikephil.charting.interfaces.datasets.ILineDataSet entry;

  public ZeroValueFormatter() {
    // Delegates with a null set, so getEntry returns null.
    this(null);
  }

  public com.github.mikephil.charting.interfaces.datasets.ILineDataSet getEntry() {
    return entry;
  }

  public ZeroValueFormatter(com.github.mikephil.charting.interfaces.datasets.ILineDataSet entry) {
    this.entry = entry;
  }

  @Override
  public float getFillLinePosition(com.github.mikephil.charting.interfaces.datasets.ILineDataSet entry, LineDataProvider dataSet) {
    return 0;
  }
}
