/*
 * Shows one workout's details as a list of rows and lets the user export it. newInstance stores
 * the session id and time range as arguments, onCreate reads them back and takes the
 * activity-scoped GoalsViewModel, and onCreateView wires the RecyclerView and starts observing the
 * view model's summary. loadWorkout asks the view model for that range; each summary that arrives
 * goes to showWorkout, which clears and rebuilds the shared entries list through addEntries and
 * then refreshes the adapter. The workout field keeps the last workout that was found, and the
 * export menu item reads it.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.activity.ExerciseRowEntry;
import net.garredex.fitbrowser.activity.HeaderEntry;
import net.garredex.fitbrowser.activity.HeartRateZoneEntry;
import net.garredex.fitbrowser.activity.LineChartEntry;
import net.garredex.fitbrowser.activity.PaceRowEntry;
import net.garredex.fitbrowser.activity.SubtitleRowEntry;
import net.garredex.fitbrowser.activity.SummaryRowEntry;
import net.garredex.fitbrowser.dashboard.DashboardEntry;
import net.garredex.fitbrowser.goals.Goals;

/**
 * Workout detail, the fragment FitCompanionPopupActivity shows for index 2523. The view model reads
 * the session between start and end (GoalsViewModel.loadCustomRange, WorkoutStats in getSummary),
 * and the workout is listed as activity rows in a DashboardAdapter: header, summary, heart rate
 * zones, splits, exercises and the line charts, each only when the workout has that data. The
 * options menu exports the workout as CSV through ExportCsvTask.
 */
