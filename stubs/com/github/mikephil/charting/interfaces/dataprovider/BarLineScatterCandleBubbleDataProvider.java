// Stand-in for MPAndroidChart's BarLineScatterCandleBubbleDataProvider (the library is not served here): what renderers and highlighters ask of a chart with x/y axes; draws nothing.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;
import com.github.mikephil.charting.utils.Transformer;

public interface BarLineScatterCandleBubbleDataProvider {

    Transformer getTransformer(YAxis.AxisDependency axis);

    boolean isInverted(YAxis.AxisDependency axis);

    BarLineScatterCandleBubbleData getData();
}
