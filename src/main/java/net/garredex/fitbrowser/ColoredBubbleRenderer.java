/*
 * Draws bubble chart entries as filled circles, sized like the parent bubble renderer but coloured
 * by each entry's x and y grid position rather than by entry order. For each data set it measures
 * one x unit in pixels and walks the visible entry range. It skips bubbles that fall outside the
 * content area and draws the rest with the shared render paint.
 */
package net.garredex.fitbrowser;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.renderer.BubbleChartRenderer;
import com.github.mikephil.charting.utils.Transformer;

public class ColoredBubbleRenderer extends BubbleChartRenderer
{
    /// reference x values 0 and 1, used to measure the pixel width of one x unit
    private float[] valueBuffer4 = new float[4];

    /// centre of the bubble being drawn
    private float[] pointBuffer2 = new float[2];

    public ColoredBubbleRenderer(BubbleDataProvider chart, ChartAnimator animator, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler)
    {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas canvas, com.github.mikephil.charting.interfaces.datasets.IBubbleDataSet dataSet)
    {
        if (dataSet.getEntryCount() < 1)
            return;

        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        float phaseY = mAnimator.getPhaseY();

        mXBounds.set(mChart, dataSet);

        valueBuffer4[0] = 0;
        valueBuffer4[2] = 1;

        // After conversion, slots 0 and 2 hold the pixel positions of x = 0 and x = 1. Their gap
        // is the width of one x unit, which, with the content height, caps the bubble diameter.
        trans.pointValuesToPixel(valueBuffer4);

        boolean isInverted = dataSet.isNormalizeSizeEnabled();

        float maxBubbleWidth = Math.abs(valueBuffer4[2] - valueBuffer4[0]);
        float maxBubbleHeight = Math.abs(mViewPortHandler.contentBottom() - mViewPortHandler.contentTop());
        float referenceSize = Math.min(maxBubbleHeight, maxBubbleWidth);

        // Only the visible indices from mXBounds are visited, from min through min + range
        // inclusive.
        for (int j = mXBounds.min; j <= mXBounds.range + mXBounds.min; j++)
        {
            BubbleEntry entry = dataSet.getEntryForIndex(j);

            pointBuffer2[0] = entry.getX();
            pointBuffer2[1] = entry.getY() * phaseY;

            trans.pointValuesToPixel(pointBuffer2);

            float shapeHalf = getShapeSize(entry.getSize(), dataSet.getMaxSize(), referenceSize, isInverted) / 2f;

            if (!mViewPortHandler.isInBoundsTop(pointBuffer2[1] + shapeHalf)
                    || !mViewPortHandler.isInBoundsBottom(pointBuffer2[1] - shapeHalf)) {
                continue;
            }

            if (!mViewPortHandler.isInBoundsLeft(pointBuffer2[0] + shapeHalf)) {
                continue;
            }

            // A bubble whose left edge is already right of the content area ends the loop, because
            // later entries are taken to lie further right.
            if (!mViewPortHandler.isInBoundsRight(pointBuffer2[0] - shapeHalf)) {
                break;
            }

            // each bubble takes the color at its grid index (x * 7 + y - 1)
            int color = dataSet.getColor((int) entry.getX() * 7 + (int) entry.getY() - 1);

            mRenderPaint.setColor(color);
            canvas.drawCircle(pointBuffer2[0], pointBuffer2[1], shapeHalf, mRenderPaint);
        }
    }
}