public class FitBrowserHost extends Fragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_SESSION_ID = "session_id";
    private static final String ARG_START_TIME = "start_time";
    private static final String ARG_END_TIME = "end_time";

    /**
     * Drops trailing zeros, so 5.0 shows as "5" and 5.27 as "5.3"; twoDecimalFormat gives 3.456 as
     * "3.46".
     */
    private final DecimalFormat oneDecimalFormat = new DecimalFormat("#.#");
    private final DecimalFormat twoDecimalFormat = new DecimalFormat("#.##");

    /**
     * These stay at null and -1 when the fragment has no arguments, and loadWorkout passes them on
     * unchanged.
     */
    String sessionId = null;
    long startTime = -1;
    long endTime = -1;

    private View rootView;
    private GoalsViewModel viewModel;
    private DashboardAdapter adapter;
    private final ArrayList<DashboardEntry> entries = new ArrayList<>();
    /**
     * Null until a summary with a session arrives, and reset to null for one without; export does
     * nothing while it is null.
     */
    WorkoutStats workout = null;

    /**
     * Arguments in the Bundle are restored with the fragment, so onCreate can read them again
     * after re-creation.
     */
    public static FitBrowserHost newInstance(String sessionId, long start, long end) {
        FitBrowserHost fragment = new FitBrowserHost();
        Bundle args = new Bundle();
        args.putString(ARG_SESSION_ID, sessionId);
        args.putLong(ARG_START_TIME, start);
        args.putLong(ARG_END_TIME, end);
        fragment.setArguments(args);
        return fragment;
    }

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sessionId = getArguments().getString(ARG_SESSION_ID);
            startTime = getArguments().getLong(ARG_START_TIME, -1);
            endTime = getArguments().getLong(ARG_END_TIME, -1);
        }
        setHasOptionsMenu(true);
        // Scoped to the activity, so the summary outlives a re-created fragment view, which is why
        // onCreateView may skip reloading.
        viewModel = new ViewModelProvider(requireActivity()).get(GoalsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_detail, container, false);
        FitBrowserApplication.logScreenView(getActivity(), "FitBrowserHost");

        // The adapter holds this same entries list, so showWorkout only has to mutate it and call
        // notifyDataSetChanged.
        adapter = new DashboardAdapter(entries, new GoalItemListener(this), new NoOpCallbacks(this), getContext());
        RecyclerView listView = rootView.findViewById(R.id.activityDetailRecyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);

        // Tied to the view lifecycle, so observation stops when the view is destroyed; a summary
        // already held is delivered again when the new view starts observing.
        viewModel.getSummary().observe(getViewLifecycleOwner(), this::showWorkout);
        // A fresh fragment always loads; a restored one loads only when the view model has no
        // summary yet, and otherwise rebuilds its rows from the summary it already holds.
        if (savedInstanceState == null || viewModel.getSummary().getValue() == null) {
            loadWorkout();
        }
        return rootView;
    }

    /**
     * Reads the workout again; its rows are rebuilt when the summary arrives.
     */
    public void loadWorkout() {
        // The host activity must be a BaseActivity and the fragment must be attached; otherwise
        // the cast or the call on the activity throws.
        BaseActivity activity = (BaseActivity) getActivity();
        viewModel.loadCustomRange(activity.getSignedInAccount(), sessionId, startTime, endTime);
    }

    /**
     * A null workout, or one without a session, shows the not-found text.
     */
    void showWorkout(WorkoutStats stats) {
        // The progress bar is hidden for every result, found or not.
        rootView.findViewById(R.id.activityDetailProgressBar).setVisibility(View.GONE);
        boolean found = stats != null && stats.session != null;
        rootView.findViewById(R.id.activityDetailEmptyTextView).setVisibility(found ? View.GONE : View.VISIBLE);
        workout = found ? stats : null;
        // Clearing first keeps a second summary from appending a duplicate set of rows.
        entries.clear();
        if (found)
            addEntries(stats);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows are added in display order: header, summary rows, heart rate zones, splits, exercises,
     * then the line charts.
     */
    private void addEntries(WorkoutStats w) {
        Context context = requireContext();
        int unit = w.unitIndex;
        entries.add(new HeaderEntry(context, adapter, w));

        // Duration in milliseconds comes from the session's own bounds, not from startTime and
        // endTime.
        long durationMillis = w.session.getEndTime(TimeUnit.MILLISECONDS) - w.session.getStartTime(TimeUnit.MILLISECONDS);
        addSummaryRow(context.getString(R.string.duration), Goals.elapsedTime(durationMillis, true), R.drawable.outline_timelapse_white_36dp);
        // A negative count means the value is absent, so a count of zero is still shown; the
        // distance, energy, speed, pace and heart rate checks below use > 0 and hide zero as well.
        if (w.stepCount >= 0)
            addSummaryRow(context.getString(R.string.steps), w.stepCount + FitChartBuilder.unitLabelsShort[3][unit], R.drawable.ic_nav_activities);
        if (w.totalDuration >= 0)
            addSummaryRow(context.getString(R.string.move_minutes), w.totalDuration + FitChartBuilder.unitLabelsShort[2][unit], R.drawable.ic_nav_active_hours);
        if (w.heartPoints >= 0)
            addSummaryRow(context.getString(R.string.act_heart_points), (int) w.heartPoints + FitChartBuilder.unitLabelsShort[1][unit], R.drawable.ic_heart_24);
        if (w.getDistance() > 0)
            addSummaryRow(context.getString(R.string.distance), twoDecimalFormat.format(w.getDistance()) + FitChartBuilder.unitLabelsShort[5][unit], R.drawable.ic_distance);
        if (w.getEnergyRounded() > 0)
            addSummaryRow(context.getString(R.string.act_calories), w.getEnergyRounded() + FitChartBuilder.unitLabelsShort[4][unit], R.drawable.ic_nav_browse);
        if (w.getAverageSpeed() > 0)
            addSummaryRow(context.getString(R.string.act_average_speed), oneDecimalFormat.format(w.getAverageSpeed()) + FitChartBuilder.unitLabelsShort[16][unit], R.drawable.ic_baseline_speed_24);
        // formatElapsedTime takes seconds, so a pace of 330 shows as five minutes thirty seconds.
        if (w.getPace() > 0)
            addSummaryRow(context.getString(R.string.act_average_pace), DateUtils.formatElapsedTime(w.getPace()) + FitChartBuilder.unitLabelsShort[17][unit], R.drawable.ic_baseline_speed_24);
        if (w.averageHeartRate > 0)
            addSummaryRow(context.getString(R.string.average_hr), oneDecimalFormat.format(w.averageHeartRate) + FitChartBuilder.unitLabelsShort[7][unit], R.drawable.ic_nav_hr);

        if (HeartRateZoneEntry.hasZones(w))
            entries.add(new HeartRateZoneEntry(context, adapter, w, getChildFragmentManager(), getViewLifecycleOwner()));

        // Splits, as in the CSV export: numbered laps with their running time, the last row
        // labelled with the whole distance and the workout's elapsed time.
        if (PaceRowEntry.hasPaceData(w)) {
            entries.add(new SubtitleRowEntry(context, adapter, context.getString(R.string.act_splits)));
            entries.add(new PaceRowEntry(context, adapter, context.getString(R.string.distance) + FitChartBuilder.unitLabelsShort[5][unit],
                    context.getString(R.string.act_pace) + FitChartBuilder.unitLabelsAbbrev[17][unit], context.getString(R.string.time), true));
            // For splits of 300, 310 and 120 seconds and an elapsedTime of 740, the rows read 1 /
            // 300 / 300, 2 / 310 / 610, and then the distance / 120 / 740. The last running time
            // is elapsedTime rather than the sum of the laps.
            int lapCount = w.splitTimes.size();
            long runningTime = 0;
            for (int i = 0; i < lapCount; i++) {
                long lapTime = w.splitTimes.get(i);
                String label;
                if (i == lapCount - 1) {
                    label = twoDecimalFormat.format(w.getDistance());
                    runningTime = w.elapsedTime;
                } else {
                    label = String.valueOf(i + 1);
                    runningTime += lapTime;
                }
                entries.add(new PaceRowEntry(context, adapter, label, DateUtils.formatElapsedTime(lapTime),
                        DateUtils.formatElapsedTime(runningTime), false));
            }
        }

        // Exercises: each set by its start offset, then the totals per exercise.
        if (ExerciseRowEntry.hasLaps(w)) {
            // The weights are multiplied by imperialFactors[unit] before formatting and labelled
            // with the matching unit string.
            String weightUnit = FitChartBuilder.unitLabelsShort[12][unit];
            float factor = FitChartBuilder.imperialFactors[unit];
            entries.add(new SubtitleRowEntry(context, adapter, context.getString(R.string.act_exercises)));
            entries.add(new ExerciseRowEntry(context, adapter, context.getString(R.string.time), context.getString(R.string.act_exercise),
                    context.getString(R.string.duration), context.getString(R.string.act_reps), context.getString(R.string.act_weight), true, false));
            for (WorkoutStats.ExerciseEntry e : w.exercises) {
                // Set rows pass false for both flags; the header row above passes true, false, and
                // the total rows below pass false, true.
                entries.add(new ExerciseRowEntry(context, adapter, DateUtils.formatElapsedTime(e.startOffset), e.name,
                        DateUtils.formatElapsedTime(e.duration), String.valueOf(e.repCount),
                        oneDecimalFormat.format(e.averageValue * factor) + weightUnit, false, false));
            }
            // Totals are optional; without them only the per-set rows are listed.
            if (w.exerciseTotals != null) {
                for (WorkoutStats.ExerciseEntry e : w.exerciseTotals) {
                    // A total row puts the exercise name in the time column and leaves the
                    // exercise column null.
                    entries.add(new ExerciseRowEntry(context, adapter, e.name, null,
                            DateUtils.formatElapsedTime(e.duration), String.valueOf(e.repCount),
                            oneDecimalFormat.format(e.averageValue * factor) + weightUnit, false, true));
                }
            }
        }

        if (LineChartEntry.hasEnoughData(w))
            entries.add(new LineChartEntry(context, adapter, w));
    }

    /**
     * Every summary row is built with the same adapter and the current context.
     */
    private void addSummaryRow(String title, String value, int iconRes) {
        entries.add(new SummaryRowEntry(requireContext(), adapter, title, value, iconRes));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // onCreate calls setHasOptionsMenu(true), which is what makes this callback run.
        inflater.inflate(R.menu.activity_detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_export) {
            if (workout != null)
                new ExportCsvTask((BaseActivity) getActivity(), workout).showExportDialog();
            // The export item counts as handled even when there is no workout and nothing happens.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
