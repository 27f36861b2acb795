package net.garredex.fitbrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Marker drawn over a highlighted chart entry. Its text and colors depend on which Y axis the
 * highlight belongs to, and the text stays empty until setChartData supplies formatters.
 */
public class ChartMarkerView extends MarkerView {

    public interface AxisFormatter {
        String format(float value);
    }

    // chart units
    private String leftUnit;
    private String rightUnit;

    // chart styles
    int leftTextColor;
    int rightTextColor;
    Drawable leftBackground;
    Drawable rightBackground;

    // when set, the value and the x-value are shown on the same line
    boolean oneLineOnly = false;

    // chart formatters
    private IAxisValueFormatter leftFormatter = null;
    private IAxisValueFormatter rightFormatter = null;
    private AxisFormatter xFormatter = null;

    // these are the datasets for the values displayed by the current marker
    LineDataSet leftDataSet;
    LineDataSet rightDataSet;


    private Context context;
    private MPPointF offset;
    private TextView contentView;


    /**
     * Both backgrounds come from the same drawable resource and get the same tint here, so only
     * the two text colors tell the markers apart.
     */
    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        this.context = context;
        contentView = (TextView)findViewById(R.id.tvContent);

        // retrieve the Drawable for the left axis marker
        leftBackground = context.getDrawable(R.drawable.rounded_corner3);
        if (leftBackground != null)
            // change its color without altering the other instances used in the activity
            leftBackground.mutate().setTint(ContextCompat.getColor(context, R.color.marker_view_background_color));
        // retrieve another Drawable for the right axis marker
        rightBackground = context.getDrawable(R.drawable.rounded_corner3);
        if (rightBackground != null)
            // change its color without altering the other instances used in the activity
            rightBackground.mutate().setTint(ContextCompat.getColor(context, R.color.marker_view_background_color));


        // the text color is different for the left and right marker
        leftTextColor = context.getResources().getColor(R.color.rounded_corner_border_color_blue);
        rightTextColor = context.getResources().getColor(R.color.rounded_corner_border_color_red);
    }


    /**
     * Used to set the chart data.
     * The text of the marker is generated depending on which of these are set.
     * @param leftFormatter used to format the marker text for the left data source
     * @param rightFormatter used to format the marker text for the right data source
     * @param xFormatter used to format the x-value in the marker text
     * @param leftUnit the unit of measure for the left Y axis
     * @param rightUnit the unit of measure for the right Y axis
     * @param leftDataSet the dataset for displaying values of the left Y axis
     * @param rightDataSet the dataset for displaying values of the right Y axis
     */
    public void setChartData(IAxisValueFormatter leftFormatter, IAxisValueFormatter rightFormatter, AxisFormatter xFormatter, String leftUnit, String rightUnit, LineDataSet leftDataSet, LineDataSet rightDataSet) {
        // Nothing is redrawn here; the new values are only read on the next highlight callback.
        this.leftFormatter = leftFormatter;
        this.rightFormatter = rightFormatter;
        this.xFormatter = xFormatter;
        this.leftUnit = leftUnit;
        this.rightUnit = rightUnit;
        this.leftDataSet = leftDataSet;
        this.rightDataSet = rightDataSet;
    }

    /**
     * Make the marker always appear centered horizontally
     * and above the value entry it is describing
     * @return the offset values
     */
    @Override
    public MPPointF getOffset() {
        // The offset is computed once, from the size at the first call, and reused after that.
        // With width 200 and height 100 it is (-100, -130). width / 2 is integer division, so
        // width 201 also gives -100.
        if (offset == null) {
            offset = new MPPointF(-(getWidth() / 2), -getHeight() * 1.3f);
        }
        return offset;
    }

    public void setLeftTextColor(int textColor) {
        leftTextColor = textColor;
    }

    public void setOneLineOnly(boolean oneLineOnly) {
        this.oneLineOnly = oneLineOnly;
    }

    public void setRightFormatter(IAxisValueFormatter rightFormatter) {
        this.rightFormatter = rightFormatter;
    }

    public void setRightTextColor(int textColor) {
        rightTextColor = textColor;
    }

    public void setRightUnit(String rightUnit) {
        this.rightUnit = rightUnit;
    }

    /**
     * Callback triggered whenever an entry gets highlighted.
     * The text is generated as:
     * <p/>
     * <em>[value][unit], [x-value]</em>
     * <p/>
     * or with the [x-value] on a second line when {@link #setOneLineOnly(boolean)} is not set.
     * The [x-value] is a String provided by the x formatter.
     *
     * @param entry the entry currently highlighted
     * @param highlight a component describing the axis and the data set of the highlighted entry
     */
    @Override
    public void refreshContent(com.github.mikephil.charting.data.Entry entry, com.github.mikephil.charting.highlight.Highlight highlight) {

        String str = "";

        // Every axis other than RIGHT takes the left branch.
        if (highlight.getAxis() != YAxis.AxisDependency.RIGHT) {

            // Without both formatters the text ends up empty, while the background and colors from
            // the previous highlight remain.
            if (leftFormatter != null && xFormatter != null) {
                if (highlight.getDataSetIndex() == 0) {
                    contentView.setBackground(leftBackground);
                    contentView.setTextColor(leftTextColor);
                } else{
                    // this is the left-axis marker for a data set other than the first one
                    contentView.setBackground(rightBackground);
                    contentView.setTextColor(rightTextColor);
                }
                // Padding is set after the background because setting a background can replace the
                // view's padding.
                contentView.setPadding(35, 15, 35, 15);
                String temp = leftFormatter.getFormattedValue(entry.getY(), null) + leftUnit;
                if (oneLineOnly)
                    temp = temp + ", " + xFormatter.format(entry.getX());
                else
                    temp = temp + "\n" + xFormatter.format(entry.getX());
                str = temp;
            }
        }
        else
        {
            if (rightFormatter != null && xFormatter != null) {
                contentView.setBackground(rightBackground);
                contentView.setPadding(35, 15, 35, 15);
                contentView.setTextColor(rightTextColor);
                String temp = rightFormatter.getFormattedValue(entry.getY(), null) + rightUnit;
                if (leftDataSet != null && rightDataSet != null) {
                    // when both data sets have an entry here with different values, append the range between them
                    com.github.mikephil.charting.data.BaseEntry e = leftDataSet.getEntryForXValue(entry.getX(), entry.getY());
                    com.github.mikephil.charting.data.BaseEntry be = rightDataSet.getEntryForXValue(entry.getX(), entry.getY());
                    // The range is added only when both lookups find an entry and their h() values
                    // differ. Both ends are formatted with the right formatter.
                    if (e != null && be != null && e.getY() != be.getY())
                        temp = temp + " (" + rightFormatter.getFormattedValue(e.getY(), null) + "-" + rightFormatter.getFormattedValue(be.getY(), null) + ")";
                }
                if (oneLineOnly)
                    temp = temp + ", " + xFormatter.format(entry.getX());
                else
                    temp = temp + "\n" + xFormatter.format(entry.getX());
                str = temp;
            }
        }
        // An empty string clears the text left from the previous highlight.
        contentView.setText(str);  // set the entry-value as the display text
        super.refreshContent(entry, highlight);
    }
}
