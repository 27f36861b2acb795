/*
 * Draws a circular progress ring on top of the CircularProgressBar superclass. It adds a filled
 * disc behind the ring, a dot marking a separate indicator position, center text that shrinks to
 * fit with an optional check mark, and a second mode that draws concentric segment rings, each
 * with its own progress, colors and curved labels. onMeasure makes the view square, turns
 * percentage ratios into stroke widths and stores the inset circle rect back on the superclass;
 * onDraw reads that rect and the superclass paints. Shaders and colors of those shared paints are
 * cleared for drawing here and restored afterwards. Segment setters take the index returned by
 * addSegment and ignore indices at or past the list size.
 */
package net.garredex.fitbrowser.goalprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import net.garredex.fitbrowser.R;

import java.util.ArrayList;

public class MyCircularProgressBar extends CircularProgressBar {

	private boolean enableCheckmark;
	private String curvedText;
	private String curvedText2;
	private String centerText;

	private float textPadding;

	/**
	 * A value of -1 hides the indicator, because drawProgressIndicator only draws for values of 0
	 * or more.
	 */
	float progressIndicatorPosition = -1;
	private int curvedTextColor;
	private int centerTextColor;
	private int progressIndicatorStrokeColor;

	/**
	 * Percent of the circle diameter; 0 keeps the paint's own stroke width, since onMeasure only
	 * overrides when the ratio is above 0.
	 */
	private float strokeWidthRatio;
	private float backgroundStrokeWidthRatio;
	private int fillColor;
	/**
	 * Paints the disc under the ring; the default color has zero alpha, so nothing shows until
	 * setFillColor is called.
	 */
	private Paint fillPaint;

	private float circlePadding;

	private boolean segmentsEnabled;
	private ArrayList<ProgressSegment> segments;
	/**
	 * Working copy of the superclass rect, reset in every onDraw because drawSegments shrinks it
	 * in place.
	 */
	RectF circleRect;

	/**
	 * Extra gap between segment rings, added to the stroke width when drawSegments steps inwards.
	 */
	private float additionalPadding;

	private Path textPath;

	/**
	 * Outline width of the indicator dot.
	 */
	private float indicatorStrokeWidth;
	private float centerTextSize;


	private Paint textPaint;

	public MyCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		strokeWidthRatio = 0.0f;
		backgroundStrokeWidthRatio = 0.0f;
		fillColor = 0x00FFFFFF;
		fillPaint = null;
		circlePadding = 0.0f;
		segmentsEnabled = false;

		curvedText = null;
		curvedText2 = null;
		enableCheckmark = false;
		centerText = null;

		circleRect = new RectF();

		additionalPadding = dpToPx(3.0f);
		indicatorStrokeWidth = dpToPx(1.0f);

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		centerTextSize = context.getResources().getDimension(R.dimen.circle_default_center_text_size);

		curvedTextColor = context.getResources().getColor(R.color.circle_round_text_color);
		centerTextColor = context.getResources().getColor(R.color.circle_text_color);
		progressIndicatorStrokeColor = context.getResources().getColor(R.color.circle_progress_ind_stroke_color);

		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setColor(fillColor);

		segments = new ArrayList<ProgressSegment>();
		textPath = new Path();

