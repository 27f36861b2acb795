/*
 * Drives a dashboard card that draws one coloured arc segment on a MyCircularProgressBar for each
 * selected goal, with a "filled/total" count or a checkmark in the middle. bindViewHolder walks
 * goalsArrayList and skips IDs found in unselectedGoalIds. For each remaining goal it works out a
 * progress percent, a colour and how much of the goal's time window has passed, depending on the
 * objective type, and then narrows the strokes so that every ring fits. Arc labels are drawn while
 * showText is true. Each bind that draws them restarts a Handler timer, which clears showText
 * after HIDE_TEXT_TIMEOUT and rebinds the row; a tap on the circles turns the labels on again.
 * init must run before any bind because it creates the handler and the runnable, which share
 * boundHolder and position with bindViewHolder.
 */
package net.garredex.fitbrowser.dashboard;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.DashboardAdapter;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.goalprogress.MyCircularProgressBar;
import net.garredex.fitbrowser.goals.Goals;

/** This class is responsible for managing 
 * the RecyclerView entries of cards with 
 * multi colored arcs representing goal progress.
 * 
 */ 
public class MultiGoalEntry extends DashboardEntry {

    public final static String TYPE = "MultiGoalEntry";

    /**
     * Milliseconds passed to postDelayed, so the labels disappear 3 seconds after the last bind
     * that drew them.
     */
    private static final long HIDE_TEXT_TIMEOUT = 3000;
    /**
     * Percentage of the ring kept free for the middle; it is used in the stroke-width calculation.
     */
    private final static float MIDDLE_CIRCLE_RATIO = 42f;
    /**
     * Default stroke width percent for each segment ring, used until the segments no longer fit.
     */
    private final static float STROKE_WIDTH_RATIO = 6f;
    private final static boolean DEBUG=false;


    public static class MultiGoalItemHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
	MyCircularProgressBar myCircularProgressBar;
        ImageView checkmark;
        TextView noGoals;
        TextView goalsProgress;
        TextView goalsProgressUnit;
        ProgressBar progressBar;
	MaterialCardView materialCardView;
	ImageView overflowButton;


	public MultiGoalItemHolder(View itemView) {

	    super(itemView);

	    myCircularProgressBar = itemView
		.findViewById(R.id.multiGoalCircles);
	    materialCardView = itemView.findViewById(R.id.multigoalcardview);
	    overflowButton = itemView.findViewById(R.id.overflowButton);
            checkmark = itemView.findViewById(R.id.checkmark);
            noGoals = itemView.findViewById(R.id.noGoalsTextView);
	    goalsProgress = itemView.findViewById(R.id.goalProgressTextView);
	    goalsProgressUnit = itemView.findViewById(R.id.goalProgressUnitTextView);
            progressBar = itemView.findViewById(R.id.progressbar);

	    // All three clickable views share this listener, and the branch is chosen by view id.
	    myCircularProgressBar.setOnClickListener(this);
	    materialCardView.setOnClickListener(this);
	    overflowButton.setOnClickListener(this);
	}

