package net.garredex.fitbrowser;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.c.d;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.data.c_2;
import com.github.mikephil.charting.f.b_2;
import com.github.mikephil.charting.g.h;
import com.github.mikephil.charting.g.j;

/**
 * Bar renderer that rounds only the top corners. The radius is radiusFraction times half the bar
 * width.
 */
public class RoundedBarRenderer extends b_2 {

    private RectF roundRect = new RectF();

    private float radiusFraction;

    private int roundedPercent;

    public RoundedBarRenderer(com.github.mikephil.charting.d.a.a_2 chart, ChartAnimator animator, com.github.mikephil.charting.g.k viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    /**
     * For example, 50 percent on a 40 px bar gives a 10 px radius. createRoundedPath clamps values
     * above 100 to a full half-width and values below 0 to square corners.
     */
    public void setRoundedPercent(int percent) {
        roundedPercent = percent;
        radiusFraction = percent / 100f;
    }

    /**
     * Highlights use the same top-rounded shape, so they cover the bar exactly.
     */
    @Override
    public void a(Canvas c, d[] indices) {
        com.github.mikephil.charting.data.a_2 barData = h.getBarData();

        for (d high : indices) {
            c_2 e;

            com.github.mikephil.charting.d.b.a_2 set = barData.a(high.c());

            if (set == null || !set.w())
                continue;

            e = set.a(high.g(), high.i());

            if (!a(e, set))
                continue;

            h trans = h.a(set.s());

            d.setColor(set.x());
            d.setAlpha(set.ka());

            boolean isStack = (high.f() >= 0 && e.n());

            float top;
            float bottom;

            if (isStack) {
                if (h.c()) {
                    top = e.k();
                    bottom = -e.j();
                } else {
                    g g = e.l()[high.f()];

                    top = g.a;
                    bottom = g.b;
                }
            }
            else {
                top = e.h();
                bottom = 0f;
            }

            a(e.i(), top, bottom, barData.j() / 2f, trans);

            a(high, this.i);

            RectF roundedRect = i;

            // TL and TR are true while BR and BL are false, so the top is rounded and the bottom
            // stays square.
            c.drawPath(createRoundedPath(roundedRect,
                            (radiusFraction * roundedRect.width() / 2f),
                            (radiusFraction * roundedRect.width() / 2f),
                            true, true, false, false),
                    d);
        }
    }

    @Override
    protected void a(Canvas canvas, com.github.mikephil.charting.d.b.a_2 dataSet, int index) {

        h trans = h.a(dataSet.s());

        l.setColor(dataSet.fa());
        l.setStrokeWidth(j.a(dataSet.ga()));

        k.setColor(dataSet.ia());

        // A border is drawn only for a positive stroke width.
        boolean drawBorder = dataSet.ga() > 0f;

        float phaseX = b.getPhaseX();
        float phaseY = b.getPhaseY();

        if (h.a()) {
            k.setColor(dataSet.ia());

            float barWidthHalf = h.getBarData().j() / 2f;

            // The bound scales dataSet.t() by phaseX and is capped at t(). The int cast truncates
            // before ceil, so t()=10 at phaseX 0.55 gives 5.
            double minDraw = Math.min(Math.ceil((int)(dataSet.t() * phaseX)), dataSet.t());

            for (int i = 0; i < minDraw; i++) {
                float x = dataSet.b(i).i();

                roundRect.left = x - barWidthHalf;
                roundRect.right = x + barWidthHalf;

                trans.a(roundRect);

                if (!a.b(roundRect.right))
                    continue;

                if (!a.c(roundRect.left))
                    break;

                roundRect.top = a.i();
                roundRect.bottom = a.e();

                // Unlike the bars, this background rounds all four corners.
                canvas.drawRoundRect(roundRect, (radiusFraction * roundRect.width() / 2f), (radiusFraction * roundRect.width() / 2f), k);
            }
        }

        com.github.mikephil.charting.a.b_2 buffer = j_3[index];

        buffer.a(phaseX, phaseY);
        buffer.a(index);
        buffer.a(h.b(dataSet.s()));
        buffer.a(h.getBarData().j());
        buffer.a(dataSet);

        trans.b(buffer.b);

        boolean singleColor = dataSet.o().size() == 1;

        if (singleColor) {
            c.setColor(dataSet.v());
        }

        // The buffer holds four floats per bar: left, top, right and bottom, as read by the RectF
        // below. j / 4 is the bar index, e.g. j=8 is bar 2.
        for (int j = 0; j < buffer.b(); j += 4) {

            if (!a.b(buffer.b[j + 2]))
                continue;

            if (!a.c(buffer.b[j]))
                break;

            if (!singleColor) {
                // Set the color for the currently drawn value.
                c.setColor(dataSet.c(j / 4));
            }

            // When both checks below pass, the second shader replaces this one. Both gradients run
            // vertically from bottom (j + 3) to top (j + 1).
            if (dataSet.h() != null) {
                com.github.mikephil.charting.e.a_2 grad = dataSet.h();

                c.setShader(new LinearGradient(buffer.b[j],
                        buffer.b[j + 3],
                        buffer.b[j],
                        buffer.b[j + 1],
                        grad.b(),
                        grad.a(),
                        Shader.TileMode.MIRROR));
            }

            if (dataSet.p() != null) {
                c.setShader(new LinearGradient(buffer.b[j],
                        buffer.b[j + 3],
                        buffer.b[j],
                        buffer.b[j + 1],
                        dataSet.e(j / 4).b(),
                        dataSet.e(j / 4).a(),
                        Shader.TileMode.MIRROR));
            }

            final RectF main = new RectF(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3]);

            // A separate RectF with the same bounds is used for the border stroke.
            final RectF border = new RectF(buffer.b[j], buffer.b[j + 1], buffer.b[j + 2], buffer.b[j + 3]);

            canvas.drawPath(createRoundedPath(main,
                            (radiusFraction * main.width() / 2f),
                             (radiusFraction * main.width() / 2f),
                            true, true, false, false),
                    c);

            if (drawBorder) {
                    canvas.drawPath(createRoundedPath(border,
                                    (radiusFraction * border.width() / 2f),
                                    (radiusFraction * border.width() / 2f),
                                true, true, false, false),
                        l);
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

        // Negative radii become 0, and each radius is capped at half its side so corners never
        // overlap. For example, width 20 with rx 15 gives rx 10 and a straight top of 0.
        float rxClamped;
        float ryClamped;
        if (rx < 0) rxClamped = 0;
        else rxClamped = rx;
        if (ry < 0) ryClamped = 0;
        else ryClamped = ry;

        float width = right - left;
        float height = bottom - top;

        if (rxClamped > width / 2) rxClamped = width/2;
        if (ryClamped > height / 2) ryClamped = height/2;

        float widthMinusCorners = (width - (2 * rxClamped));
        float heightMinusCorners = (height - (2 * ryClamped));

        // Starts on the right edge just below the top-right corner and runs counter-clockwise. A
        // square corner uses two line segments that end where the curve would.
        roundedRectPath.moveTo(right, top + ryClamped);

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

        // Closing joins the right edge back to the start point.
        roundedRectPath.close();

        return roundedRectPath;
    }
}
