/*
 * Draws bar value labels on a horizontal bar chart and splits each label at newlines. A two-line
 * label shows its first line skewed above the value position and its second line below it.
 * Single-line labels are drawn at the given point, and the bold flag picks their typeface and that
 * of the second line.
 */
package net.garredex.fitbrowser;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;

public class MultiLineLabelRenderer extends HorizontalBarChartRenderer {

    boolean bold = true;

    public MultiLineLabelRenderer(com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider chart, ChartAnimator animator,
                                  com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {

        super(chart, animator, viewPortHandler);

    }

    public void setBold(boolean b) {
        bold = b;
    }

    @Override
    public void drawValue(Canvas c, String formattedLabel, float x, float y, int color) {
        mValuePaint.setColor(color);

        //Calculate height of one row based on the letter size
        float lineHeight = (mValuePaint.descent() - mValuePaint.ascent()) * 0.96f;

        String[] lines = formattedLabel.split("\n"); //multi-line: annotation name + time position

        // Only the first two lines are drawn, and any further lines are ignored.
        if (lines.length > 1) {
            mValuePaint.setTypeface(Typeface.DEFAULT);

            //Put the annotation text
            mValuePaint.setTextSkewX(-0.25f);
            // With an ascent-to-descent span of 25 px, lineHeight is 24 px, so this line sits 12
            // px above y and the next one 12 px below.
            c.drawText(lines[0], x, y - lineHeight / 2.0f, mValuePaint);

            //Put the date below it
            mValuePaint.setTextSkewX(0.0f);
            if (bold)
                mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
            c.drawText(lines[1], x, y + lineHeight / 2.0f, mValuePaint);
        }
        else {
            if (bold)
                mValuePaint.setTypeface(Typeface.DEFAULT_BOLD);
            else
                mValuePaint.setTypeface(Typeface.DEFAULT);

            c.drawText(formattedLabel, x, y, mValuePaint);
        }
    }
}
