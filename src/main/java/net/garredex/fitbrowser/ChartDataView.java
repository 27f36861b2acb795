/*
 * Shows a combined bar-and-line chart whose series, goals, axis formatters and time labels all
 * come from a FitChartBuilder. applyChartData rebuilds the whole chart in one pass: it clears old
 * data, sizes the x axis, puts the line sets on the right y axis and the bar sets on the left,
 * then swaps in custom renderers and sets up the marker and legend. The colour and start-at-zero
 * fields are read only during that pass, so their setters must be called before setChartData to
 * take effect. Shaded limit bands are kept apart in three parallel arrays, filled by setLimitLines
 * and painted by onDraw beneath the chart.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendForm;
import com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment;
import com.github.mikephil.charting.components.Legend.LegendOrientation;
import com.github.mikephil.charting.components.Legend.LegendVerticalAlignment;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.LimitLine.LimitLabelPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;

import java.util.Calendar;
import java.util.List;

public class ChartDataView extends CombinedChart {

    /**
     * Builder applied last; while it is null the chart shows only its no-data text.
     */
    private FitChartBuilder dataContainer = null;
    /**
     * Created once in initialize and rebound to the current formatters and unit labels on every
     * apply that has data.
     */
    private ChartMarkerView markerView;
    /**
     * Read by applyChartData, which turns scaling off again after its own set-up when this is
     * false; setZoomAllowed also applies it at once.
     */
    private boolean zoomAllowed = true;
    /**
     * When true the left axis minimum is pinned to 0; when false it becomes 90% of the first bar
     * set's smallest y, e.g. 50 gives 45.
     */
    private boolean leftYAxisStartWith0 = true;
    private boolean rightYAxisStartWith0 = true;
    /**
     * -1 selects the resource colour; any other value is used as an ARGB int, so opaque white,
     * whose int value is -1, also selects the resource colour.
     */
    private int barColor = -1;
    private int lineColor = -1;
    /**
     * Reused by onDraw for every band rectangle; its colour is reset per band.
     */
    protected Paint fillPaint;
    /**
     * Kept by reference from the caller; index i in all three arrays describes the same band and
     * line.
     */
    private float[] limitValues = null;
    /**
     * Resolved ARGB colours with alpha already applied, unlike the resource ids that setLimitLines
     * receives.
     */
    private int[] limitColors = null;
    private LimitLine[] limitLines = null;
    /**
     * Two (x, y) pairs reused each frame by onDraw so drawing allocates nothing; only the y
     * results are used.
     */
    float[] pointBuffer = new float[4];

    public ChartDataView(Context context) {
        super(context);
        initialize();
    }

    public ChartDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ChartDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Applying the still-null container sets the description and no-data text and then stops at
     * the null check, so the chart starts empty but styled.
     */
    private void initialize() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        markerView = new ChartMarkerView (getContext(), R.layout.chart_popup_marker);
        applyChartData(this.dataContainer, false );
    }

    /**
     * Applies the flag to the live chart at once; applyChartData re-reads it on the next rebuild.
     */
    public void setZoomAllowed(boolean zoomAllowed) {
        this.zoomAllowed = zoomAllowed;
        this.setScaleEnabled(this.zoomAllowed);
        invalidate();
    }

    /**
     * Same as setChartData with showAllLines false, so the chart is fitted to the screen after
     * loading.
     */
    public void setChartDataContainer(FitChartBuilder dataContainer) {
        setChartData(dataContainer, false );
    }

    /**
     * With showAllLines true the rebuild skips fitScreen and notifyDataSetChanged at its end and
     * leaves the viewport as it is.
     */
    public void setChartData(FitChartBuilder dataContainer, boolean showAllLines) {
        this.dataContainer = dataContainer;
        applyChartData(this.dataContainer, showAllLines);
    }


    /**
     * Steps run in a fixed order: generic texts and zoom reset, x axis range, right axis and line
     * sets, left axis and bar sets, then only if any data exists the combined data, renderer swap,
     * marker, legend, bar width and gestures.
     */
    private void applyChartData(FitChartBuilder dataContainer, boolean showAllLines) {
        this.dataContainer = dataContainer;
        System.currentTimeMillis();

        // Drops the previous data so a rebuild never mixes old and new sets.
        clear();

        Legend l = getLegend();
        // Undoes the custom entries fixed by setCustom on the previous pass, so the legend is
        // computed again from the new data sets.
        l.resetCustom();

        // configure a description object
        Description desc = new Description();
        desc.setText("Pinch to zoom in/out");
        desc.setTextColor(getResources().getColor(R.color.labelText_color));
        setDescription(desc);

        // set the no data text
        setNoDataText("No data.");
        setNoDataTextColor(getResources().getColor(R.color.labelText_color));

        setScaleXEnabled(true);
        setScaleYEnabled(true);

        setHighlightPerDragEnabled(true);
        setHighlightPerTapEnabled(true);

        //drag/zoom
        setPinchZoom(false);

        resetZoom();

        ValueFormatter dataRenderer1 = null;
        ValueFormatter dataRenderer2 = null;
        boolean hasData = false;
        boolean hasBandData = false;
        // Ends up as the smaller of the axis end and the last x of the first line set and the
        // first bar set; used later to trim a trailing empty slot.
        float plotMin = 0;

        if (this.dataContainer == null) {
            invalidate();
            return;
        }

        // A type of 0 means no formatter, so the matching axis keeps its labels hidden.
        if (this.dataContainer.getPrimaryType() != 0)
            dataRenderer1 = this.dataContainer.getRenderer(this.dataContainer.getPrimaryType(), getContext());
        if (this.dataContainer.getSecondaryType() != 0)
            dataRenderer2 = this.dataContainer.getRenderer(this.dataContainer.getSecondaryType(), getContext());

        XAxis xAxis = getXAxis();

        xAxis.setAxisMinimum(0f);
        // X values are slot indices from 0 to lastIndex; both ends are widened by 0.49 once data
        // is known.
        xAxis.setAxisMaximum((float) this.dataContainer.getLastIndex());
        plotMin = xAxis.getAxisMaximum();

        xAxis.setDrawLabels(true);
        xAxis.setTextColor(getResources().getColor(R.color.labelText_color));
        xAxis.setGranularityEnabled(true);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(8);
        xAxis.setLabelRotationAngle(45f);
        this.setExtraTopOffset(5f);
        // The builder's time axis turns slot indices into the rotated date labels.
        xAxis.setValueFormatter(this.dataContainer.getTimeAxis());

        YAxis leftAxis = getAxisLeft();
        if (leftAxis != null) {
            leftAxis.removeAllLimitLines();

            // Labels and grid start hidden and are turned on only for an axis that has data and a
            // formatter.
            leftAxis.setDrawLabels(false);
            leftAxis.setDrawGridLines(false);
        }

        YAxis rightAxis = getAxisRight();
        if (rightAxis != null) {
            rightAxis.removeAllLimitLines();

            rightAxis.setDrawLabels(false);
            rightAxis.setDrawGridLines(false);
        }

        // When both types equal 6 the line sets and the primary goal line move to the left axis,
        // so lines and bars share one scale.
        boolean rightYReversed = false;
        if (this.dataContainer.getPrimaryType() == 6 &&
                this.dataContainer.getSecondaryType() == 6 &&
                leftAxis != null) {
            rightYReversed = true;
        }

        // A negative goal skips the goal line.
        float primaryGoal = (float)this.dataContainer.getPrimaryGoal();

        LineData lineData = null;
        LineDataSet extraLineDataSet = null, avgLineDataSet = null;
        if (this.dataContainer.getLineDataSets() != null) {
            LineDataSet lineDataSet;


            if (rightAxis != null) {
                rightAxis.resetAxisMaximum();

                leftAxis.setSpaceTop(20f);

                if (this.dataContainer.getPrimaryType() != 0) {
                    rightAxis.setValueFormatter(dataRenderer1);
                    rightAxis.setDrawLabels(true);
                    rightAxis.setDrawGridLines(true);
                    rightAxis.setTextColor(getResources().getColor(R.color.labelText_color));
                } else {
                    rightAxis.setDrawLabels(false);
                }

                // Dashed goal line drawn on the axis the lines use.
                if (primaryGoal >= 0) {
                    LimitLine ll = new LimitLine(primaryGoal, "Goal: ");
                    ll.setTextSize(5f);
                    ll.setTextColor(getResources().getColor(R.color.labelText_color));
                    ll.enableDashedLine(
                            13f, 8f, 0f);
                    ll.setLineWidth(2f);
                    ll.setLabelPosition(LimitLabelPosition.LEFT_TOP);
                    ll.setLineColor(getResources().getColor(R.color.lineDataLimitLine_color));

                    if (rightYReversed == false) {
                        rightAxis.addLimitLine(ll);
                    } else {
                        leftAxis.addLimitLine(ll);
                    }

                    // A goal above the data keeps its line in view by raising the axis top to 1.2
                    // times the goal, e.g. goal 10000 over a max of 8000 gives 12000.
                    if (primaryGoal > this.dataContainer.getPrimaryMax()) {
                        rightAxis.setAxisMaximum(primaryGoal * 1.2f);
                    }
                }

                if (this.rightYAxisStartWith0) {
                    rightAxis.setAxisMinimum(0f);
                }
            }

            lineDataSet = this.dataContainer.getPrimaryLineDataSet();
            if (lineDataSet != null) {
                if (rightYReversed == false) {
                    lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                } else {
                    lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                }

                if (lineColor == -1) {
                    lineDataSet.setColor(getResources().getColor(R.color.lineData_color));
                } else {
                    lineDataSet.setColor(lineColor);
                }

                lineDataSet.setCircleColor(getResources().getColor(R.color.lineData_color));

                lineDataSet.setLineWidth(2f);

                // line mode
                lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                lineDataSet.setCubicIntensity(0.1f);

                // draw/fill options
                lineDataSet.setDrawCircleHole(false);

                lineDataSet.setCircleRadius(1.3f);

                // E.g. lastIndex 30 and a set ending at x 20 lower plotMin from 30 to 20.
                float min = lineDataSet.getXMax();
                if (plotMin > min)
                    plotMin = min;
            }

            // the extra data set is hidden, the average data set is drawn as a filled band
            extraLineDataSet = this.dataContainer.getExtraLineDataSet();
            avgLineDataSet = this.dataContainer.getAverageLineDataSet();
            // The band is drawn only when both sets exist: the extra set is invisible, and the
            // average set hides its own line (width 0, transparent) so that only its fill at alpha
            // 60 of 255 shows.
            if (extraLineDataSet != null && avgLineDataSet != null) {

                extraLineDataSet.setDrawCircles(false);
                if (rightYReversed == false) {
                    extraLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                } else {
                    extraLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                }

                extraLineDataSet.setLineWidth(0f);

                // line mode
                extraLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                extraLineDataSet.setCubicIntensity(0.1f);

                // draw/fill options
                extraLineDataSet.setDrawCircleHole(false);
                extraLineDataSet.setHighlightEnabled(false);
                extraLineDataSet.setDrawHighlightIndicators(false);
                extraLineDataSet.setVisible(false);

                avgLineDataSet.setDrawCircles(false);
                if (rightYReversed == false) {
                    avgLineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                } else {
                    avgLineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                }

                avgLineDataSet.setLineWidth(0f);
                avgLineDataSet.setColor(Color.TRANSPARENT, 0);

                // line mode
                avgLineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                avgLineDataSet.setCubicIntensity(0.1f);

                // draw/fill options
                avgLineDataSet.setDrawCircleHole(false);
                avgLineDataSet.setHighlightEnabled(false);
                avgLineDataSet.setDrawHighlightIndicators(false);
                // The fill formatter is given the hidden extra set that the band fill is drawn
                // against.
                avgLineDataSet.setFillFormatter(new ZeroValueFormatter(extraLineDataSet));

                //enable transparency as well as the fill.
                avgLineDataSet.setDrawFilled(true);
                avgLineDataSet.setFillColor(getResources().getColor(R.color.lineData_color));
                avgLineDataSet.setFillAlpha(60);  //transparency

                // Only this flag makes the loop below swap in AnimatedLineRenderer.
                hasBandData = true;
            }

            // Built from the builder's full list, so every line set in it is plotted, not only the
            // ones styled above.
            lineData = new LineData(this.dataContainer.getLineDataSets());
            lineData.setDrawValues(false);
            lineData.setValueTextSize(6f);
            hasData = true;
        }

        BarData barData = null;
        if (this.dataContainer.getBarDataSets() != null) {
            BarDataSet barDataSet;

            if (leftAxis != null) {
                // Gives 20% headroom over the largest secondary value, e.g. 50 gives 60.
                leftAxis.setAxisMaximum(this.dataContainer.getSecondaryMax() * 1.2f);

                if (this.dataContainer.getSecondaryType() != 0) {
                    leftAxis.setValueFormatter(dataRenderer2);
                    leftAxis.setDrawLabels(true);
                    leftAxis.setDrawGridLines(true);
                    leftAxis.setTextColor(getResources().getColor(R.color.labelText_color));
                }

                float secondaryGoal = (float) this.dataContainer.getSecondaryGoal();
                if (secondaryGoal >= 0) {
                    LimitLine ll = new LimitLine(secondaryGoal, "Goal: ");
                    ll.setTextSize(5f);
                    ll.setTextColor(getResources().getColor(R.color.labelText_color));
                    ll.enableDashedLine(
                            13f, 8f, 0f);
                    ll.setLineWidth(2f);
                    ll.setLabelPosition(LimitLabelPosition.LEFT_TOP);
                    ll.setLineColor(getResources().getColor(R.color.barDataLimitLine_color));

                    leftAxis.addLimitLine(ll);

                    // As with the primary goal, the top rises to 1.2 times the goal; when lines
                    // share the left axis and the primary goal is the larger one and also above
                    // its own max, that goal sets the top instead, e.g. goals 80 and 100 give 120.
                    if (secondaryGoal > this.dataContainer.getSecondaryMax()) {
                        leftAxis.setAxisMaximum(secondaryGoal * 1.2f);

                        if (rightYReversed == true && primaryGoal > this.dataContainer.getPrimaryMax()) {
                            if (primaryGoal > secondaryGoal) {
                                leftAxis.setAxisMaximum(primaryGoal * 1.2f);
                            }
                        }
                    }
                }

                if (this.leftYAxisStartWith0) {
                    leftAxis.setAxisMinimum(0f);
                }
            }

            // Only the first bar set is restyled, counts toward plotMin and is used to size bars;
            // any others keep their own styling.
            barDataSet = (BarDataSet)this.dataContainer.getBarDataSets().get(0);
            if (barDataSet != null) {
                if (leftYAxisStartWith0 == false) {
                    leftAxis.setAxisMinimum(barDataSet.getYMin() * 0.9f);
                }

                barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                if (barColor == -1) {
                    barDataSet.setColor(getResources().getColor(R.color.barData_color));
                } else {
                    barDataSet.setColor(barColor);
                }

                // Same reduction of plotMin as for the primary line set.
                float min = barDataSet.getXMax();
                if (plotMin > min)
                    plotMin = min;
            }

            barData = new BarData(this.dataContainer.getBarDataSets());
            barData.setDrawValues(true);
            barData.setValueTextSize(9f);
            barData.setValueTextColor(getResources().getColor(R.color.checkmark_color));
            hasData = true;
        }

        if (hasData) {
            List<DataRenderer> r;
            com.github.mikephil.charting.renderer.CombinedChartRenderer groupR;

            // create a data object with the data sets
            CombinedData data = new CombinedData();

            // Half a slot of margin on each side keeps bars at the first and last index from being
            // clipped, e.g. lastIndex 6 gives -0.49 to 6.49.
            xAxis.setAxisMinimum(-0.49f);
            xAxis.setAxisMaximum(xAxis.getAxisMaximum() + 0.49f);

            if (barData != null) {
                data.setData(barData);
            }

            if (lineData != null) {
                data.setData(lineData);
            }

            // Bars are drawn first so lines are painted on top of them.
            CombinedChart.DrawOrder order[] = {CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE};
            //Initialize charts draw order
            setDrawOrder(order);

            setData(null);
            setData(data);

            // setData creates the default sub-renderers; they are replaced in place here with
            // RoundedBarRenderer at 40 and, only when a band exists, AnimatedLineRenderer. Any
            // later setData call rebuilds the defaults and loses these replacements.
            groupR = (com.github.mikephil.charting.renderer.CombinedChartRenderer)getRenderer();
            if (groupR != null) {
                r = groupR.getSubRenderers();
                if (r != null) {
                    for (int i = 0, cnt = r.size(); i < cnt; i ++) {
                        DataRenderer rndr = r.get(i);
                        if (rndr instanceof com.github.mikephil.charting.renderer.BarChartRenderer) {
                            RoundedBarRenderer batRndr = new RoundedBarRenderer(this, getAnimator(), getViewPortHandler());
                            batRndr.setRoundedPercent(40);
                            r.set(i, batRndr);
                        }

                        if (rndr instanceof com.github.mikephil.charting.renderer.LineChartRenderer && hasBandData == true) {
                            AnimatedLineRenderer batRndr = null;
                            batRndr = new AnimatedLineRenderer(this, getAnimator(), getViewPortHandler());
                            r.set(i, batRndr);
                        }
                    }
                }
            }

            // Marker text colours follow the line and bar colours chosen above, right for the
            // primary series and left for the secondary.
            if (lineColor == -1) {
                markerView.setRightTextColor(getResources().getColor(R.color.lineData_color));
            } else {
                markerView.setRightTextColor(lineColor);
            }

            if (barColor == -1) {
                markerView.setLeftTextColor(getResources().getColor(R.color.barData_color));
            } else {
                markerView.setLeftTextColor(barColor);
            }

            // Secondary formatter and unit come first, matching the left text colour; the band
            // sets are passed as well.
            markerView.setChartData(dataRenderer2, dataRenderer1, this.dataContainer.getTimeAxis(), this.dataContainer.getSecondaryUnitLabel(), this.dataContainer.getPrimaryUnitLabel(), extraLineDataSet, avgLineDataSet);
            markerView.setChartView(this);
            setMarker(markerView);

            l = getLegend();
            l.setTextColor(getResources().getColor(R.color.labelText_color));
            l.setVerticalAlignment(LegendVerticalAlignment.BOTTOM);
            l.setHorizontalAlignment(LegendHorizontalAlignment.LEFT);
            l.setOrientation(LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);
            l.setXEntrySpace(4f);
            l.setYEntrySpace(0f);
            l.setWordWrapEnabled(true);

            // drop the trailing slot for this period type when weeks start on Sunday
            if (xAxis.getAxisMaximum() > plotMin + 1f) {
                if (AppSettings.getWeekStart(getContext()) == Calendar.SUNDAY && this.dataContainer.periodType == 5) {
                    xAxis.setAxisMaximum(xAxis.getAxisMaximum() - 1f);
                }
            }

            //adjust bar size to match dates
            BarDataSet bDataSet = null;
            if (this.dataContainer.getBarDataSets() != null) {
                bDataSet = (BarDataSet)this.dataContainer.getBarDataSets().get(0);
            }

            // Bars get narrower as fewer slots are shown: range = max - min + 1, e.g. -0.49 to
            // 6.49 gives 7.98 and width 0.6 × 7.98 / 16 ≈ 0.30; at 16 slots or more the width
            // stays 0.6.
            if (bDataSet != null && barData != null) {
                float newMin = xAxis.getAxisMinimum();
                float newMax = xAxis.getAxisMaximum();
                float visibleRange = (newMax - newMin) + 1f;
                float barSpaceFactor = 0.6f * (visibleRange / 16f);  //dynamic size based on visible range
                if (visibleRange < 16f) {
                    barData.setBarWidth(barSpaceFactor);
                } else {
                    barData.setBarWidth(0.6f);
                }
            }

            //adjust the order of the labels and hide them
            LegendEntry[] legendEntries = l.getEntries();
            int index1 = -1, index2 = -1;
            if (legendEntries != null) {
                for (int i = 0; i < legendEntries.length; i ++) {
                    if (legendEntries[i].label == null || legendEntries[i].label.length() == 0) {
                        legendEntries[i].form = LegendForm.NONE;
                        legendEntries[i].formColor = 0;
                    } else {
                        if (index1 == -1) {
                            index1 = i;
                        } else {
                            index2 = i;
                        }
                    }
                }

                if (index1 != -1 && index2 != -1) {
                    LegendEntry le = legendEntries[index1];
                    legendEntries[index1] = legendEntries[index2];
                    legendEntries[index2] = le;
                }

                l.setCustom(legendEntries);
            }

            // Runs after the scale settings at the top, so a disallowed zoom overrides them.
            setDoubleTapToZoomEnabled(false);
            if (zoomAllowed == false) {
                setScaleEnabled(false);
            }
            setOnChartGestureListener(new ChartHighlightClearListener(this));
            setDrawValueAboveBar(false);

            // Fitting resets any zoom the user had and notifyDataSetChanged recomputes ranges for
            // the new data.
            if (showAllLines == false) {
                fitScreen();
                notifyDataSetChanged();
            }
        }

        invalidate();
    }

    /**
     * Removes from the right axis only the lines this class added, leaving the goal lines set by
     * applyChartData, then nulls the arrays so onDraw paints no bands.
     */
    public void clearLimitLines() {
        if (limitLines != null) {
            for (int i = 0; i < limitLines.length; i++) {
                mAxisRight.removeLimitLine(limitLines[i]);
            }
        }

        limitLines = null;
        limitColors = null;
        limitValues = null;
    }

    /**
     * limitColors and limitLabelIds are resource ids and must be at least as long as limitValues.
     * Each value gets a dashed line with a label on the right axis and a band colour at alpha 60;
     * noColorFill makes the lines transparent but still paints the bands.
     */
    public void setLimitLines(float[] limitValues, int[] limitColors, int[] limitLabelIds, boolean noColorFill, boolean highlightFirst) {
        clearLimitLines();
        limitLines = new LimitLine[limitValues.length];
        this.limitColors = new int[limitValues.length];
        this.limitValues = limitValues;
        Context ctx = getContext();
        LimitLine ll;

        for (int i = 0; i < limitValues.length; i ++) {
            // With highlightFirst and more than one value, the last entry's label sits on the
            // previous value above its line, e.g. values 100, 200, 300 place labels 1 and 2 below
            // and above y 200. Its band still spans 200 to 300, at alpha 100.
            if (highlightFirst == true && i == limitValues.length - 1 && i > 0) {
                ll = new LimitLine(limitValues[i - 1], ctx.getString(limitLabelIds[i]));
                ll.setTextColor(getResources().getColor(R.color.labelText_color));
                ll.setTextSize(5f);
                ll.setLineColor(ContextCompat.getColor(ctx, R.color.transparent));
                this.limitColors[i] = ColorUtils.setAlphaComponent(ContextCompat.getColor(ctx, limitColors[i]), 100);
                ll.setLabelPosition(LimitLabelPosition.RIGHT_TOP);
            } else {
                ll = new LimitLine(limitValues[i], ctx.getString(limitLabelIds[i]));
                ll.setTextSize(5f);
                ll.setTextColor(getResources().getColor(R.color.labelText_color));
                ll.enableDashedLine(
                        13f, 8f, 0f);
                ll.setLineWidth(2f);

                if (noColorFill == true) {
                    ll.setLineColor(ContextCompat.getColor(ctx, R.color.transparent));
                } else
                    ll.setLineColor(ContextCompat.getColor(ctx, limitColors[i]));

                this.limitColors[i] = ColorUtils.setAlphaComponent(ContextCompat.getColor(ctx, limitColors[i]), 60);
                ll.setLabelPosition(LimitLabelPosition.RIGHT_BOTTOM);
            }


            this.limitLines[i] = ll;
            // Added to the right axis only, whose transformer onDraw uses, so lines and bands line
            // up.
            mAxisRight.addLimitLine(ll);
        }
    }


    /**
     * Each band i is drawn across the full content width from the previous value (0 for the first)
     * up to limitValues[i], e.g. 100 and 200 give 0 to 100 and 100 to 200. Bands are painted first
     * so the chart draws over them.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        //draw a background color for the range of a limit line.
        if (limitLines == null || limitLines.length < 1) {
            super.onDraw(canvas);
        } else {
            int saveCount = canvas.save();
            // Clipping keeps bands beyond the axis range inside the plot; restoreToCount removes
            // the clip before the chart itself draws.
            canvas.clipRect(mViewPortHandler.getContentRect());

            pointBuffer[0] = 0;
            pointBuffer[2] = 0;

            float lastFillValue = 0;
            for (int i = 0, cnt = limitValues.length;
                 i < cnt; i ++) {
                pointBuffer[3] = lastFillValue;
                pointBuffer[1] = limitValues[i];
                // Converts both (x, y) pairs in place to pixels; the x results are ignored because
                // the rectangle spans contentLeft to contentRight.
                mRightAxisTransformer.pointValuesToPixel(pointBuffer);
                fillPaint.setColor(limitColors[i]);
                canvas.drawRect(mViewPortHandler.contentLeft(), pointBuffer[1], mViewPortHandler.contentRight(), pointBuffer[3], fillPaint);
                lastFillValue = limitValues[i];
            }

            canvas.restoreToCount(saveCount);
            super.onDraw(canvas);
        }
    }

    /**
     * Fits and refreshes first so the animation starts from the full data range; durations are in
     * milliseconds, and with neither flag set it only redraws.
     */
    public void animateChart(boolean animX, boolean animY) {
        fitScreen();
        notifyDataSetChanged();

        if (animX == true && animY == false) {
            animateX(200, Easing.EaseInOutBounce);
        } else if (animY == true && animX == false) {
            animateY(200, Easing.Linear);
        } else if (animX == true && animY == true) {
            animateXY(500, 800, Easing.Linear, Easing.Linear);
        } else {
            invalidate();
        }
    }

    /**
     * Read only by applyChartData, so it takes effect on the next setChartData call.
     */
    public void setLeftYAxisStartWith0(boolean leftYAxisStartWith0) {
        this.leftYAxisStartWith0 = leftYAxisStartWith0;
    }

    /**
     * Read only by applyChartData; when false the right axis minimum is left to the chart's own
     * range calculation.
     */
    public void setRightYAxisStartWith0(boolean rightYAxisStartWith0) {
        this.rightYAxisStartWith0 = rightYAxisStartWith0;
    }

    /**
     * Read only by applyChartData for the first bar set and the marker's left text colour; -1
     * selects the resource colour.
     */
    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /**
     * Read only by applyChartData for the primary line and the marker's right text colour; -1
     * selects the resource colour.
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
