package net.garredex.fitbrowser;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.f.i;

/**
 * Labels containing "\n" are drawn as two rows: the first skewed and regular, the second
 * optionally bold. Other labels are drawn on one row.
 */
public class MultiLineLabelRenderer extends i {

    boolean bold = true;

    public MultiLineLabelRenderer(com.github.mikephil.charting.d.a.a_2 chart, ChartAnimator animator,
                                  com.github.mikephil.charting.g.k viewPortHandler) {

        super(chart, animator, viewPortHandler);

    }

    public void setBold(boolean b) {
        bold = b;
    }

    @Override
    public void a(Canvas c, String formattedLabel, float x, float y, int color) {
        f_3.setColor(color);

        //Calculate height of one row based on the letter size
        float lineHeight = (f_3.descent() - f_3.ascent()) * 0.96f;

        // Only the first two rows are drawn.
        String[] lines = formattedLabel.split("\n"); //multi-line: annotation name + time position

        if (lines.length > 1) {
            // f_3 is reused across labels, so typeface and skew are reset every time to avoid
            // carrying style over.
            f_3.setTypeface(Typeface.DEFAULT);

            //Put the annotation text
            f_3.setTextSkewX(-0.25f);
            // The two rows sit half a row above and below y, keeping the pair centred on the
            // anchor.
            c.drawText(lines[0], x, y - lineHeight / 2.0f, f_3);

            //Put the date below it
            f_3.setTextSkewX(0.0f);
            if (bold)
                f_3.setTypeface(Typeface.DEFAULT_BOLD);
            c.drawText(lines[1], x, y + lineHeight / 2.0f, f_3);
        }
        else {
            if (bold)
                f_3.setTypeface(Typeface.DEFAULT_BOLD);
            else
                f_3.setTypeface(Typeface.DEFAULT);

            c.drawText(formattedLabel, x, y, f_3);
        }
    }
}