		textPadding = dpToPx(8.0f);
	}

	/**
	 * Sets the label drawn just after the top of the given segment ring; out-of-range indices are
	 * ignored.
	 */
	public void setBottomText(String text, int segment)
	{
		if(segment < segments.size())
			segments.get(segment).bottomText = text;

	}


	/**
	 * Sets the label that ends just before the top of the given segment ring.
	 */
	public void setTopText(String text, int segment)
	{
		if(segment < segments.size())
			segments.get(segment).topText = text;
	}




	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = getForegroundPaint();
		Paint backPaint = getBackgroundPaint();
		RectF rect = getRectF();

		// Copying keeps the superclass rect intact while drawSegments shrinks circleRect.
		circleRect.set(rect);


		Shader foreShader = paint.getShader();
		Shader backShader = backPaint.getShader();

		// The disc radius is half the rect width; with FILL_AND_STROKE and the ring's stroke
		// width, the fill grows by half a stroke and reaches the ring's outer edge.
		fillPaint.setStrokeWidth(paint.getStrokeWidth());
		canvas.drawCircle(circleRect.centerX(), circleRect.centerY(), circleRect.width()/2, fillPaint);

		if(!segmentsEnabled) {
			super.onDraw(canvas);
			// The superclass ring is drawn with its shaders; they are removed only for the
			// indicator dot and text so those use plain colors.
			paint.setShader(null);
			backPaint.setShader(null);
			drawProgressIndicator(canvas, paint, progressIndicatorPosition, circleRect, getProgressBarColor());
			drawCenterText(canvas, circleRect);

			paint.setShader(foreShader);
			backPaint.setShader(backShader);
		}
		else
		{
			// Shaders are cleared so each segment's solid colors show, then put back for the
			// single-ring mode.
			paint.setShader(null);
			backPaint.setShader(null);
			drawSegments(canvas, paint, backPaint, circleRect);
			paint.setShader(foreShader);
			backPaint.setShader(backShader);


		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width  = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Using the smaller dimension keeps the view square.
		int size = Math.min(width, height);

		Paint foregroundPaint = getForegroundPaint();
		RectF rect = getRectF();

		float stroke = foregroundPaint.getStrokeWidth();
		float backStroke = getBackgroundPaint().getStrokeWidth();
		// First pass sizes strokes from the whole view so the inset below can account for them.
		if(strokeWidthRatio > 0) {
			stroke = size * (strokeWidthRatio / 100.0f);
			getForegroundPaint().setStrokeWidth(stroke);
		}
		if(backgroundStrokeWidthRatio > 0) {
			backStroke = size * (backgroundStrokeWidthRatio / 100.0f);
			getBackgroundPaint().setStrokeWidth(backStroke);
		}

		float bigStroke = Math.max(stroke, backStroke);
		float circleLeft = 0+bigStroke/2;
		float circleRight = size-bigStroke/2;

		// Insetting by half the wider stroke keeps the thicker ring inside the view, plus
		// circlePadding on every side.
		rect.set(circleLeft+circlePadding, circleLeft+circlePadding, circleRight-circlePadding, circleRight-circlePadding);

		setRectF(rect);

		// Second pass bases the stroke on the inset circle, e.g. size 200, ratio 10, no padding:
		// first stroke 20, rect 10..190, final stroke 18.
		if(strokeWidthRatio > 0) {
			stroke = rect.width() * (strokeWidthRatio / 100.0f);
			getForegroundPaint().setStrokeWidth(stroke);
		}
		if(backgroundStrokeWidthRatio > 0) {
			backStroke = rect.width() * (backgroundStrokeWidthRatio / 100.0f);
			getBackgroundPaint().setStrokeWidth(backStroke);
		}

		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setAdditonalProgressBarPadding(int px)
	{
		additionalPadding = dpToPx((float) px);
	}

	/**
	 * The stroke is applied at once from the current rect; the next onMeasure recomputes it from
	 * the new rect.
	 */
	public void setBackgroundStrokeWidthRatioInPercent(float ratio) {
		backgroundStrokeWidthRatio = ratio;

		RectF rect = getRectF();
		float diameter = 0;
		if(rect != null)
			diameter = rect.width();
		float stroke = rect.width() * (backgroundStrokeWidthRatio / 100.0f);
		getBackgroundPaint().setStrokeWidth(stroke);

	}

	public void setCenterText(String centerText) {
		this.centerText = centerText;
	}

	public void setCenterTextColor(int color){
		centerTextColor = color;
	}

	public void setCenterTextSizeInDp(int dp){
		centerTextSize = dpToPx((float) dp);
	}

	/**
	 * Remeasures so the rect picks up the new padding.
	 */
	public void setCirclePaddingInDp(int padding) {
		this.circlePadding = dpToPx((float) padding);
		measure(getWidth(), getHeight());
	}

	public void setCurvedText(String curvedText) {
		this.curvedText = curvedText;
	}

	public void setCurvedText2(String curved2) {
		this.curvedText2 = curved2;
	}

	public void setCurvedTextColor(int curvedTextColor) {
		this.curvedTextColor = curvedTextColor;
	}

	public void setEnableCheckmark(boolean enableCheckmark) {
		this.enableCheckmark = enableCheckmark;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		fillPaint.setColor(fillColor);
	}

	/**
	 * Same units as the progress maximum; a negative value hides the indicator.
	 */
	public void setProgressIndicator(float percent) {
		this.progressIndicatorPosition = percent;
	}

	public void setProgressIndicatorStrokeColor(int color) {
		this.progressIndicatorStrokeColor = color;
	}

	public void setStrokeWidthRatioInPercent(float ratio) {
		strokeWidthRatio = ratio;

		RectF rect = getRectF();
		float diameter = 0;
		if(rect != null)
			diameter = rect.width();
		float stroke = rect.width() * (ratio / 100.0f);
		getForegroundPaint().setStrokeWidth(stroke);
	}

	public void setAdditonalProgressBarPadding(float padding) {
		additionalPadding = dpToPx(padding);
	}

	public void setBackgroundColor(int color, int index) {
		if(index < segments.size())
			segments.get(index).backgroundColor = color;
	}

	public void setSegmentProgress(float percent, int index) {
		if(index < segments.size())
			segments.get(index).progress = percent;
	}
	public void setIndicatorProgress(float percent, int index) {
		if(index < segments.size())
			segments.get(index).indicatorProgress = percent;
	}

	public void setSegmentColor(int color, int index) {
		if(index < segments.size())
			segments.get(index).color = color;
	}

	public void setSegmentsEnabled(boolean enabled) {
		segmentsEnabled = enabled;
	}

	public void clearSegments()
	{
		segments.clear();
	}

	/**
	 * Returns the new segment's index for the segment setters; its background color is copied from
	 * the superclass at the time it is added.
	 */
	public int addSegment()
	{
		ProgressSegment segment = new ProgressSegment();
		segment.backgroundColor = getBackgroundProgressBarColor();
		segments.add(segment);
		return segments.size()-1;
	}

	/**
	 * Expresses additionalPadding as a percent of a diameter, e.g. 9 px over 300 gives 3; a
	 * diameter of 0 returns 0 instead of dividing.
	 */
	public float getPaddingPercent(int diameter)
	{
		float percent = 0.0f;
		if(diameter != 0)
			percent = additionalPadding*100.0f/diameter;
		return percent;
	}

	/**
	 * Per-ring state for segment mode; defaults to blue on gray, though addSegment replaces the
	 * background color.
	 */
	private static class ProgressSegment{
		float progress = 0.0f;
		float indicatorProgress;
		int color;
		int backgroundColor;
		String topText = null;
		String bottomText = null;

		ProgressSegment() {
			progress = 0.0f;
			color = Color.BLUE;
			backgroundColor = Color.GRAY;
			indicatorProgress = 0.0f;
			topText = null;
			bottomText = null;
		}
	}


	// Draws each segment as a ring, shrinking the rect inwards after every segment
	private void drawSegments(Canvas canvas, Paint corePaint, Paint backPaint, RectF rect)
	{
		if(segments.size() > 0)   {
			int oldCoreColor = corePaint.getColor();
			int oldBackColor = backPaint.getColor();

			// Each ring steps inwards by its stroke plus the gap, e.g. stroke 20 and gap 9 shrink
			// the next ring by 29 on every side, so rings don't overlap.
			float padding = corePaint.getStrokeWidth() + additionalPadding;

			for(ProgressSegment segment : segments) {

				corePaint.setColor(segment.color);
				backPaint.setColor(segment.backgroundColor);

				canvas.drawOval(rect, backPaint);

				// Sweep is progress over maximum times 360, e.g. 25 of 100 gives 90 degrees; the
				// multiply and divide by 100 cancel.
				float sweepAngle = (segment.progress * 100) / getProgressMax() * 360.0f / 100.0f;

				canvas.drawArc(rect, getStartAngle(), sweepAngle, false, corePaint);

				drawProgressIndicator(canvas, corePaint, segment.indicatorProgress, rect, segment.color);
				drawCurvedText(canvas, segment.topText, segment.bottomText, rect, corePaint);

				// Shrinking after drawing puts the next segment inside this one.
				rect.set(rect.left + padding, rect.top + padding, rect.right - padding, rect.bottom - padding);
			}

			// Restores the shared paints' colors for the superclass.
			corePaint.setColor(oldCoreColor);
			backPaint.setColor(oldBackColor);

		}
	}

	private void drawCurvedText(Canvas canvas, String upperText, String lowerText, RectF rect, Paint paint) {
		float progressBarPadding = paint.getStrokeWidth();
		// Text is 97% of the stroke so it fits the ring band, and the 31% vertical offset moves
		// glyphs off the path line into that band.
		float downsize = progressBarPadding*0.97f;

		float textBelowLineOffset = downsize*0.31f;
		float textTopLineOffset = downsize*0.31f;

		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(curvedTextColor);

		textPath.reset();

		float radius = rect.width()/2;
		// Starts at the top (270 degrees) and runs clockwise just short of a full turn, so path
		// distance 0 is the top.
		textPath.addArc(rect, 270f, 359.9f);

		// For radius 100 the circumference is about 628, so each label sits about 14 px from the
		// top.
		double circumference = 2.0d * Math.PI * radius;

		// texts start 2/90 of the circumference left and right of the top
		float distToWalk1 = (float)(-1.0d * circumference * (2.0f / 90.0f));
		float distToWalk2 = (float)(circumference * (2.0f / 90.0f));

		textPaint.setTextSize(downsize);
		if (upperText != null) {
			// Right alignment at a negative offset makes the upper text end before the top; the
			// lower text is left-aligned and starts after it.
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawTextOnPath(upperText, textPath, distToWalk1, textTopLineOffset, textPaint);
		}
		if (lowerText != null) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawTextOnPath(lowerText, textPath, distToWalk2, textBelowLineOffset, textPaint);
		}
	}

	private void drawProgressIndicator(Canvas canvas, Paint corePaint, float progressPercent, RectF rect, int color) {

		if(progressPercent >= 0)
		{
			int oldCoreColor = corePaint.getColor();
			float strokeWidth = corePaint.getStrokeWidth();

			// Angle 0 is the top because x uses sin and y uses negative cos on a y-down screen,
			// e.g. a quarter of the maximum puts the dot at the right side.
			float percentFull = progressPercent/getProgressMax();


			float centerX = rect.left + (rect.width()/2.0f);
			float centerY = rect.top  + (rect.height()/2.0f);

			float radius = rect.width()/2.0f;

			double angle = percentFull * (2.0f * (float) Math.PI);
			float x = (float) Math.sin(angle) * radius;
			float y = (float) -Math.cos(angle) * radius;
			// The dot's diameter equals the ring stroke, so it covers the ring's width.
			float indicatorRadius = corePaint.getStrokeWidth()/2.0f;
			corePaint.setColor(color);
			corePaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x+centerX, y+centerY, indicatorRadius, corePaint);
			corePaint.setColor(progressIndicatorStrokeColor);
			corePaint.setStyle(Paint.Style.STROKE);
			corePaint.setStrokeWidth(this.indicatorStrokeWidth);
			// Pulling the outline in by half its width keeps it inside the dot's edge.
			canvas.drawCircle(x+centerX, y+centerY, indicatorRadius-(this.indicatorStrokeWidth/2.0f), corePaint);

			corePaint.setStrokeWidth(strokeWidth);
			corePaint.setColor(oldCoreColor);

		}

	}

	private void drawCenterText(Canvas canvas, RectF rect) {

		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setColor(centerTextColor);
		textPaint.setTextSize(centerTextSize);
		// Starts from the configured size each frame so adjustTextSize only shrinks from that
		// value.
		adjustTextSize(centerText, rect);
		// Ascent is negative, so this centers the glyph box, e.g. ascent -30 and descent 8 put the
		// baseline 11 below center.
		float correctedBaseline = (rect.centerY()-(textPaint.descent()+textPaint.ascent())/2);
		if(!TextUtils.isEmpty(centerText))
			canvas.drawText(centerText, rect.centerX()-textPaint.measureText(centerText)/2, correctedBaseline, textPaint);

		// When progress reaches the maximum, a check mark is drawn one text line below the center
		// text in the ring color.
		if(enableCheckmark && getProgress() >= getProgressMax()) {
			String text = "\u2713";
			float offset = textPaint.descent()-textPaint.ascent();
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setColor(getProgressBarColor());
			canvas.drawText(text, rect.centerX() - textPaint.measureText(text) / 2, correctedBaseline + offset, textPaint);
		}
	}

	/**
	 * Shrinks textPaint in two steps. It first fits the width inside the ring, minus both strokes
	 * and part of textPadding, scaling by the ratio, e.g. room 100 for text 150 wide at size 30
	 * gives 20. It then scales down again if the text box bottom passes the limit above the ring's
	 * inner bottom.
	 */
	private void adjustTextSize(String text, RectF rect){
		float strokeWith = getForegroundPaint().getStrokeWidth();

		float desiredTextWidth = rect.width()-(strokeWith*2);
		desiredTextWidth -= (textPadding*0.40f);
		// With no room left the size stays unchanged.
		if(desiredTextWidth <= 0)
			return;

		if(!TextUtils.isEmpty(text))
		{
			float textWidth = textPaint.measureText(text);
			if(textWidth > desiredTextWidth)
			{
				float newTextSize = (desiredTextWidth/textWidth)*centerTextSize;
				textPaint.setTextSize(newTextSize);
				Log.d("#devname.MyCircProgB", "adjustTextSize() newTextSize="+newTextSize+"for text: "+text);
			}

		}

		float topY = (rect.centerY()-(textPaint.descent()+textPaint.ascent())/2);
		float bottomY = topY+(textPaint.descent()-textPaint.ascent());
		float bottomLimit = rect.bottom-strokeWith-(textPadding*0.75f);
		if(bottomY > bottomLimit)
		{
			float newTextSize = textPaint.getTextSize()*(bottomLimit/bottomY);
			textPaint.setTextSize(newTextSize);
			Log.d("#devname.MyCircProgB", "adjustTextSize() newTextSize2="+newTextSize+"for text: "+"");
		}

	}

}