	@Override
	    public void onClick(View v) {

		int adapterPosition = getAdapterPosition();
		// A tap on the circles turns the labels back on; the rebind draws them and restarts the
		// hide timer.
		if (v.getId() == R.id.multiGoalCircles) {
		    MultiGoalEntry e = (MultiGoalEntry) (v.getTag());
		    e.showText = true;
		    e.notifyItemChanged(getAdapterPosition());
		} else if (v.getId() == R.id.multigoalcardview) {
		    MultiGoalEntry multiGoalEntry = (MultiGoalEntry)v.getTag();

		    if (multiGoalEntry != null) {
			if (multiGoalEntry.dashboardAdapter != null) {
			    multiGoalEntry.dashboardAdapter.notifyItemClick(v, adapterPosition);
			}
		    }
		} else if (v.getId() == R.id.overflowButton) {
		    MultiGoalEntry entry = (MultiGoalEntry)(v.getTag());
		    // The overflow button goes to notifyItemButtonClick, while the card body goes to
		    // notifyItemClick.
		    entry.dashboardAdapter.notifyItemButtonClick(v, adapterPosition);
		}
	    }

    }

    ArrayList<Goals> goalsArrayList = null;
    ArrayList<Long> unselectedGoalIds = null;
    /**
     * Updated both by bindViewHolder and by the hide runnable before it calls notifyItemChanged.
     */
    int position = 0; // adapter position, used when hiding the text


    /**
     * While true, each segment gets a top and bottom label. The hide runnable clears it, and a tap
     * on the circles or init sets it.
     */
    public boolean showText = true;

    Handler myHandler;
    Runnable hideTextRunnable;
    /**
     * The last holder bound. The runnable checks that this holder's tag still points to this
     * entry, because the holder may have been recycled for another entry.
     */
    MultiGoalItemHolder boundHolder = null;

    /**
     * Unit index passed to Goals for descriptions, progress strings and metric values.
     */
    int unitIndex;
    /**
     * Removing the pending callback first keeps only one hide queued, so the 3-second wait
     * restarts from the latest bind.
     */
    private void startTimerToHideText() {
	myHandler.removeCallbacks(hideTextRunnable);
	myHandler.postDelayed(hideTextRunnable, HIDE_TEXT_TIMEOUT);
    }

    /**
     * Calls init before storing data. A false datainital marks the data as already loaded.
     */
    public MultiGoalEntry(Context context,
	    ArrayList<Goals> goalsArrayList,
	    ArrayList<Long> unselectedGoalIds, int unitIndex, DashboardAdapter dashboardAdapter,
	    boolean datainital) {
	super(dashboardAdapter, TYPE, context);
	init();
	this.goalsArrayList = goalsArrayList;
	this.unselectedGoalIds = unselectedGoalIds;
	this.unitIndex = unitIndex;
	if (datainital == false)
	    dataLoaded=true;
    }

    @Override
	public void bindViewHolder(RecyclerView.ViewHolder holder) {

	    MultiGoalItemHolder multiGoalHolder = (MultiGoalItemHolder) holder;

	    position = multiGoalHolder.getAdapterPosition();
	    boundHolder = multiGoalHolder;
	    // The progress bar is only hidden here and is never shown again by this method.
	    if (dataLoaded == true) {
		multiGoalHolder.progressBar.setVisibility(View.GONE);
	    }
	    ViewCompat.setTransitionName(multiGoalHolder.materialCardView,
		    String.valueOf(position));






	    MyCircularProgressBar circularProgress = multiGoalHolder.myCircularProgressBar;
	    // These tags let onClick and the hide runnable find this entry.
	    circularProgress.setTag(this);
	    multiGoalHolder.materialCardView.setTag(this);
	    multiGoalHolder.overflowButton.setTag(this);
	    // A null list hides only the circles; the count, checkmark and no-goals views are left as
	    // they were.
	    if (goalsArrayList  == null) {
		    circularProgress.setVisibility( View.GONE );
		return;
	    }
	    circularProgress.setVisibility( View.VISIBLE );




	    final int colors[] = Goals.DAYNIGHT_GOAL_COLORS;
	    int colorBackground = context.getResources().getColor(R.color.multigoal_background_color);
	    int colorCurvedText = context.getResources().getColor(R.color.multigoal_curvedtext_color);
	    // Segments are cleared and rebuilt on every bind, so none remain from a recycled holder.
	    circularProgress.setSegmentsEnabled(true);
	    circularProgress.clearSegments();
	    circularProgress.setAdditonalProgressBarPadding(1.5f);
	    circularProgress.setRoundBorder(true);
	    int segment = 0;

	    int segFilledCount = 0;
	    int segTotalCount = 0;
	    int numSegs= goalsArrayList.size();


	    // add only those goals that are not unselected

	    for (Goals goal : goalsArrayList) {
		boolean found = false;
		// unselectedGoalIds must not be null when goalsArrayList is set, since it is iterated here
		// for every goal.
		for(long unselectedGoalId : unselectedGoalIds )
		    if (goal.ID == unselectedGoalId) {
			found = true;
			break;
		    }
		if (found) continue;

		// Counts every shown goal, including one without progress data, which still gets a gray
		// segment at 0%.
		segTotalCount++;


		int goalType = goal.getObjectiveType();
		String goalTitle = goal.getDescription(unitIndex, false, context);
		String goalProgress = goal.getProgressString(unitIndex, context);

		// These defaults remain when the goal has no progress entry: gray, 0% and an indicator of
		// -1.
		int goalColor = -7829368; // gray
		float goalProgressPercent = 0;
		float goalWindowRemainingPercent = -1;
		switch (goalType) {

		    // The current duration is compared with the objective in milliseconds, for example
		    // 1,800,000 of 3,600,000 gives 50.
		    case 2: { // duration objective
			List<Goals.DurationGoalProgress> durationGoalProgress = goal
			    .getDurationGoalProgressList();
			if (durationGoalProgress != null
				&& durationGoalProgress.size() > 0) {

			    // Only the first progress entry is used.
			    Goals.DurationGoalProgress pro = durationGoalProgress.get(0);
			    Goals.DurationObjective obj = goal
				.getDurationObjective();
			    float progress = pro.currentDuration;
			    float obj_duration = (float) obj
				.getDuration(TimeUnit.MILLISECONDS);
			    goalProgressPercent = progress * 100f / obj_duration;
			    // Anything at or above 100 counts once as filled, so 150% still adds 1.
			    if (goalProgressPercent >= 100) {
				segFilledCount++;
			    }

			    // The colour comes from the day/night palette, using the goal's colour index.
			    goalColor = context.getResources().getColor(colors[goal.getColorIndex()]);

			    {
				long now = System.currentTimeMillis();
				// Sleep goals get -1, the same value as the default.
				if (goal.isSleepActivity()) {
				    goalWindowRemainingPercent  = -1f;
				} else {
				    // The share of the window that has passed, for example start 0, end 24 h and
				    // now 6 h gives 25.
				    goalWindowRemainingPercent = (float) (now - pro.startTime) / (float) (pro.endTime - pro.startTime) * 100f;
				}
			    }

			}
			break;
		    }

		    case 3: { // frequency objective
			List<Goals.FrequencyGoalProgress> frequencyGoalProgress = goal
			    .getFrequencyGoalProgressList();
			if (frequencyGoalProgress != null
				&& frequencyGoalProgress.size() > 0) {
			    Goals.FrequencyGoalProgress pro = frequencyGoalProgress
				.get(0);

			    Goals.FrequencyObjective obj = goal
				.getFrequencyObjective();
			    float progress = pro.currentFrequency;
			    float obj_duration = obj.frequency;
			    // For example 2 of 5 times gives 40.
			    goalProgressPercent = progress * 100f / obj_duration;
			    if (goalProgressPercent >= 100) {
				segFilledCount++;
			    }

			    goalColor = context.getResources().getColor(colors[goal
				.getColorIndex()]);

			    {
				long now = System.currentTimeMillis();
				goalWindowRemainingPercent = (float) (now - pro.startTime) / (float) (pro.endTime - pro.startTime) * 100f;
			    }

			}
			break;
		    }

		    case 1: { // metric objective
			List<Goals.MetricGoalProgress> metricGoalProgress = goal
			    .getMetricGoalProgressList();
			if (metricGoalProgress != null
				&& metricGoalProgress.size() > 0) {
			    Goals.MetricGoalProgress pro = metricGoalProgress
				.get(0);

			    Goals.MetricObjective obj = goal
				.getMetricObjective();

			    // Current and goal values are read in the units chosen by unitIndex.
			    float progress = pro.getCurrentValue(unitIndex);
			    float obj_duration = (float)obj.getgoalValue(unitIndex);
			    goalProgressPercent = progress * 100f / obj_duration;
			    if (goalProgressPercent >= 100) {
				segFilledCount++;
			    }

			    goalColor = context.getResources().getColor(colors[goal.getColorIndex()]);

			    {
				boolean dataTypeIsFloat = FitChartBuilder.isFloatField[obj.getDataTypeIndex()];
				long now = System.currentTimeMillis();
				goalWindowRemainingPercent = (float) (now - pro.startTime) / (float) (pro.endTime - pro.startTime) * 100f;
			    }
			}
			break;
		    }

		    // Target goals set no window indicator, so it stays at -1.
		    case 4: { // target objective
			Goals.TargetGoalProgress targetGoalProgress = goal.getTargetGoalProgress();
			if (targetGoalProgress != null) {
			    Goals.TargetObjective obj = goal.getTargetObjective();
			    float startValue = obj.getValueAtStartTime(0);
			    float progress = targetGoalProgress.getCurrentValue(0);
			    float targetValue = (float)obj.getgoalValue(0);
			    if (!(targetValue >= startValue)) {
				// target below the start value (e.g. weight loss):
				// mirror the progress around the target
				if (startValue != -1)
				    progress = targetValue - (progress - targetValue);
			    }

			    // With start 80, target 70 and current 75, the mirrored progress is 70 - (75 - 70)
			    // = 65, giving about 92.9%; a current of 70 gives exactly 100.
			    goalProgressPercent = 100 * progress / targetValue;
			    if (goalProgressPercent >= 100) {
				segFilledCount++;
			    }

			    goalColor = context.getResources().getColor(colors[goal.getColorIndex()]);

			    {
				boolean dataTypeIsFloat = FitChartBuilder.isFloatField[obj.getDataTypeIndex()];
				long now = System.currentTimeMillis();
			    }
			}
			break;
		    }


		} // end of switch statement

		/* add segment data and details */
		circularProgress.addSegment();
		// segment counts only the segments added so far, so skipped goals leave no gaps.
		circularProgress.setSegmentProgress(goalProgressPercent,
			segment);
		circularProgress.setSegmentColor(goalColor,
			segment);
		circularProgress.setBackgroundColor(colorBackground, segment);
		circularProgress.setIndicatorProgress(goalWindowRemainingPercent, segment);
		// When labels are off, the freshly cleared segments get no text at all.
		if (showText) {
		    circularProgress.setCurvedTextColor(colorCurvedText);
		    circularProgress.setTopText(goalTitle, segment);
		    circularProgress.setBottomText(goalProgress, segment);
		}
		circularProgress.setFillColor(0);


		segment++;
		if (segment >= numSegs)
		    break;
	    }
	    // No selected goals shows the no-goals message and returns before the hide timer starts.
	    if (segTotalCount == 0) {
		multiGoalHolder.myCircularProgressBar.setVisibility( View.GONE );
		multiGoalHolder.goalsProgress.setVisibility( View.GONE );
		multiGoalHolder.goalsProgressUnit.setVisibility( View.GONE );
		multiGoalHolder.checkmark.setVisibility(View.GONE);
		multiGoalHolder.noGoals.setVisibility(View.VISIBLE);
		return;
	    } else {
		multiGoalHolder.noGoals.setVisibility(View.GONE);
		multiGoalHolder.myCircularProgressBar.setVisibility( View.VISIBLE );
	    }
	    int viewWidth = circularProgress.getWidth();


	    // Each segment takes two stroke widths. For example, 3 goals give 6·3·2 = 36, which fits
	    // within 58 and keeps 6%; 5 goals give 60, which is over 58, so the stroke shrinks to 58 /
	    // 5 / 2 = 5.8%.
	    float strokePercentPerSegment = STROKE_WIDTH_RATIO * segTotalCount * 2f;

	    float strokePercent = STROKE_WIDTH_RATIO;
	    float backgroundStrokePercent = STROKE_WIDTH_RATIO;

	    // shrink the strokes so that all segments fit around the middle circle
	    if (strokePercentPerSegment > 100 - MIDDLE_CIRCLE_RATIO) {
		strokePercent = (100 - MIDDLE_CIRCLE_RATIO) / segTotalCount / 2f;
		backgroundStrokePercent = strokePercent;
	    }
	    circularProgress.setStrokeWidthRatioInPercent(strokePercent);
	    circularProgress.setBackgroundStrokeWidthRatioInPercent(backgroundStrokePercent);
	    final int C = segFilledCount;
	    final int T = segTotalCount;
	    String progressText = C + "/" + T;
	    multiGoalHolder.goalsProgress.setText(progressText);
	    // When every shown goal is filled, the checkmark replaces the "C/T" count.
	    if (C == T && T > 0) {
		multiGoalHolder.goalsProgress.setVisibility(View.GONE );
		multiGoalHolder.goalsProgressUnit.setVisibility(View.GONE );
		multiGoalHolder.checkmark.setVisibility(View.VISIBLE);
	    } else {
		multiGoalHolder.checkmark.setVisibility(View.GONE);
		multiGoalHolder.goalsProgress.setVisibility(View.VISIBLE );
		multiGoalHolder.goalsProgressUnit.setVisibility(View.VISIBLE );
	    }
	    // The timer is restarted only while labels are visible, so the rebind it causes does not
	    // start another one.
	    if (showText) {
		startTimerToHideText();
	    }
	}


    @Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
	    View itemView = LayoutInflater.from(parent.getContext()).inflate(
		    R.layout.db_multi_goal_item, parent, false);
	    return new MultiGoalItemHolder(itemView);
	}

    /**
     * new Handler() binds to the calling thread's Looper, so init must run on a thread that has
     * one. The runnable clears showText even when it cannot rebind, so the next bind draws no
     * labels.
     */
    public void init() {
	myHandler = new Handler();
	showText = true;
	hideTextRunnable = new Runnable() {
	    @Override
		public void run() {
		    showText = false;
		    MultiGoalItemHolder h = boundHolder;
		    // Stops if the holder now shows another entry or has left the adapter.
		    if (h == null || h.myCircularProgressBar.getTag() != MultiGoalEntry.this)
			return;
		    int p = h.getAdapterPosition();
		    if (p == RecyclerView.NO_POSITION)
			return;
		    position = p;
		    notifyItemChanged(position);

		}
	};
    }
    @Override
    public String toString() {
	return "\n showString = " + Boolean.toString(showText)
	    + "\n type = " + type
	    + "\n getLayoutId = " + getLayoutId()
	    + "\n ID = " + ID;

    }

    @Override
	public int getLayoutId() {
	    return R.layout.db_multi_goal_item;
	}

    /**
     * Replaces the goals, the unselected IDs and the unit, then rebinds the row; showText is left
     * unchanged, and dataLoaded only ever becomes true.
     */
    public void updateData(ArrayList<Goals> goalsArrayList,
	    ArrayList<Long> unselectedGoalIds,
	    int unitIndex,
	    int position, boolean datainital) {

	this.goalsArrayList = goalsArrayList;
	this.unselectedGoalIds = unselectedGoalIds;
        this.unitIndex = unitIndex;
        if (datainital == false)
            dataLoaded=true;
        notifyItemChanged(position);
    }

}
