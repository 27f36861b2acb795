/*
 * Bar chart renderer that draws MPAndroidChart bars, their borders and their highlights as paths
 * with only the top two corners rounded, and shadows as round rectangles. The corner radius is
 * radiusFraction times half each bar's pixel width, so wide and narrow bars keep the same
 * proportion. drawDataSet feeds the data set into a BarBuffer, transforms it to pixels and walks
 * four floats per bar; createRoundedPath builds each shape and caps the radius to the bar's size.
 */
package net.garredex.fitbrowser;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

public class RoundedBarRenderer extends BarChartRenderer {

    private RectF roundRect = new RectF();

    /**
     * Stays 0 until setRoundedPercent is called, which gives square corners.
     */
    private float radiusFraction;

    private int roundedPercent;

    public RoundedBarRenderer(com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider chart, ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * Percent 100 gives a radius of half the bar width, so the top becomes a full arc; 50 on a 40
     * px bar gives 10 px.
     */
    public void setRoundedPercent(int percent) {
        roundedPercent = percent;
        radiusFraction = percent / 100f;
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        com.github.mikephil.charting.data.BarData barData = mChart.getBarData();

        // A highlight is skipped when its data set is missing, has highlighting off, or its entry
        // lies outside the visible x range.
        for (Highlight high : indices) {
            BarEntry e;

            com.github.mikephil.charting.interfaces.datasets.IBarDataSet set = barData.getDataSetByIndex(high.getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            e = set.getEntryForXValue(high.getX(), high.getY());

            if (!isInBoundsX(e, set))
                continue;

            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            // Alpha is set after the color because Paint.setColor also replaces the paint's alpha.
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());

            // A highlight counts as stacked only if it names a stack index and the entry really
            // holds stacked values.
            boolean isStack = (high.getStackIndex() >= 0 && e.isStacked());

            float top;
            float bottom;

            if (isStack) {
                // Full-bar highlighting spans the whole stack, from the positive sum down to the
                // negative sum; otherwise only the selected segment's range is lit.
                if (mChart.isHighlightFullBarEnabled()) {
                    top = e.getPositiveSum();
                    bottom = -e.getNegativeSum();
                } else {
                    Range g = e.getRanges()[high.getStackIndex()];

                    top = g.from;
                    bottom = g.to;
                }
            }
            else {
                top = e.getY();
                bottom = 0f;
            }

            // prepareBarHighlight fills mBarRect in pixels with half the bar width on each side of
            // x, and setHighlightDrawPos stores the draw position on the Highlight.
            prepareBarHighlight(e.getX(), top, bottom, barData.getBarWidth() / 2f, trans);

            setHighlightDrawPos(high, this.mBarRect);

            RectF roundedRect = mBarRect;

            c.drawPath(createRoundedPath(roundedRect,
                            (radiusFraction * roundedRect.width() / 2f),
                            (radiusFraction * roundedRect.width() / 2f),
                            true, true, false, false),
                    mHighlightPaint);
        }
    }

    @Override
    protected void drawDataSet(Canvas canvas, com.github.mikephil.charting.interfaces.datasets.IBarDataSet dataSet, int index) {

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mBarBorderPaint.setColor(dataSet.getBarBorderColor());
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

        mShadowPaint.setColor(dataSet.getBarShadowColor());

        boolean drawBorder = dataSet.getBarBorderWidth() > 0f;

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        if (mChart.isDrawBarShadowEnabled()) {
            mShadowPaint.setColor(dataSet.getBarShadowColor());

            float barWidthHalf = mChart.getBarData().getBarWidth() / 2f;

            // During an x animation only the leading share of bars get shadows: 10 entries at
            // phaseX 0.55 give 5, because the int cast truncates before ceil.
            double minDraw = Math.min(Math.ceil((int)(dataSet.getEntryCount() * phaseX)), dataSet.getEntryCount());

            for (int i = 0; i < minDraw; i++) {
                float x = dataSet.getEntryForIndex(i).getX();

                roundRect.left = x - barWidthHalf;
                roundRect.right = x + barWidthHalf;

                trans.rectValueToPixel(roundRect);

                // Bars left of the viewport are skipped and the loop stops at the first bar past
                // the right edge, which relies on entries being ordered by x.
                if (!mViewPortHandler.isInBoundsLeft(roundRect.right))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(roundRect.left))
                    break;

                roundRect.top = mViewPortHandler.contentTop();
                roundRect.bottom = mViewPortHandler.contentBottom();

                // Unlike the bars, shadows use drawRoundRect, which rounds all four corners with
                // the same radius and spans the full content height.
                canvas.drawRoundRect(roundRect, (radiusFraction * roundRect.width() / 2f), (radiusFraction * roundRect.width() / 2f), mShadowPaint);
            }
        }

        // The buffer is fed with the animation phases and axis inversion, then converted to pixels
        // in place, leaving left, top, right and bottom for each bar.
        com.github.mikephil.charting.buffer.BarBuffer buffer = mBarBuffers[index];

        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        // With one color the paint is set once; otherwise each bar takes its color by index j / 4.
        boolean singleColor = dataSet.getColors().size() == 1;

        if (singleColor) {
            mRenderPaint.setColor(dataSet.getColor());
        }

        for (int j = 0; j < buffer.size(); j += 4) {

            // Same culling as for shadows, using each bar's right edge (j + 2) and left edge (j).
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                continue;

            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                break;

            if (!singleColor) {
                // Set the color for the currently drawn value.
                mRenderPaint.setColor(dataSet.getColor(j / 4));
            }

            // The gradient runs vertically from the bar's bottom (j + 3) to its top (j + 1); a
            // per-bar gradient list, when present, replaces the single gradient for that bar.
            if (dataSet.getGradientColor() != null) {
                com.github.mikephil.charting.model.GradientColor grad = dataSet.getGradientColor();

                mRenderPaint.setShader(new LinearGradient(buffer.buffer[j],
                        buffer.buffer[j + 3],
                        buffer.buffer[j],
                        buffer.buffer[j + 1],
                        grad.getStartColor(),
                        grad.getEndColor(),
                        Shader.TileMode.MIRROR));
            }

            if (dataSet.getGradientColors() != null) {
                mRenderPaint.setShader(new LinearGradient(buffer.buffer[j],
                        buffer.buffer[j + 3],
                        buffer.buffer[j],
                        buffer.buffer[j + 1],
                        dataSet.getGradientColor(j / 4).getStartColor(),
                        dataSet.getGradientColor(j / 4).getEndColor(),
                        Shader.TileMode.MIRROR));
            }

            // main and border hold the same bounds, so the border paint outlines exactly the
            // rounded shape that was filled.
            final RectF main = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);

            final RectF border = new RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3]);

            canvas.drawPath(createRoundedPath(main,
                            (radiusFraction * main.width() / 2f),
                             (radiusFraction * main.width() / 2f),
                            true, true, false, false),
                    mRenderPaint);

            if (drawBorder) {
                    canvas.drawPath(createRoundedPath(border,
                                    (radiusFraction * border.width() / 2f),
                                    (radiusFraction * border.width() / 2f),
                                true, true, false, false),
                        mBarBorderPaint);
            }
        }
    }

    // Builds a rectangle path whose corners are rounded where the matching flag is set
    private Path createRoundedPath(RectF rBounds, float rx, float ry, boolean TL, boolean TR, boolean BR, boolean BL) {

        float top = rBounds.top;
        float left = rBounds.left;
        float right = rBounds.right;
        float bottom = rBounds.bottom;

        Path roundedRectPath = new Path();

        float rxClamped;
        float ryClamped;
        // Negative radii become 0, and each radius is capped at half the matching side so opposite
        // corners never overlap: a 40 px wide, 6 px tall bar at radius 20 keeps rx 20 but gets ry
        // 3.
        if (rx < 0) rxClamped = 0;
        else rxClamped = rx;
        if (ry < 0) ryClamped = 0;
        else ryClamped = ry;

        float width = right - left;
        float height = bottom - top;

        if (rxClamped > width / 2) rxClamped = width/2;
        if (ryClamped > height / 2) ryClamped = height/2;

        // The straight runs between corners; they are 0 when a radius reaches half its side, as in
        // the example above, leaving only curves.
        float widthMinusCorners = (width - (2 * rxClamped));
        float heightMinusCorners = (height - (2 * ryClamped));

        // The outline starts on the right edge just below the top-right corner and passes the
        // top-right, top-left, bottom-left and bottom-right corners in that order, using relative
        // moves, before close joins it back to the start.
        roundedRectPath.moveTo(right, top + ryClamped);

        // Each rounded corner is a quadratic curve whose control point is the square corner; an
        // unset flag draws that corner as two straight segments instead.
        if (TR) roundedRectPath.rQuadTo(0, -ryClamped, -rxClamped, -ryClamped);
        else {
            roundedRectPath.rLineTo(0, -ryClamped);
            roundedRectPath.rLineTo(-rxClamped,0);
        }
        roundedRectPath.rLineTo(-widthMinusCorners, 0);

        if (TL) roundedRectPath.rQuadTo(-rxClamped, 0, -rxClamped, ryClamped);
        else {
            roundedRectPath.rLineTo(-rxClamped, 0);
            roundedRectPath.rLineTo(0, ryClamped);
        }
        roundedRectPath.rLineTo(0, heightMinusCorners);

        if (BL) roundedRectPath.rQuadTo(0, ryClamped, rxClamped, ryClamped);
        else {
            roundedRectPath.rLineTo(0, ryClamped);
            roundedRectPath.rLineTo(rxClamped, 0);
        }
        roundedRectPath.rLineTo(widthMinusCorners, 0);

        if (BR) roundedRectPath.rQuadTo(rxClamped, 0, rxClamped, -ryClamped);
        else {
            roundedRectPath.rLineTo(rxClamped, 0);
            roundedRectPath.rLineTo(0, -ryClamped);
        }
        roundedRectPath.rLineTo(0, -heightMinusCorners);

        roundedRectPath.close();

        return roundedRectPath;
    }
}
