/*
 * Draws a ring: the background paint strokes the full oval held in rectF, and the foreground paint
 * strokes an arc whose sweep is progress over progressMax of a full turn. Both paints get a 10 dp
 * stroke in the constructor. The colour and stroke-cap setters change the paints directly and call
 * invalidate, so the next onDraw uses them. rectF starts as an empty RectF, so the ring only takes
 * a size once bounds are put into it through setRectF or the object that getRectF returns.
 */
package net.garredex.fitbrowser.goalprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One ring: a background circle and a progress arc drawn clockwise from the top. Progress is
 * measured against progressMax (100 by default, so a percentage can be passed directly).
 * MyCircularProgressBar adds texts, indicators and segments on top of it.
 */
public class CircularProgressBar extends View {

	private float progress = 0.0f;
	private float progressMax = 100.0f;
	/**
	 * -90 degrees is the top of the circle in Canvas angles.
	 */
	private float startAngle = -90.0f;
	private int progressBarColor = Color.BLACK;
	private int backgroundProgressBarColor = Color.GRAY;

	private Paint foregroundPaint;
	private Paint backgroundPaint;
	private RectF rectF = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Converted from dp, so the ring keeps the same physical thickness at every screen
		// density.
		float strokeWidth = dpToPx(10.0f);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);
		backgroundPaint.setColor(backgroundProgressBarColor);

		foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		foregroundPaint.setStyle(Paint.Style.STROKE);
		foregroundPaint.setStrokeWidth(strokeWidth);
		foregroundPaint.setColor(progressBarColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawOval(rectF, backgroundPaint);
		// Example: progress 25 with progressMax 100 gives 25 * 360 / 100 = 90 degrees, a quarter
		// ring from the top round to the right. Values above progressMax are not clamped here.
		float sweepAngle = progress * 360.0f / progressMax;
		// With useCenter false only the curved stroke is drawn, not a pie wedge, so the ring stays
		// hollow.
		canvas.drawArc(rectF, startAngle, sweepAngle, false, foregroundPaint);
	}

	/**
	 * Uses the view's display metrics; at density 2.0, 10 dp becomes 20 px.
	 */
	protected float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	protected Paint getForegroundPaint() {
		return foregroundPaint;
	}

	protected Paint getBackgroundPaint() {
		return backgroundPaint;
	}

	protected RectF getRectF() {
		return rectF;
	}

	/**
	 * Replaces the bounds object that onDraw reads; no invalidate is issued, so the new bounds
	 * show on the next draw.
	 */
	protected void setRectF(RectF rectF) {
		this.rectF = rectF;
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// invalidate schedules onDraw, which recomputes the sweep from the new value.
		invalidate();
	}

	public float getProgressMax() {
		return progressMax;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public int getProgressBarColor() {
		return progressBarColor;
	}

	public void setProgressBarColor(int color) {
		progressBarColor = color;
		foregroundPaint.setColor(color);
		invalidate();
	}

	public int getBackgroundProgressBarColor() {
		return backgroundProgressBarColor;
	}

	public void setBackgroundProgressBarColor(int color) {
		backgroundProgressBarColor = color;
		backgroundPaint.setColor(color);
		invalidate();
	}

	/**
	 * Rounds the ends of the progress arc.
	 */
	public void setRoundBorder(boolean roundBorder) {
		// BUTT ends the arc flat at its endpoints; ROUND adds a half-stroke-width cap beyond each
		// end.
		foregroundPaint.setStrokeCap(roundBorder ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		invalidate();
	}
}
