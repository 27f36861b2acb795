package net.garredex.fitbrowser;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.d.a.c_2;
import com.github.mikephil.charting.data.j;
import com.github.mikephil.charting.f.d;
import com.github.mikephil.charting.g.h;

/**
 * Draws each bubble as a circle whose colour is taken from the data set by the bubble's grid
 * position.
 */
public class ColoredBubbleRenderer extends d
{
    /// reference x values 0 and 1, used to measure the pixel width of one x unit
    private float[] valueBuffer4 = new float[4];

    /// centre of the bubble being drawn
    private float[] pointBuffer2 = new float[2];

    public ColoredBubbleRenderer(c_2 chart, ChartAnimator animator, com.github.mikephil.charting.g.k viewPortHandler)
    {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void a(Canvas canvas, com.github.mikephil.charting.d.b.c_2 dataSet)
    {
        // An empty data set draws nothing.
        if (dataSet.t() < 1)
            return;

        h trans = h.a(dataSet.s());

        float phaseY = b.getPhaseY();

        g.a(h, dataSet);

        valueBuffer4[0] = 0;
        valueBuffer4[2] = 1;

        // After transforming, the pixel distance between the two values is the width of one x
        // unit.
        trans.b(valueBuffer4);

        boolean isInverted = dataSet.ea();

        float maxBubbleWidth = Math.abs(valueBuffer4[2] - valueBuffer4[0]);
        float maxBubbleHeight = Math.abs(a.e() - a.i());
        // The bubble size is scaled against the smaller of one x unit's width and the height from
        // a.e() to a.i().
        float referenceSize = Math.min(maxBubbleHeight, maxBubbleWidth);

        for (int j = g.a; j <= g.c + g.a; j++)
        {
            j entry = dataSet.b(j);

            pointBuffer2[0] = entry.i();
            pointBuffer2[1] = entry.h() * phaseY;

            trans.b(pointBuffer2);

            float shapeHalf = a(entry.j(), dataSet.ha(), referenceSize, isInverted) / 2f;

            // Bubbles that fail either vertical check are skipped.
            if (!a.d(pointBuffer2[1] + shapeHalf)
                    || !a.a(pointBuffer2[1] - shapeHalf)) {
                continue;
            }

            if (!a.b(pointBuffer2[0] + shapeHalf)) {
                continue;
            }

            // The loop stops at the first bubble that fails this check, so no later entries are
            // drawn.
            if (!a.c(pointBuffer2[0] - shapeHalf)) {
                break;
            }

            // each bubble takes the color at its grid index (x * 7 + y - 1)
            int color = dataSet.c((int) entry.i() * 7 + (int) entry.h() - 1);

            c.setColor(color);
            canvas.drawCircle(pointBuffer2[0], pointBuffer2[1], shapeHalf, c);
        }
    }
}
