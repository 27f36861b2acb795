/*
 * Shows the user's workout sessions in a RecyclerView alongside calendar chart entries. Both lists
 * and their date ranges are held in a GoalsViewModel scoped to the activity. onCreateView reads
 * the cached LiveData values, registers observers, builds the adapter and, when an account is
 * signed in, asks for whatever data is still missing. Month navigation callbacks from the adapter
 * each build a TripleCalendar range and pass it to requestData, which records the range and starts
 * the view model load. The host reference is set in onAttach and cleared in onDetach, so code that
 * can run after detach must check it for null.
 */
package net.garredex.fitbrowser;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.transition.Visibility;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.EventDay;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ActivitiesFragment extends Fragment implements ActivityListAdapter.ActivityListener, FitBrowser.HelpProvider {
    private View rootView;
    /**
     * Set by the first loadMissingData call, so the initial request is made at most once per
     * fragment instance.
     */
    private boolean dataRequested = false;

    private GoalsViewModel viewModel;

    /**
     * Cached copy of the view model's workout list; it stays null until the view model holds a
     * value.
     */
    ArrayList<WorkoutStats> activities = null;
    ArrayList<EventDay> activityCharts = null;
    BaseActivity activity = null;
    ActivityListAdapter adapter = null;

    /**
     * Range for the workout list, read from the view model in onCreateView and replaced by
     * requestData when a new list range is requested.
     */
    TripleCalendar primaryDataset = null;
    /**
     * Range for the chart entries, read and replaced the same way as primaryDataset.
     */
    TripleCalendar secondaryDataset = null;

    /**
     * Three weeks before the moment the fragment was created, set in onCreate.
     */
    Calendar minDate;

    /**
     * Switches the progress bar between VISIBLE and GONE; rootView must already be inflated, so
     * this only works after onCreateView.
     */
    private void showProgress(boolean show) {
        ProgressBar progress = (ProgressBar)rootView.findViewById(R.id.sleep_progressbar);

        if (show) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a month and year picker whose month wheel starts limited to the current month. Months
     * follow Calendar's zero-based numbering, so in March maxMonth is 2 and the wheel runs from 0
     * to 2.
     */
    private void showMonthPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedCornersDialog2);
        builder.setTitle("Select month");

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.month_year_picker, null);

        Calendar selectedCalendar = Calendar.getInstance();
        int maxMonth = selectedCalendar.get(Calendar.MONTH);
        final int minMonth = 0;
        int maxYear = selectedCalendar.get(Calendar.YEAR);
        // Years run from 2000 to the current year, and both wheels start at the current month and
        // year with wrapping off, so they stop at the ends.
        final int minYear = 2000;

        final NumberPicker monthPicker = (NumberPicker)dialogView.findViewById(R.id.picker_month);
        monthPicker.setFormatter(new MonthFormatter(ActivitiesFragment.this));
        monthPicker.setMinValue(minMonth);
        monthPicker.setMaxValue(maxMonth);
        monthPicker.setValue(maxMonth);
        monthPicker.setWrapSelectorWheel(false);

        // Reaches NumberPicker's private input field by reflection and removes its input filters;
        // any failure is swallowed, which leaves the picker with its default filters.
        try {
            Field f = NumberPicker.class.getDeclaredField("mInputText");
            f.setAccessible(true);
            EditText inputText = (EditText)f.get(monthPicker);
            inputText.setFilters(new InputFilter[0]);
        } catch (Exception e) {}


        final NumberPicker yearPicker = (NumberPicker)dialogView.findViewById(R.id.picker_year);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setValue(maxYear);
        yearPicker.setWrapSelectorWheel(false);

        final int maxMonthFinal = maxMonth;
        final int maxYearFinal = maxYear;

        // The year listener is given the month picker together with the current year and month.
        yearPicker.setOnValueChangedListener(new DayPickerValueListener(ActivitiesFragment.this, maxYearFinal, monthPicker, maxMonthFinal));
        builder.setView(dialogView);
        builder.setCancelable(true);
        // OK hands both pickers to MonthYearPickerListener; cancel only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, new MonthYearPickerListener(ActivitiesFragment.this, monthPicker, yearPicker));

        builder.setNegativeButton(R.string.cancel, new DurationDialogDismissListener(ActivitiesFragment.this));

        Dialog dialog = builder.create();

        // The slide animation is applied only when the dialog has a window, since getWindow can
        // return null.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Creates the fragment with a Material fade-through enter transition that targets the
     * fragmentActivities view.
     */
    public static ActivitiesFragment newInstance() {
        ActivitiesFragment fragment = new ActivitiesFragment();
        Visibility transition = new com.google.android.material.transition.platform.MaterialFadeThrough();
        transition.addTarget(R.id.fragmentActivities);
        fragment.setEnterTransition(transition);
        return fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions past the end of the workout list are ignored; otherwise the session's
        // identifier and its start and end times in milliseconds open the details popup.
        if (position < activities.size()) {
            WorkoutStats session = activities.get(position);

            FitCompanionPopupActivity.startWithSession(activity, "Workout details", 2523, activity.isPremium(), view,
                    session.session.getIdentifier(),
                    session.session.getStartTime(TimeUnit.MILLISECONDS),
                    session.session.getEndTime(TimeUnit.MILLISECONDS));
        }
    }

    /**
     * Builds a range only for each dataset whose cached value is still null and requests them in
     * one call. The list range comes from primaryDataset.thirdCalendar and the chart range from
     * secondaryDataset.thirdCalendar, so whichever is needed must already be set, as onCreateView
     * does before calling this.
     */
    public void loadMissingData() {
        if (!dataRequested) {
            dataRequested = true;
            TripleCalendar sleepRange = null;
            TripleCalendar chartRange = null;

            if (activities == null) {
                sleepRange = FitDataHelper.buildRange(
                        primaryDataset.thirdCalendar, 4, 0, activity.getHelper().getIntSettingFromPrefs("6"));
            }

            if (activityCharts == null) {
                chartRange = FitDataHelper.buildRange(
                        secondaryDataset.thirdCalendar, 4, 2, activity.getHelper().getIntSettingFromPrefs("6"));
            }

            if (sleepRange != null || chartRange != null) {
                requestData(sleepRange, chartRange);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host as BaseActivity; the rest of the class depends on this cast succeeding.
        activity = (BaseActivity) getActivity();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        minDate = Calendar.getInstance();
        minDate.add(Calendar.WEEK_OF_YEAR, -3);

        if (getActivity() != null) {
            // Scoped to the activity, so this GoalsViewModel and its LiveData are shared with
            // other fragments of the same activity; the activity field set in onAttach supplies
            // the helper for the default setup.
            viewModel = ViewModelProviders.of(getActivity()).get(GoalsViewModel.class);
            viewModel.initializeDefault(activity.getHelper());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activities_action_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_select_month:
                showMonthPicker();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        this.rootView = inflater.inflate(R.layout.fragment_activities, container, false);

        FitBrowserApplication.logScreenView(activity, "ActivitiesFragment");

        // Each LiveData's current value is copied into a field before its observer is added. The
        // adapter below is therefore built from whatever the view model already holds, and the
        // observers handle later changes.
        LiveData<ArrayList<WorkoutStats>> activitiesList = viewModel.getActivities();
        activities = activitiesList.getValue();

        activitiesList.observe(getViewLifecycleOwner(),new ItemsObserver(ActivitiesFragment.this));

        LiveData<TripleCalendar> sleepRange = viewModel.getSleepRange();
        primaryDataset = sleepRange.getValue();

        sleepRange.observe(getViewLifecycleOwner(), new StartDateObserver(ActivitiesFragment.this));

        LiveData<ArrayList<EventDay>> activityCharts = viewModel.getChartEntries();
        ActivitiesFragment.this.activityCharts = activityCharts.getValue();

        activityCharts.observe(getViewLifecycleOwner(), new SeriesListObserver(ActivitiesFragment.this));

        LiveData<TripleCalendar> yearRange = viewModel.getYearRange();
        secondaryDataset = yearRange.getValue();

        yearRange.observe(getViewLifecycleOwner(), new EndDateObserver(ActivitiesFragment.this));

        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.activitieslistview);
        // The adapter receives both lists and both ranges as they stand now, and any of them may
        // still be null.
        adapter = new ActivityListAdapter(activities, ActivitiesFragment.this.activityCharts, secondaryDataset, primaryDataset, this, activity,
                ContextCompat.getColor(activity, R.color.activity_icon_color));

        LinearLayoutManager layout = new LinearLayoutManager(activity);
        layout.setOrientation(LinearLayoutManager.VERTICAL);

        listView.setLayoutManager(layout);
        listView.setAdapter(adapter);

        // The empty-state text is shown whenever the adapter reports no items.
        if ((adapter == null) || (adapter.getItemCount() == 0)) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }

        // Data is requested only when an account is signed in; requestData checks this again.
        if (activity.getSignedInAccount() != null) {
            loadMissingData();
        }

        return rootView;
    }

    /**
     * Returns without doing anything when detached or signed out. A non-null list range marks the
     * adapter as loading and becomes primaryDataset; a non-null chart range shows the progress bar
     * and becomes secondaryDataset. Either argument may be null, and the view model is handed both
     * as they are.
     */
    private void requestData(TripleCalendar sleepRange, TripleCalendar activityRange) {
        if (activity == null) {
            return;
        }
        GoogleSignInAccount account = activity.getSignedInAccount();
        activity.getHelper();

        if (account == null) {
            return;
        }

        if (sleepRange != null) {
            adapter.onLoadStarted();
            primaryDataset = sleepRange;
        }

        if (activityRange != null) {
            showProgress(true);
            secondaryDataset = activityRange;
        }

        viewModel.loadExerciseRanges(account, sleepRange, activityRange);
    }

    @Override
    public boolean isPastLimited() {
        if (activity != null) {
            return activity.isPremium();
        }
        return true;
    }

    @Override
    public void onDisabledMonth(Calendar month) {
        // A null month shows the premium prompt instead of loading; otherwise only the chart range
        // for that month is requested.
        if (month == null) {
            activity.showPremiumPrompt("Premium version required to view older than previous months history.");
            return;
        }

        TripleCalendar chartRange = FitDataHelper.buildRange(
                month, 4, 2, activity.getHelper().getIntSettingFromPrefs("6"));
        requestData(null, chartRange);
    }

    @Override
    public void onForwardMonth(Calendar month) {
        // Only the chart range is reloaded; the workout list range stays as it is.
        TripleCalendar chartRange = FitDataHelper.buildRange(
                month, 4, 2, activity.getHelper().getIntSettingFromPrefs("6"));
        requestData(null, chartRange);
    }

    @Override
    public void onPreviousMonth(Calendar month) {
        // Only the workout list range is reloaded. It is built with 0 as the third argument, where
        // chart ranges pass 2.
        TripleCalendar sleepRange = FitDataHelper.buildRange(
                month, 4, 0, activity.getHelper().getIntSettingFromPrefs("6"));
        requestData(sleepRange, null);
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    public void setAdapterLoading(boolean loading) {
        if (adapter != null) {
            adapter.onVisibilityChanged(loading);
        }
    }

    /**
     * Values 0 and 8 are View.VISIBLE and View.GONE, so true shows the empty-state text and false
     * removes it from the layout.
     */
    void setEmptyVisible(boolean visible) {
        TextView noteView = (TextView) rootView.findViewById(R.id.noActivitiesTextview);
        int result = 0;

        if (!visible) {
            result = 8;
        }
        noteView.setVisibility(result);
    }

    @Override
    public String getHelpUrl() {
        return "https://help.example/activities.html";
    }
}
