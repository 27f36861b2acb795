/*
 * Draws one sleep session as a horizontal bar, with time running left to right across the view's
 * width and each segment a rectangle anchored to the bottom edge. setSleepDataOverviewData stores
 * the session and its range in seconds, and layoutSegment maps each segment into the shared
 * segmentRect. onDraw paints the general sleep segments first and then the deep, light, REM and
 * awake lists over them in that order. Without a session, or with a zero range, it shows a
 * half-height no-data bar.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

public class SleepDataOverviewView extends View {

  Paint paint;
  GoalsViewModel.SleepSession sleepSession = null;
  long rangeSeconds = 0;
  long rangeStartSeconds = 0;
  RectF segmentRect = new RectF();

  /**
   * Indexed by segment stage, so stages must be 0 to 4; each value over 2 is the share of the
   * view's height, so stages 0 to 3 fill the lower half and stage 4 the full height.
   */
  private static final int[] segmentHeights = { 1, 1, 1, 1, 2 };

  int deepColor;
  int lightColor;
  int remColor;
  int awakeColor;
  int sleepColor;
  int noDataColor;

  public SleepDataOverviewView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.FILL);

    noDataColor = ContextCompat.getColor(context, R.color.no_data_sleep_color);

    TypedArray a = context.getTheme().obtainStyledAttributes(
        attrs,
        R.styleable.SleepDataOverviewView,
        0, 0);

    try {
      // Styleable indices 0 to 4 map to the awake, deep, light, REM and sleep colors; a missing
      // attribute falls back to the color resource.
      deepColor = a.getInt(1, ContextCompat.getColor(context, R.color.deep_sleep_color));
      lightColor = a.getInt(2, ContextCompat.getColor(context, R.color.light_sleep_color));
      remColor = a.getInt(3, ContextCompat.getColor(context, R.color.rem_sleep_color));
      awakeColor = a.getInt(0, ContextCompat.getColor(context, R.color.awake_sleep_color));
      sleepColor = a.getInt(4, ContextCompat.getColor(context, R.color.sleep_color));
    } finally {
      a.recycle();
    }
  }

  private void layoutSegment(long segmentStart, long segmentEnd, int segmentStage, RectF rect) {
    rect.setEmpty();
    int w = getMeasuredWidth();
    int h = getMeasuredHeight();

    // Seconds map linearly onto pixels: with rangeStartSeconds 1000, rangeSeconds 3600 and width
    // 400, a segment from 1900 to 2800 spans x 100 to 200.
    rect.left = w * ((float)(segmentStart - rangeStartSeconds) / (float)rangeSeconds);
    rect.right = w * ((float)(segmentEnd - rangeStartSeconds) / (float)rangeSeconds);
    rect.bottom = h;
    float rh = h * ((float)segmentHeights[segmentStage] / 2f);
    rect.top = h - rh;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);


    if (sleepSession != null && rangeSeconds > 0) {
      // A session with no stage data at all is drawn as one half-height bar over the full width.
      if (sleepSession.deepSegments.size() == 0 && sleepSession.remSegments.size() == 0 && sleepSession.lightSegments.size() == 0 && sleepSession.awakeSegments.size() == 0) {
        // Draw just sleep without stages
        paint.setColor(sleepColor);
        float h = getMeasuredHeight() / 2f;
        segmentRect.set(0, h, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRect(segmentRect, paint);

      } else {
        paint.setColor(sleepColor);

      // Drawn first, so the stage segments painted afterwards cover these where they overlap.
      for (GoalsViewModel.SleepSegment s : sleepSession.sleepSegments) {
        layoutSegment(s.start, s.end, s.stage, segmentRect);
        canvas.drawRect(segmentRect, paint);
      }

      paint.setColor(deepColor);
        for (GoalsViewModel.SleepSegment s : sleepSession.deepSegments) {
          layoutSegment(s.start, s.end, s.stage, segmentRect);
          canvas.drawRect(segmentRect, paint);
        }

        paint.setColor(lightColor);
        for (GoalsViewModel.SleepSegment s : sleepSession.lightSegments) {
          layoutSegment(s.start, s.end, s.stage, segmentRect);
          canvas.drawRect(segmentRect, paint);
        }

        paint.setColor(remColor);
        for (GoalsViewModel.SleepSegment s : sleepSession.remSegments) {
          layoutSegment(s.start, s.end, s.stage, segmentRect);
          canvas.drawRect(segmentRect, paint);
        }

        paint.setColor(awakeColor);
        for (GoalsViewModel.SleepSegment s : sleepSession.awakeSegments) {
          layoutSegment(s.start, s.end, s.stage, segmentRect);
          canvas.drawRect(segmentRect, paint);
        }
        
      }

    } else {
      // Draw "no data"
      paint.setColor(noDataColor);
      float h = getMeasuredHeight() / 2f;
      segmentRect.set(0, h, getMeasuredWidth(), getMeasuredHeight());
      canvas.drawRect(segmentRect, paint);


    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Takes whatever sizes the parent offers, regardless of the measure mode.
    int wSize = MeasureSpec.getSize(widthMeasureSpec);

    int hSize = MeasureSpec.getSize(heightMeasureSpec);

    setMeasuredDimension(wSize, hSize);
  }


  public void setSleepDataOverviewData(GoalsViewModel.SleepSession session) {
    this.sleepSession = session;

    // The session must be non-null; a session whose end equals its start gives a range of 0, which
    // onDraw treats as no data.
    rangeSeconds = session.session.getEndTime(TimeUnit.SECONDS) - session.session.getStartTime(TimeUnit.SECONDS);
    rangeStartSeconds = session.session.getStartTime(TimeUnit.SECONDS);

    // Redraw with the new data
    invalidate();
  }

}
