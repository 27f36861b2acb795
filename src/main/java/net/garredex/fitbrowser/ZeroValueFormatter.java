package net.garredex.fitbrowser;

import com.github.mikephil.charting.b.e;
import com.github.mikephil.charting.d.a.g;

public class ZeroValueFormatter implements e {

  private com.github.mikephil.charting.d.b.f entry;

  public ZeroValueFormatter() {
    // Leaves the entry null.
    this(null);
  }

  public com.github.mikephil.charting.d.b.f getEntry() {
    return entry;
  }

  public ZeroValueFormatter(com.github.mikephil.charting.d.b.f entry) {
    this.entry = entry;
  }

  @Override
  public float a(com.github.mikephil.charting.d.b.f entry, g dataSet) {
    // Always 0, whatever entry or data set is given; the stored entry is not used.
    return 0;
  }
}
