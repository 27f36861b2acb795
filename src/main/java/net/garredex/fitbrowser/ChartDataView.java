package net.garredex.fitbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.b.g;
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
import com.github.mikephil.charting.f.h;

import java.util.Calendar;
import java.util.List;

/**
 * Combined bar and line chart fed by a FitChartBuilder. Bars always depend on the left axis. The
 * primary line and its band depend on the right axis, except when both types are 6, when they move
 * to the left axis with the bars.
 */
public class ChartDataView extends CombinedChart {

    private FitChartBuilder dataContainer = null;
    private ChartMarkerView markerView;
    private boolean zoomAllowed = true;
    private boolean leftYAxisStartWith0 = true;
    private boolean rightYAxisStartWith0 = true;
    /**
     * -1 means use the resource colour. Opaque white is also -1 as an int, so passing white falls
     * back to the resource colour too.
     */
    private int barColor = -1;
    private int lineColor = -1;
    protected Paint fillPaint;
    /**
     * limitValues, limitColors and limitLines are parallel arrays of equal length, or all null
     * when no bands are set.
     */
    private float[] limitValues = null;
    private int[] limitColors = null;
    private LimitLine[] limitLines = null;
    /**
     * Two (x, y) points reused on every draw. Only the y slots [1] and [3] carry values; the x
     * slots stay 0.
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
     * Runs from every constructor while dataContainer is still null, so applyChartData only resets
     * the chart and returns.
     */
    private void initialize() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        markerView = new ChartMarkerView (getContext(), R.layout.chart_popup_marker);
        applyChartData(this.dataContainer, false );
    }

    /**
     * Takes effect now and is kept for later rebuilds, because applyChartData enables X and Y
     * scaling and then disables it again when this is false.
     */
    public void setZoomAllowed(boolean zoomAllowed) {
        this.zoomAllowed = zoomAllowed;
        this.setScaleEnabled(this.zoomAllowed);
        invalidate();
    }

    public void setChartDataContainer(FitChartBuilder dataContainer) {
        setChartData(dataContainer, false );
    }

    /**
     * When showAllLines is false, the rebuild ends with the same n() and d() calls that
     * animateChart makes first.
     */
    public void setChartData(FitChartBuilder dataContainer, boolean showAllLines) {
        this.dataContainer = dataContainer;
        applyChartData(this.dataContainer, showAllLines);
    }


    /**
     * Rebuilds everything from the container. With a null container the chart is left reset with
     * no data.
     */
    private void applyChartData(FitChartBuilder dataContainer, boolean showAllLines) {
        this.dataContainer = dataContainer;
        System.currentTimeMillis();

        e();

        Legend l = getLegend();
        l.A();

        // configure a description object
        Description desc = new Description();
        desc.a("Pinch to zoom in/out");
        desc.a(getResources().getColor(R.color.labelText_color));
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

        F();

        g dataRenderer1 = null;
        g dataRenderer2 = null;
        boolean hasData = false;
        boolean hasBandData = false;
        float plotMin = 0;

        if (this.dataContainer == null) {
            invalidate();
            return;
        }

        // A type of 0 means no renderer, so the matching axis keeps no formatter and the marker
        // gets null.
        if (this.dataContainer.getPrimaryType() != 0)
            dataRenderer1 = this.dataContainer.getRenderer(this.dataContainer.getPrimaryType(), getContext());
        if (this.dataContainer.getSecondaryType() != 0)
            dataRenderer2 = this.dataContainer.getRenderer(this.dataContainer.getSecondaryType(), getContext());

        XAxis xAxis = getXAxis();

        xAxis.c(0f);
        xAxis.b((float) this.dataContainer.getLastIndex());
        plotMin = xAxis.j();

        xAxis.c(true);
        xAxis.a(getResources().getColor(R.color.labelText_color));
        xAxis.d(true);
        xAxis.d(1f);
        xAxis.c(8);
        xAxis.g(45f);
        this.setExtraTopOffset(5f);
        xAxis.a(this.dataContainer.getTimeAxis());

        YAxis leftAxis = getAxisLeft();
        if (leftAxis != null) {
            leftAxis.B();

            leftAxis.c(false);
            leftAxis.b(false);
        }

        YAxis rightAxis = getAxisRight();
        if (rightAxis != null) {
            rightAxis.B();

            rightAxis.c(false);
            rightAxis.b(false);
        }

        // Nothing is inverted here despite the name. This only moves the line data and the primary
        // goal line onto the left axis, so both share one scale.
        boolean rightYReversed = false;
        if (this.dataContainer.getPrimaryType() == 6 &&
                this.dataContainer.getSecondaryType() == 6 &&
                leftAxis != null) {
            rightYReversed = true;
        }

        // A negative goal draws no goal line.
        float primaryGoal = (float)this.dataContainer.getPrimaryGoal();

        LineData lineData = null;
        LineDataSet extraLineDataSet = null, avgLineDataSet = null;
        if (this.dataContainer.getLineDataSets() != null) {
            LineDataSet lineDataSet;


            if (rightAxis != null) {
                rightAxis.C();

                leftAxis.h(20f);

                if (this.dataContainer.getPrimaryType() != 0) {
                    rightAxis.a(dataRenderer1);
                    rightAxis.c(true);
                    rightAxis.b(true);
                    rightAxis.a(getResources().getColor(R.color.labelText_color));
                } else {
                    rightAxis.c(false);
                }

                if (primaryGoal >= 0) {
                    LimitLine ll = new LimitLine(primaryGoal, "Goal: ");
                    ll.a(5f);
                    ll.a(getResources().getColor(R.color.labelText_color));
                    ll.a(
                            13f, 8f, 0f);
                    ll.b(2f);
                    ll.a(LimitLabelPosition.LEFT_TOP);
                    ll.b(getResources().getColor(R.color.lineDataLimitLine_color));

                    if (rightYReversed == false) {
                        rightAxis.a(ll);
                    } else {
                        leftAxis.a(ll);
                    }

                    // When the goal is above the data maximum, the goal times 1.2 is passed
                    // instead. For example, goal 10000 gives 12000, leaving room above the goal
                    // line.
                    if (primaryGoal > this.dataContainer.getPrimaryMax()) {
                        rightAxis.b(primaryGoal * 1.2f);
                    }
                }

                // Applied after the goal handling, so it holds whatever the goal did.
                if (this.rightYAxisStartWith0) {
                    rightAxis.c(0f);
                }
            }

            lineDataSet = this.dataContainer.getPrimaryLineDataSet();
            if (lineDataSet != null) {
                if (rightYReversed == false) {
                    lineDataSet.a(YAxis.AxisDependency.RIGHT);
                } else {
                    lineDataSet.a(YAxis.AxisDependency.LEFT);
                }

                if (lineColor == -1) {
                    lineDataSet.g(getResources().getColor(R.color.lineData_color));
                } else {
                    lineDataSet.g(lineColor);
                }

                lineDataSet.k(getResources().getColor(R.color.lineData_color));

                lineDataSet.c(2f);

                // line mode
                lineDataSet.a(LineDataSet.Mode.HORIZONTAL_BEZIER);
                lineDataSet.e(0.1f);

                // draw/fill options
                lineDataSet.g(false);

                lineDataSet.d(1.3f);

                // plotMin ends up as the smallest of the axis value read earlier and the q()
                // values of the primary line and bar sets.
                float min = lineDataSet.q();
                if (plotMin > min)
                    plotMin = min;
            }

            // the extra data set is hidden, the average data set is drawn as a filled band
            extraLineDataSet = this.dataContainer.getExtraLineDataSet();
            avgLineDataSet = this.dataContainer.getAverageLineDataSet();
            // A band needs both sets. With only one of them, neither is touched and no band
            // renderer is swapped in.
            if (extraLineDataSet != null && avgLineDataSet != null) {

                extraLineDataSet.h(false);
                if (rightYReversed == false) {
                    extraLineDataSet.a(YAxis.AxisDependency.RIGHT);
                } else {
                    extraLineDataSet.a(YAxis.AxisDependency.LEFT);
                }

                extraLineDataSet.c(0f);

                // line mode
                extraLineDataSet.a(LineDataSet.Mode.HORIZONTAL_BEZIER);
                extraLineDataSet.e(0.1f);

                // draw/fill options
                extraLineDataSet.g(false);
                extraLineDataSet.a(false);
                extraLineDataSet.c(false);
                extraLineDataSet.setVisible(false);

                avgLineDataSet.h(false);
                if (rightYReversed == false) {
                    avgLineDataSet.a(YAxis.AxisDependency.RIGHT);
                } else {
                    avgLineDataSet.a(YAxis.AxisDependency.LEFT);
                }

                avgLineDataSet.c(0f);
                avgLineDataSet.a(Color.TRANSPARENT, 0);

                // line mode
                avgLineDataSet.a(LineDataSet.Mode.HORIZONTAL_BEZIER);
                avgLineDataSet.e(0.1f);

                // draw/fill options
                avgLineDataSet.g(false);
                avgLineDataSet.a(false);
                avgLineDataSet.c(false);
                // The average set's formatter is given the hidden extra set, so both sets must
                // come from the same container.
                avgLineDataSet.a(new ZeroValueFormatter(extraLineDataSet));

                //enable transparency as well as the fill.
                avgLineDataSet.f(true);
                avgLineDataSet.j(getResources().getColor(R.color.lineData_color));
                // Alpha 60 of 255 keeps the band see-through over the bars.
                avgLineDataSet.i(60);  //transparency

                hasBandData = true;
            }

            // All line sets go into the data, including the hidden extra set.
            lineData = new LineData(this.dataContainer.getLineDataSets());
            lineData.a(false);
            lineData.a(6f);
            hasData = true;
        }

        BarData barData = null;
        if (this.dataContainer.getBarDataSets() != null) {
            BarDataSet barDataSet;

            if (leftAxis != null) {
                // 20% headroom over the secondary maximum, e.g. 8 gives 9.6.
                leftAxis.b(this.dataContainer.getSecondaryMax() * 1.2f);

                if (this.dataContainer.getSecondaryType() != 0) {
                    leftAxis.a(dataRenderer2);
                    leftAxis.c(true);
                    leftAxis.b(true);
                    leftAxis.a(getResources().getColor(R.color.labelText_color));
                }

                float secondaryGoal = (float) this.dataContainer.getSecondaryGoal();
                if (secondaryGoal >= 0) {
                    LimitLine ll = new LimitLine(secondaryGoal, "Goal: ");
                    ll.a(5f);
                    ll.a(getResources().getColor(R.color.labelText_color));
                    ll.a(
                            13f, 8f, 0f);
                    ll.b(2f);
                    ll.a(LimitLabelPosition.LEFT_TOP);
                    ll.b(getResources().getColor(R.color.barDataLimitLine_color));

                    leftAxis.a(ll);

                    if (secondaryGoal > this.dataContainer.getSecondaryMax()) {
                        leftAxis.b(secondaryGoal * 1.2f);

                        // When both sets share the left axis, the larger goal sets the value so
                        // both goal lines fit. For example, goals 8 and 10, both above their
                        // maxima, give 12.
                        if (rightYReversed == true && primaryGoal > this.dataContainer.getPrimaryMax()) {
                            if (primaryGoal > secondaryGoal) {
                                leftAxis.b(primaryGoal * 1.2f);
                            }
                        }
                    }
                }

                if (this.leftYAxisStartWith0) {
                    leftAxis.c(0f);
                }
            }

            // Only the first bar set is configured. An empty list throws IndexOutOfBoundsException
            // here.
            barDataSet = (BarDataSet)this.dataContainer.getBarDataSets().get(0);
            if (barDataSet != null) {
                if (leftYAxisStartWith0 == false) {
                    leftAxis.c(barDataSet.g() * 0.9f);
                }

                barDataSet.a(YAxis.AxisDependency.LEFT);
                if (barColor == -1) {
                    barDataSet.g(getResources().getColor(R.color.barData_color));
                } else {
                    barDataSet.g(barColor);
                }

                float min = barDataSet.q();
                if (plotMin > min)
                    plotMin = min;
            }

            barData = new BarData(this.dataContainer.getBarDataSets());
            barData.a(true);
            barData.a(9f);
            barData.c(getResources().getColor(R.color.checkmark_color));
            hasData = true;
        }

        if (hasData) {
            List<h> r;
            com.github.mikephil.charting.f.g groupR;

            // create a data object with the data sets
            CombinedData data = new CombinedData();

            // The same 0.49 is used on both sides, so the range grows symmetrically by just under
            // half a slot each way.
            xAxis.c(-0.49f);
            xAxis.b(xAxis.j() + 0.49f);

            if (barData != null) {
                data.a(barData);
            }

            if (lineData != null) {
                data.a(lineData);
            }

            // Bars are drawn first so the line and its band lie over them.
            CombinedChart.DrawOrder order[] = {CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE};
            //Initialize charts draw order
            setDrawOrder(order);

            setData(null);
            setData(data);

            // Renderers are swapped after setData, and on every rebuild. Bar renderers are always
            // replaced. The line renderer is replaced only when a band exists.
            groupR = (com.github.mikephil.charting.f.g)getRenderer();
            if (groupR != null) {
                r = groupR.c();
                if (r != null) {
                    for (int i = 0, cnt = r.size(); i < cnt; i ++) {
                        h rndr = r.get(i);
                        if (rndr instanceof com.github.mikephil.charting.f.b_2) {
                            BatAnimatedRoundedBarRenderer batRndr = new BatAnimatedRoundedBarRenderer(this, getAnimator(), getViewPortHandler());
                            batRndr.a(40);
                            r.set(i, batRndr);
                        }

                        if (rndr instanceof com.github.mikephil.charting.f.m && hasBandData == true) {
                            BatAnimatedLineRenderer batRndr = null;
                            batRndr = new BatAnimatedLineRenderer(this, getAnimator(), getViewPortHandler());
                            r.set(i, batRndr);
                        }
                    }
                }
            }

            // Right text follows the line colour and left text the bar colour, with the same -1
            // default rule.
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

            // Secondary (left, bars) arguments come before primary (right, line) ones.
            markerView.configure(dataRenderer2, dataRenderer1, this.dataContainer.getTimeAxis(), this.dataContainer.getSecondaryUnitLabel(), this.dataContainer.getPrimaryUnitLabel(), extraLineDataSet, avgLineDataSet);
            markerView.setChartView(this);
            setMarker(markerView);

            l = getLegend();
            l.a(getResources().getColor(R.color.labelText_color));
            l.a(LegendVerticalAlignment.BOTTOM);
            l.a(LegendHorizontalAlignment.LEFT);
            l.a(LegendOrientation.HORIZONTAL);
            l.b(false);
            l.b(4f);
            l.c(0f);
            l.c(true);

            // drop the trailing slot for this period type when weeks start on Sunday
            if (xAxis.j() > plotMin + 1f) {
                // Trimming happens only when the value is more than 1 above plotMin, so the result
                // always stays above plotMin.
                if (AppSettings.getWeekStart(getContext()) == Calendar.SUNDAY && this.dataContainer.periodType == 5) {
                    xAxis.b(xAxis.j() - 1f);
                }
            }

            //adjust bar size to match dates
            BarDataSet bDataSet = null;
            if (this.dataContainer.getBarDataSets() != null) {
                bDataSet = (BarDataSet)this.dataContainer.getBarDataSets().get(0);
            }

            if (bDataSet != null && barData != null) {
                float newMin = xAxis.k();
                float newMax = xAxis.j();
                // The +1 counts both end slots. For example, newMin -0.49 and newMax 6.49 give 8.
                float visibleRange = (newMax - newMin) + 1f;
                // Scales 0.6 down for short ranges, e.g. 8 slots give 0.6 * 8 / 16 = 0.3. Ranges
                // of 16 or more keep 0.6.
                float barSpaceFactor = 0.6f * (visibleRange / 16f);  //dynamic size based on visible range
                if (visibleRange < 16f) {
                    barData.b(barSpaceFactor);
                } else {
                    barData.b(0.6f);
                }
            }

            //adjust the order of the labels and hide them
            LegendEntry[] legendEntries = l.k();
            int index1 = -1, index2 = -1;
            if (legendEntries != null) {
                for (int i = 0; i < legendEntries.length; i ++) {
                    // Entries without a label are hidden.
                    if (legendEntries[i].a == null || legendEntries[i].a.length() == 0) {
                        legendEntries[i].b = LegendForm.NONE;
                        legendEntries[i].f = 0;
                    } else {
                        if (index1 == -1) {
                            index1 = i;
                        } else {
                            index2 = i;
                        }
                    }
                }

                // Swaps the first labelled entry with the last labelled one. With three labelled
                // entries, the first and third trade places.
                if (index1 != -1 && index2 != -1) {
                    LegendEntry le = legendEntries[index1];
                    legendEntries[index1] = legendEntries[index2];
                    legendEntries[index2] = le;
                }

                l.a(legendEntries);
            }

            setDoubleTapToZoomEnabled(false);
            // Needed because the setup above enabled X and Y scaling unconditionally.
            if (zoomAllowed == false) {
                setScaleEnabled(false);
            }
            setOnChartGestureListener(new ChartHighlightClearListener(this));
            setDrawValueAboveBar(false);

            if (showAllLines == false) {
                n();
                d();
            }
        }

        invalidate();
    }

    /**
     * After this, onDraw paints no bands until setLimitLines is called again.
     */
    public void clearLimitLines() {
        if (limitLines != null) {
            for (int i = 0; i < limitLines.length; i++) {
                ba.b(limitLines[i]);
            }
        }

        limitLines = null;
        limitColors = null;
        limitValues = null;
    }

    /**
     * limitColors holds colour resource ids, while the field of the same name stores derived
     * colours. limitLabelIds must be at least as long as limitValues. limitValues is kept as
     * given, not copied, so later changes to the caller's array show in onDraw.
     */
    public void setLimitLines(float[] limitValues, int[] limitColors, int[] limitLabelIds, boolean noColorFill, boolean highlightFirst) {
        limitLines = new LimitLine[limitValues.length];
        this.limitColors = new int[limitValues.length];
        this.limitValues = limitValues;
        Context ctx = getContext();
        LimitLine ll;

        for (int i = 0; i < limitValues.length; i ++) {
            // With highlightFirst, the last line sits at the previous value with a transparent
            // line, and its stored colour uses 100 instead of 60.
            if (highlightFirst == true && i == limitValues.length - 1 && i > 0) {
                ll = new LimitLine(limitValues[i - 1], ctx.getString(limitLabelIds[i]));
                ll.a(getResources().getColor(R.color.labelText_color));
                ll.a(5f);
                ll.b(ContextCompat.getColor(ctx, R.color.transparent));
                this.limitColors[i] = ColorUtils.b(ContextCompat.getColor(ctx, limitColors[i]), 100);
                ll.a(LimitLabelPosition.RIGHT_TOP);
            } else {
                ll = new LimitLine(limitValues[i], ctx.getString(limitLabelIds[i]));
                ll.a(5f);
                ll.a(getResources().getColor(R.color.labelText_color));
                ll.a(
                        13f, 8f, 0f);
                ll.b(2f);

                if (noColorFill == true) {
                    ll.b(ContextCompat.getColor(ctx, R.color.transparent));
                } else
                    ll.b(ContextCompat.getColor(ctx, limitColors[i]));

                this.limitColors[i] = ColorUtils.b(ContextCompat.getColor(ctx, limitColors[i]), 60);
                ll.a(LimitLabelPosition.RIGHT_BOTTOM);
            }


            this.limitLines[i] = ll;
            // Each line is added to ba as well as kept here, so clearLimitLines can remove exactly
            // these.
            ba.a(ll);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {

        //draw a background color for the range of a limit line.
        if (limitLines == null || limitLines.length < 1) {
            super.onDraw(canvas);
        } else {
            // Bands are clipped and painted before super.onDraw so the chart draws over them, and
            // the clip is restored first so it does not limit the chart itself.
            int saveCount = canvas.save();
            canvas.clipRect(t.n());

            pointBuffer[0] = 0;
            pointBuffer[2] = 0;

            float lastFillValue = 0;
            for (int i = 0, cnt = limitValues.length;
                 i < cnt; i ++) {
                pointBuffer[3] = lastFillValue;
                pointBuffer[1] = limitValues[i];
                // Converts the chart values in [1] and [3] before drawRect uses them as top and
                // bottom.
                ea.b(pointBuffer);
                fillPaint.setColor(limitColors[i]);
                canvas.drawRect(t.g(), pointBuffer[1], t.h(), pointBuffer[3], fillPaint);
                lastFillValue = limitValues[i];
            }

            canvas.restoreToCount(saveCount);
            super.onDraw(canvas);
        }
    }

    /**
     * X only runs for 200 ms and Y only for 200 ms. Both together run 500 ms on X and 800 ms on Y.
     * Neither only redraws.
     */
    public void animateChart(boolean animX, boolean animY) {
        n();
        d();

        if (animX == true && animY == false) {
            b(200, Easing.B);
        } else if (animY == true && animX == false) {
            a(200, Easing.a);
        } else if (animX == true && animY == true) {
            a(500, 800, Easing.a, Easing.a);
        } else {
            invalidate();
        }
    }

    /**
     * Like the colour setters below, this applies only at the next setChartData or
     * setChartDataContainer.
     */
    public void setLeftYAxisStartWith0(boolean leftYAxisStartWith0) {
        this.leftYAxisStartWith0 = leftYAxisStartWith0;
    }

    public void setRightYAxisStartWith0(boolean rightYAxisStartWith0) {
        this.rightYAxisStartWith0 = rightYAxisStartWith0;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }
}
