/*
 * Shows a reorderable list of dashboard cards (a multi-goal summary, heart rate, sleep, seven-day
 * sleep, active hours, weight and one card per ordinary goal) in a RecyclerView, fed from a
 * GoalsViewModel scoped to the host activity. In full mode the card layout is stored as
 * polymorphic JSON in SharedPreferences and reconciled with the current goal list on each load. In
 * goals-only mode the list holds only per-goal cards and is never stored. The order of calls
 * matters: onAttach sets the activity, onCreate obtains the view model, and onCreateView reads the
 * cached values, registers observers and then builds the entries. Clicks, popup menus and drag
 * callbacks come back into this class to open detail screens, edit goals, reorder goals in the
 * view model and refresh home-screen widgets.
 */
package net.garredex.fitbrowser;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.transition.Visibility;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.dashboard.ActiveHoursEntry;
import net.garredex.fitbrowser.dashboard.DashboardEntry;
import net.garredex.fitbrowser.dashboard.GoalEntry;
import net.garredex.fitbrowser.dashboard.HeartRateEntry;
import net.garredex.fitbrowser.dashboard.MultiGoalEntry;
import net.garredex.fitbrowser.dashboard.Sleep7Entry;
import net.garredex.fitbrowser.dashboard.SleepEntry;
import net.garredex.fitbrowser.dashboard.WeightEntry;
import net.garredex.fitbrowser.goals.Goals;
import net.garredex.fitbrowser.widget.FitBrowserWidget;
import net.garredex.fitbrowser.widget.FitBrowserWidgetMultiple;

public class DashboardFragment extends Fragment implements DashboardAdapter.OnGoalClickListener, SyncCallback, FitBrowser.HelpProvider {

    View rootView;
    DashboardAdapter adapter = null;
    /**
     * Snapshot of the view model's goal list; goal indexes used by the lookup helpers and menu
     * listeners refer to positions in this list.
     */
    ArrayList<Goals> goals = null;
    /**
     * Backing list for the adapter. loadEntries may replace it with a deserialized list, which is
     * why onCreateView hands it to the adapter again afterwards.
     */
    ArrayList<DashboardEntry> entries = new ArrayList<>();
    /**
     * Makes fetchData a one-shot request for each fragment instance; nothing in this class sets it
     * back to false.
     */
    private boolean goalsRequested = false;
    /**
     * Ids of the goals chosen for the multi-goal card, stored in their own preferences file and
     * apart from the card layout.
     */
    ArrayList<Long> selectedGoalIds = new ArrayList<>();
    boolean onlyGoals = false;
    GoalsViewModel dashboardViewModel;
    /**
     * This field and the five below hold the latest values of the view model's LiveData. They stay
     * null until data arrives, and in goals-only mode they are never read from the view model.
     */
    HeartRateRepository.HeartRateResult dayData;
    FitChartBuilder heartRateData;
    FitChartBuilder weightData;
    FitChartBuilder sleepData;
    FitDataHelper.SleepStatsResult activeHoursData;
    ArrayList<GoalsViewModel.SleepSession> sleepOverviewList;

    // -------------------------------------------------------------------------
    //  Lifecycle
    // -------------------------------------------------------------------------

    BaseActivity activity = null;

    /**
     * The host must be a BaseActivity, or this cast throws. Almost every other method relies on
     * activity being set here.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) getActivity();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments made by newInstance always carry the flag. Without arguments the fragment
        // falls back to full dashboard mode.
        if(getArguments() != null) {
            onlyGoals = getArguments().getBoolean("only_goals");
        } else {
            onlyGoals = false;
        }

        if(getActivity() != null) {
            // The view model belongs to the activity, so its goals and chart data are shared with
            // other fragments of that activity and survive this fragment being recreated.
            dashboardViewModel = ViewModelProviders.of(getActivity()).get(GoalsViewModel.class);

            dashboardViewModel.initializeDefault(activity.getHelper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A value saved by onSaveInstanceState takes precedence over the value read from the
        // arguments in onCreate.
        if(savedInstanceState != null) {
            onlyGoals = savedInstanceState.getBoolean("only_goals", false);
        }

        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        FitBrowserApplication.logScreenView(activity, "DashboardFragment");

        // The fragment is passed as both click listener and sync callback, so item clicks, menus
        // and drag progress all come back to this class.
        adapter = new DashboardAdapter(entries, this, this, activity);

        // The current value is read synchronously before observing, so that loadEntries below can
        // already build goal cards from goals the view model holds. Later changes arrive through
        // the observer.
        goals = dashboardViewModel.getGoals().getValue();
        dashboardViewModel.getGoals().observe(getViewLifecycleOwner(), new GoalsDashboardObserver(this));
        dashboardViewModel.getSelectedGoalIndex().observe(getViewLifecycleOwner(), new GoalChangeObserver(this));

        // Chart data is observed only in full mode. In goals-only mode these fields stay null and
        // no chart cards are built.
        if(!onlyGoals) {

            dayData = dashboardViewModel.getLoadResult().getValue();
            dashboardViewModel.getLoadResult().observe(getViewLifecycleOwner(), new HeartRateObserver(this));

            heartRateData = dashboardViewModel.getWeekSummary().getValue();
            dashboardViewModel.getWeekSummary().observe(getViewLifecycleOwner(), new HeartRateDataObserver(this));

            weightData = dashboardViewModel.getActivitySummary().getValue();
            dashboardViewModel.getActivitySummary().observe(getViewLifecycleOwner(), new WeightDataObserver(this));

            sleepData = dashboardViewModel.getDurationProgress().getValue();
            dashboardViewModel.getDurationProgress().observe(getViewLifecycleOwner(), new SleepDataObserver(this));

            sleepOverviewList = dashboardViewModel.getSleepSessions().getValue();
            dashboardViewModel.getSleepSessions().observe(getViewLifecycleOwner(), new SleepEntryObserver(this));

            activeHoursData = dashboardViewModel.getChartState().getValue();
            dashboardViewModel.getChartState().observe(getViewLifecycleOwner(), new ActiveHoursObserver(this));
        }

        // Must run before loadEntries, because the multi-goal card is built or updated with these
        // ids.
        selectedGoalIds = loadSelectedGoalIds(activity);
        loadEntries();

        // The no-goals text is only shown in goals-only mode. In full mode the chart cards are
        // always present, so the list is never empty.
        if(onlyGoals) {
            setNoGoalsVisible(entries.size() == 0);
        } else {
            setNoGoalsVisible(false);
        }

        // Needed because loadEntries may have swapped the entries field for a list read from
        // storage, and the adapter still holds the earlier list.
        adapter.setItems(entries);

        RecyclerView listView = rootView.findViewById(R.id.dashboardlistview);
        SwipeDragItemCallback swipeHelperCallback = new SwipeDragItemCallback(adapter);
        // Swipe and drag gestures on the list go through SwipeDragItemCallback, which is bound to
        // the adapter.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHelperCallback);
        itemTouchHelper.attachToRecyclerView(listView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DashboardItemAnimator(this));
        listView.setAdapter(adapter);

        // Data is requested only with a signed-in account. Without one, the cards show whatever
        // cached or default data they were built with.
        if(activity.getSignedInAccount() != null) {
            fetchData();
        }

        return rootView;
    }

    @Override public void onSaveInstanceState(Bundle savedInstanceState){
        // Keeps the mode across recreation from saved state, where onCreateView reads it back.
        savedInstanceState.putBoolean("only_goals", onlyGoals);
        super.onSaveInstanceState(savedInstanceState);
    }

    final void setNoGoalsVisible(boolean show) {
        TextView txtView = rootView.findViewById(R.id.noGoalsTextview);
        if(show) {
            // GONE rather than INVISIBLE, so the hidden text takes no space in the layout.
            txtView.setVisibility(View.VISIBLE);
        } else {
            txtView.setVisibility(View.GONE);
        }
    }

    // -------------------------------------------------------------------------
    //  Goal helpers
    // -------------------------------------------------------------------------

    final int findEntryIndexForGoal(int goalIndex) {
        // Maps an index in goals to the position of the card showing that goal, comparing by goal
        // ID rather than by reference. It returns -1 when either list is null, when the index is
        // past the end, or when no GoalEntry holds that ID. For example, with goals [A, B] and
        // entries [Multi, Heart, GoalEntry(B)], index 1 yields 2.
        if (goals == null || entries == null || goalIndex >= goals.size())
            return -1;
        final int entrySize = entries.size();
        final Goals goal = goals.get(goalIndex);
        for (int e = 0; e < entrySize; e++) {
            DashboardEntry entry = entries.get(e);
            if (entry instanceof GoalEntry) {
                Goals entryGoal = ((GoalEntry) entry).getGoal();
                if (entryGoal != null && entryGoal.ID == goal.ID)
                    return e;
            }
        }
        return -1;
    }

    /**
     * Reverse of findEntryIndexForGoal: turns an adapter position into an index in goals by
     * matching IDs. It returns -1 for cards that are not goal cards, for a card without a goal, or
     * when no goal has that ID.
     */
    private int findGoalIndex(int positionInAdapter) {
        if (goals == null || entries == null || positionInAdapter >= entries.size())
            return -1;
        final int goalsSize = goals.size();
        DashboardEntry entry = entries.get(positionInAdapter);
        if (entry instanceof GoalEntry) {
            Goals entryGoal = ((GoalEntry) entry).getGoal();
            if (entryGoal == null)
                return -1;
            for (int i = 0; i < goalsSize; i++) {
                Goals goal = goals.get(i);
                if (entryGoal.ID == goal.ID)
                    return i;
            }
        }
        return -1;
    }

    private int findMultiGoalIndex() {
        // Returns the position of the first multi-goal card, or -1 if the layout has none.
        if (entries == null)
            return -1;
        final int entrySize = entries.size();
        for (int e = 0; e < entrySize; e++)
            if (entries.get(e) instanceof MultiGoalEntry)
                return e;
        return -1;
    }

    final int findEntryIndexByType(String type) {
        // Matches on the serialized type string, so it only finds cards whose type field was set,
        // as rebuildEntries does for every kind of card.
        final int size = entries.size();
        for (int i = 0; i < size; i++)
            if (entries.get(i).type.equals(type))
                return i;
        return -1;
    }

    final Goals getWeightGoal() {
        // Null when the goal list holds no weight goal. The weight card then shows no goal.
        int weightPos = Goals.getWeightGoalIndex(goals);
        return weightPos != -1 ? goals.get(weightPos) : null;
    }

    // -------------------------------------------------------------------------
    //  Data loading / building
    // -------------------------------------------------------------------------

    private void loadEntries() {
        // In full mode the stored layout wins, and the defaults are built only when nothing was
        // stored or it could not be parsed. Goals-only mode ignores storage and rebuilds from the
        // goal list every time.
        if (!onlyGoals) {
            ArrayList<DashboardEntry> savedEntries = loadEntries(activity);
            if (savedEntries != null) {
                entries = savedEntries;
                rebuildEntries();
            } else {
                buildDefaultEntries();
            }
        } else {
            entries.clear();
            addGoalEntries();
        }
    }

    private void rebuildEntries() {
        // Reconciles a layout read from storage with the current state. Each card gets fresh data,
        // goal cards are re-paired with goals or dropped, and missing goal and weight cards are
        // added. The layout is saved back only if its structure changed.
        if (entries == null)
            return;
        int entrySize = entries.size();
        final int goalsSize = goals != null ? goals.size() : 0;
        boolean sortEntries = false;
        boolean weightEntryFound = false;
        int goalHeartRateIndex = 0;
        int g = 0; // cursor into goals list
        // The week range's third calendar serves as "today" when a range is loaded; otherwise the
        // current time is used.
        final TripleCalendar currentWeekRange = dashboardViewModel.getWeekRange().getValue();
        final Calendar today = currentWeekRange == null ? Calendar.getInstance() : currentWeekRange.thirdCalendar;
        for (int i = 0; i < entrySize; i++) {
            DashboardEntry dashboardEntry = entries.get(i);
            // Context and adapter are set on every card, because cards read back from JSON were
            // made by Gson rather than through their constructors.
            dashboardEntry.setContext(activity);
            dashboardEntry.setDashboardAdapter(adapter);
            if (dashboardEntry instanceof MultiGoalEntry) {
                MultiGoalEntry multiGoalEntry = (MultiGoalEntry) dashboardEntry;
                // The type string is rewritten for each kind of card so that it matches the
                // subtype names registered in createGson and the cases in onItemClick.
                multiGoalEntry.type = "MultiGoalEntry";
                multiGoalEntry.init();
                multiGoalEntry.updateData(goals, selectedGoalIds, activity.getHelper().getIntSettingFromPrefs("1"), i, dashboardViewModel.hasPendingProgressUpdate());
            } else if (dashboardEntry instanceof HeartRateEntry) {
                HeartRateEntry heartRateEntry = (HeartRateEntry) dashboardEntry;
                heartRateEntry.type = "HeartRateEntry";
                heartRateEntry.updateData(heartRateData, dayData, i, true);
                // Remembers where the heart-rate card sits, so that a missing weight card can be
                // inserted right after it further down.
                goalHeartRateIndex = i;
            } else if (dashboardEntry instanceof WeightEntry) {
                WeightEntry weightEntry = (WeightEntry) dashboardEntry;
                weightEntry.type = "WeightEntry";
                weightEntry.updateData(weightData, i, true, getWeightGoal());
                weightEntryFound = true;
            } else if (dashboardEntry instanceof SleepEntry) {
                SleepEntry sleepEntry = (SleepEntry) dashboardEntry;
                sleepEntry.type = "SleepEntry";
                sleepEntry.updateData(sleepData, sleepOverviewList, i);
            } else if (dashboardEntry instanceof Sleep7Entry) {
                Sleep7Entry sleepEntry = (Sleep7Entry) dashboardEntry;
                sleepEntry.type = "Sleep7Entry";
                sleepEntry.updateData(sleepData, i);
            } else if (dashboardEntry instanceof ActiveHoursEntry) {
                ActiveHoursEntry activeHoursEntry = (ActiveHoursEntry) dashboardEntry;
                activeHoursEntry.type = "ActiveHoursEntry";
                activeHoursEntry.updateData(activeHoursData, activity.getHelper(), i);
            } else if (dashboardEntry instanceof GoalEntry) {
                GoalEntry goalEntry = (GoalEntry) dashboardEntry;
                goalEntry.type = "GoalEntry";
                // Goal entries are paired with goals by position, not by ID: cursor g advances
                // once per kept goal entry. While the goal under the cursor is a sleep or weight
                // goal, the cursor steps past it, because those goals are shown by other
                // entries.
                boolean entryGoalNotPresent = g >= goalsSize;
                Goals goal = null;
                if (!entryGoalNotPresent) {
                    goal = goals.get(g);
                    while (!entryGoalNotPresent && (goal.isSleepGoal() || goal.isWeightGoal())) {
                        entryGoalNotPresent = ++g >= goalsSize;
                        if (!entryGoalNotPresent)
                            goal = goals.get(g);
                    }
                }
                // Worked example: goals [A, sleep S, B] and three stored goal cards. Card one gets
                // A and g becomes 1. Card two finds S under the cursor, steps to B, and g becomes
                // 3. Card three finds g at 3 with goalsSize 3, so it is removed, and i is stepped
                // back so that the card which moved into slot i is still checked.
                if (entryGoalNotPresent) {
                    entries.remove(i);
                    entrySize = entries.size();
                    sortEntries = true;
                    --i;
                } else {
                    int weekStart = activity.getHelper().getIntSettingFromPrefs("6");
                    // Without a week range the card keeps its stored state, but it still takes up
                    // a goal, so the pairing of the cards after it stays the same.
                    if (currentWeekRange != null)
                        goalEntry.updateData(goal, today, weekStart, i);
                    ++g;
                }
            }
        }
        // Goals left over after every stored goal card was paired get new cards at the end. For
        // example, with two stored goal cards and four ordinary goals, two cards are appended.
        if(goals != null && g < goalsSize) {
            for (; g < goalsSize; g++) {
                Goals goal = goals.get(g);
                if (goal.isSleepGoal() || goal.isWeightGoal())
                    continue;

                GoalEntry goalEntry = new GoalEntry(activity, goal, today, AppSettings.getWeekStart(activity), adapter);
                entries.add(goalEntry);
                sortEntries = true;
            }
        }
        // A stored layout without a weight entry gets one right after the heart-rate entry.
        // Without a heart-rate entry the index stays 0, so it lands at position 1, or at the end
        // of a shorter list.
        if(!weightEntryFound && entries != null) {
            WeightEntry weightEntry = new WeightEntry(activity, weightData, adapter, getWeightGoal());
            entries.add(Math.min(goalHeartRateIndex + 1, entries.size()), weightEntry);
            sortEntries = true;
        }
        // The layout is written back only when cards were removed or added, not on every load.
        if(sortEntries) {
            saveEntries();
        }
    }

    private static ArrayList<DashboardEntry> loadEntries(Context context) {
        // Returns null when nothing is stored or when parsing throws, since the exception is
        // swallowed. The caller then builds the default layout, so a corrupt value never stops the
        // screen from loading.
        ArrayList<DashboardEntry> entries = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("dashboardfile", Context.MODE_PRIVATE);
            String fileContent = prefs.getString("dashboardkey", null);
            if(fileContent != null) {
                Type listType = new DashboardEntryListToken().getType();
                Gson gson = createGson();
                entries = gson.fromJson(fileContent, listType);
            }
        } catch (Exception e) {}

        return entries;
    }

    // The dashboard layout is persisted only in the full dashboard mode.
    final void saveEntries() {
        if (!onlyGoals) {
            saveEntries(createGson(), entries, activity);
        }
    }

    private static void saveEntries(Gson gson, ArrayList<DashboardEntry> entries, Context context) {
        // A null list leaves the stored layout unchanged.
        if(entries == null) {
            return;
        }

        try {
            SharedPreferences prefs = context.getSharedPreferences("dashboardfile", Context.MODE_PRIVATE);

            SharedPreferences.Editor edit = prefs.edit();
            // apply() writes to disk in the background, and any exception is swallowed, so a
            // failed save is silent and the next load builds the defaults.
            edit.putString("dashboardkey", gson.toJson(entries));
            edit.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Default layout: the six fixed cards at positions 0 to 5, then one card for each goal that is
     * neither a sleep goal nor a weight goal, in goal order. Goal cards are added only when both
     * the goal list and the week range are known. The result is stored right away, so the next
     * load takes the rebuildEntries path.
     */
    private void buildDefaultEntries() {
        MultiGoalEntry multiGoalEntry = new MultiGoalEntry(activity, goals, selectedGoalIds, activity.getHelper().getIntSettingFromPrefs("1"), adapter, dashboardViewModel.hasPendingProgressUpdate());
        entries.add(0, multiGoalEntry);

        HeartRateEntry heartRateEntry = new HeartRateEntry(activity, heartRateData, dayData, adapter);
        entries.add(1, heartRateEntry);

        SleepEntry sleepEntry = new SleepEntry(activity, sleepData, sleepOverviewList, adapter);
        entries.add(2, sleepEntry);

        Sleep7Entry sleep7Entry = new Sleep7Entry(activity, sleepData, adapter);
        entries.add(3, sleep7Entry);

        ActiveHoursEntry activeHoursEntry = new ActiveHoursEntry(activity, activeHoursData, adapter, activity.getHelper());
        entries.add(4, activeHoursEntry);

        WeightEntry weightEntry = new WeightEntry(activity, weightData, adapter, getWeightGoal());
        entries.add(5, weightEntry);

        if(goals != null) {
            final TripleCalendar currentWeekRange = dashboardViewModel.getWeekRange().getValue();
            final Calendar today = currentWeekRange == null ? Calendar.getInstance() : currentWeekRange.thirdCalendar;
            int weekStart = activity.getHelper().getIntSettingFromPrefs("6");

            if(currentWeekRange != null) {
                for (Goals goal : goals) {
                    if (goal.isSleepGoal() || goal.isWeightGoal())
                        continue;

                    GoalEntry goalEntry = new GoalEntry(activity, goal, today, weekStart, adapter);
                    entries.add(goalEntry);
                }
            }
        }

        saveEntries();
    }

    private void addGoalEntries() {
        // Builds the goals-only list with the same filter as the default layout. Without goals or
        // a week range nothing is added, and onCreateView then shows the no-goals text.
        if(goals != null) {
            final TripleCalendar currentWeekRange = dashboardViewModel.getWeekRange().getValue();
            final Calendar today = currentWeekRange == null ? Calendar.getInstance() : currentWeekRange.thirdCalendar;
            int weekStart = activity.getHelper().getIntSettingFromPrefs("6");

            if(currentWeekRange != null) {
                for (Goals goal : goals) {
                    if (goal.isSleepGoal() || goal.isWeightGoal())
                        continue;

                    GoalEntry goalEntry = new GoalEntry(activity, goal, today, weekStart, adapter);
                    entries.add(goalEntry);
                }
            }
        }
    }

    private static Gson createGson()
    {
        // Entries are written with a "type" property naming their subtype, and that property picks
        // the class when reading back. These names must stay in step with the strings set in
        // rebuildEntries and used in onItemClick, or stored cards can no longer be read.
        EntryTypeAdapterFactory adapterFactory = EntryTypeAdapterFactory.of(DashboardEntry.class, "type");
        adapterFactory.registerSubtype(MultiGoalEntry.class, "MultiGoalEntry");
        adapterFactory.registerSubtype(HeartRateEntry.class, "HeartRateEntry");
        adapterFactory.registerSubtype(SleepEntry.class, "SleepEntry");
        adapterFactory.registerSubtype(Sleep7Entry.class, "Sleep7Entry");
        adapterFactory.registerSubtype(ActiveHoursEntry.class, "ActiveHoursEntry");
        adapterFactory.registerSubtype(WeightEntry.class, "WeightEntry");
        adapterFactory.registerSubtype(GoalEntry.class, "GoalEntry");
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(adapterFactory);
        // Only fields marked with Expose are written or read. Fields without the annotation get no
        // value from the JSON and must be restored after loading, as rebuildEntries does.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();

        return gsonBuilder.create();
    }

    // -------------------------------------------------------------------------
    //  DashboardAdapter.OnGoalClickListener
    // -------------------------------------------------------------------------

    @Override
    public void onItemClick(View view, int position) {
        // Dispatches on the card's type string. A card with a type not listed here does nothing
        // when tapped.
        DashboardEntry dashboardEntry = entries.get(position);

        switch (dashboardEntry.type) {
            case "SleepEntry":
            {
                SleepEntry sleepEntry = (SleepEntry) dashboardEntry;

                GoalsViewModel.SleepSession sleepOverviewEntry = sleepEntry.getSleepOverviewData();
                // A sleep card without session data does nothing on tap.
                if(sleepOverviewEntry != null) {
                    // The detail range widens the session by one second on each side. For example,
                    // a session from 1000 ms to 5000 ms opens the range 0 to 6000 ms.
                    long timeRangeEnd = sleepOverviewEntry.session.getEndTime(TimeUnit.MILLISECONDS) + 1000;
                    SleepDetailActivity.launch(activity, sleepOverviewEntry.session.getIdentifier(), sleepOverviewEntry.session.getStartTime(TimeUnit.MILLISECONDS) - 1000, timeRangeEnd, sleepEntry.getSleepGoalAchieved(), view);
                }
                break;
            }
            case "HeartRateEntry":
            {
                FitCompanionPopupActivity.start(activity, "Heart rate", 4, activity.isPremium(), view);
                break;
            }
            case "WeightEntry":
            {
                // The weight popup is the only one opened for a result, with a callback tied to
                // this fragment.
                FitCompanionPopupActivity.startForResult(activity, "Weight", 7, activity.isPremium(), view, new RefreshResultCallback( this) );
                break;
            }
            case "Sleep7Entry":
            {
                FitCompanionPopupActivity.start(activity, "Sleep", 3, activity.isPremium(), view);
                break;
            }
            case "ActiveHoursEntry":
            {
                FitCompanionPopupActivity.start(activity, "Active hours", 2, activity.isPremium(), view);
                break;
            }
            case "MultiGoalEntry":
            {
                FitCompanionPopupActivity.start(activity, "Goals", 1, activity.isPremium(), view);
                break;
            }
            case "GoalEntry":
            {
                showGoalHistory(view, position);
                break;
            }
        }
    }

    public static DashboardFragment newInstance(boolean onlyGoals) {
        // The flag in the arguments is read back in onCreate. The fade-through enter transition
        // applies only to the view with the fragmentDashboard id.
        Bundle bundle = new Bundle();
        bundle.putBoolean("only_goals", onlyGoals);

        DashboardFragment fragment = new DashboardFragment();
        Visibility enterTransition = new com.google.android.material.transition.platform.MaterialFadeThrough();
        enterTransition.addTarget(R.id.fragmentDashboard);
        fragment.setEnterTransition(enterTransition);
        fragment.setArguments(bundle);

        return fragment;
    }

    // -------------------------------------------------------------------------
    //  Data fetching
    // -------------------------------------------------------------------------

    public void fetchData() {
        // Repeated calls, for example from a later sign-in, are ignored once a load has been
        // started by this fragment.
        if(goalsRequested) {
            return;
        }

        goalsRequested = true;

        AppSettings appSettings = activity.getHelper();
        Calendar currentDate = Calendar.getInstance();
        int weekStart = appSettings.getIntSettingFromPrefs("6");
        // The range is built from the current time, while the cards take "today" from the view
        // model's week range.
        TripleCalendar selectedRange = FitDataHelper.buildRange(currentDate, 4, 0, weekStart);
        final int goalAchievedColor = ContextCompat.getColor(activity, R.color.goal_achieved_color);
        final int goalNotAchievedColor = ContextCompat.getColor(activity, R.color.goal_not_achieved_color);
        final int transparentColor = ContextCompat.getColor(activity, R.color.transp_color);
        // The mode flag is forwarded, so the same loader serves both full and goals-only mode.
        dashboardViewModel.loadAllData(appSettings, activity.getSignedInAccount(), selectedRange, goalAchievedColor, goalNotAchievedColor, transparentColor, 7, onlyGoals, false);
    }

    final void reloadGoals() {
        // Recomputes the range the same way as fetchData, but refreshes only the activity summary
        // instead of every data set.
        AppSettings appSettings = activity.getHelper();
        TripleCalendar selectedRange = FitDataHelper.buildRange(Calendar.getInstance(), 4, 0, appSettings.getIntSettingFromPrefs("6"));
        dashboardViewModel.refreshActivitySummary(selectedRange, appSettings, activity.getSignedInAccount(), 7);
    }

    private void showGoalHistory(View view, int positionInAdapter)
    {
        // The position must point at a GoalEntry, or this cast throws.
        GoalEntry goalEntry = (GoalEntry) entries.get(positionInAdapter);
        Goals goal = goalEntry.getGoal();

        int period = 0;
        int data;
        int mode = goal.getObjectiveType();
        // Objective type 2 maps to data 6, and type 1 to the metric objective's data type index.
        // Every other objective type only shows a toast and opens nothing.
        switch(mode) {
            case 2:
                data = 6;
                break;
            case 1:
                data = goal.getMetricObjective().getDataTypeIndex();
                break;
            default:
                Toast.makeText(activity.getApplicationContext(), getString(R.string.goal_history_for_frequency_goal), Toast.LENGTH_SHORT).show();
                return;
        }

        int recurrence = goal.getRecurrence();
        // Recurrence 1, 2 and 3 map to period 4, 5 and 6, and any other value to 4. For example, a
        // goal with recurrence 2 opens its history with period 5.
        switch(recurrence) {
            case 1:
                period = 4;
                break;
            case 2:
                period = 5;
                break;
            case 3:
                period = 6;
                break;
            default:
                period = 4;
                break;
        }

        if(mode == 1) {
            data = goal.getMetricObjective().getDataTypeIndex();
        } else if(mode == 2) {
            data = 6;
        }

        ArrayList<Integer> activityTypes = goal.getActivityType();
        ArrayList<String> exerciseTypes = goal.getExerciseTypes();
        String goalName = goal.getDescription(activity.getHelper().getIntSettingFromPrefs("1"), false, activity);

        // getColorIndex() must be a valid index into DAYNIGHT_GOAL_COLORS, or this throws.
        int usedColor = Goals.DAYNIGHT_GOAL_COLORS[goal.getColorIndex()];
        int color = ContextCompat.getColor(activity, usedColor);
        GoalHistoryActivity.launch(activity, System.currentTimeMillis(), period, data, activityTypes, exerciseTypes, goalName, view, activity.isPremium(), color);
    }

    // -------------------------------------------------------------------------
    //  Entry menu
    // -------------------------------------------------------------------------

    @Override
    public void showEntryMenu(View view, int positionInAdapter) {
        // The adapter position is not used. The listener works only through the fragment it is
        // given.
        PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.multigoal_list_item_menu);
        popup.setOnMenuItemClickListener(new GoalsVisibilityMenuListener(this));
        popup.show();
    }

    // -------------------------------------------------------------------------
    //  Entry mutation
    // -------------------------------------------------------------------------

    public void moveEntry(int from, int to) {
        // Moves one element from position from to position to by repeated adjacent swaps, shifting
        // the elements in between by one. For example, moving 1 to 3 in [a, b, c, d] gives [a, c,
        // b, d] and then [a, c, d, b]. Nothing is saved or notified here; the caller does that.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(entries, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(entries, i, i - 1);
            }
        }
    }

    public void removeEntry(int positionInAdapter) {
        // Positions at or past the end are ignored. In full mode the shorter layout is stored at
        // once.
        if(positionInAdapter < entries.size()){
            entries.remove(positionInAdapter);
            saveEntries();
        }
    }

    @Override
    public void showGoalWeightMenu(View view, int positionInAdapter) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.goal_weight_menu);

        Goals goal = null;
        // Index into goals, or -1 when there is no weight goal. Without one only the new-goal item
        // stays visible; with one only edit and delete do, and the listener gets the goal and its
        // index.
        final int adapterIndex = Goals.getWeightGoalIndex(goals);
        if (adapterIndex == -1) {
            popup.getMenu().findItem(R.id.item_overflow_edit).setVisible(false);
            popup.getMenu().findItem(R.id.item_overflow_delete).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.item_overflow_new).setVisible(false);
            goal = goals.get(adapterIndex);
        }
        findGoalIndex(positionInAdapter);

        popup.setOnMenuItemClickListener(new WeightGoalMenuListener(this, goal, adapterIndex));
        popup.show();
    }

    @Override
    public void showGoalMenu(View view, int positionInAdapter, Goals goal) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.goal_list_item_menu);
        // Can be -1 when the card's goal is not in goals. The listener gets it together with the
        // goal and the adapter position.
        int goalGlobalIndex = findGoalIndex(positionInAdapter);
        popup.setOnMenuItemClickListener(new GoalItemMenuListener(this, goalGlobalIndex, goal, positionInAdapter));
        popup.show();
    }

    public void onGoalDeleted(Goals goal) {
        // indexOf compares with equals, so the goal passed in must equal an element of goals.
        final int adapterIndex = goals.indexOf(goal);
        if(adapterIndex != -1) {
            // The card is looked up before deleteGoal is called, while the goal is still at
            // adapterIndex.
            int entryIndex = findEntryIndexForGoal(adapterIndex);

            long id = dashboardViewModel.deleteGoal(adapterIndex);

            // The selected ids are stored again only if the deleted goal was actually selected.
            if(selectedGoalIds.remove(Long.valueOf(goal.ID))) {
                saveSelectedGoalIds(activity, selectedGoalIds);
            }
            // A returned id of -1 means nothing more happens: no card is removed and no widget is
            // updated.
            if(id != -1) {
                if(entryIndex != -1) {
                    removeEntry(entryIndex);
                    adapter.notifyItemRemoved(entryIndex);
                } else {
                    // Weight goals have no goal card of their own. Instead, the goal is cleared
                    // from the weight card when that card is present.
                    boolean isWeightGoal = goal.isWeightGoal();
                    if(isWeightGoal) {
                        int weightEntryIndex = findEntryIndexByType("WeightEntry");
                        if(weightEntryIndex >= 0) {
                            WeightEntry weightEntry = (WeightEntry) entries.get(weightEntryIndex);
                            weightEntry.updateGoal(null, weightEntryIndex);
                        }
                    }
                }
                updateWidgets(id, activity, activity.getHelper());
            }
        }
    }

    // -------------------------------------------------------------------------
    //  SyncCallback – drag-to-reorder
    // -------------------------------------------------------------------------

    // Set when entries were moved during a drag; cleared in onComplete.
    private boolean pendingRefresh = false;

    @Override
    public void onProgress(int from, int to) {
        // When a goal card is dragged, the goal is moved inside the view model as well. Its new
        // index counts the goal cards at positions 0 to to (the list still in its pre-move order),
        // minus one. One is then added if a sleep goal lies among the first that many goals, and
        // one more for a weight goal, since neither has a card. The result is clamped to the last
        // goal index.
        DashboardEntry dashboardEntry = entries.get(from);
        if (dashboardEntry instanceof GoalEntry) {
            int goalIndex = findGoalIndex(from);
            int numberOfGoalsToSkip = 0;
            // Worked example: entries [Multi, Heart, A, B, C] and goals [sleep, A, B, C]. Dragging
            // C from 4 to 3 counts two goal cards, giving 1. The sleep goal at index 0 raises it
            // to 2, and no weight goal lies below 2, so moveGoal(3, 2) gives [sleep, A, C, B].
            for (int e = 0; e <= to; e++) {
                DashboardEntry de = entries.get(e);
                if (de instanceof GoalEntry)
                    numberOfGoalsToSkip++;
            }
            numberOfGoalsToSkip--;
            if (numberOfGoalsToSkip < 0)
                numberOfGoalsToSkip = 0;
            final int goalSize = goals.size();
            for (int i = 0; i < numberOfGoalsToSkip && i < goalSize; i++) {
                Goals goal = goals.get(i);
                // Each of the two loops breaks at its first match, so at most one is added for
                // sleep goals and at most one for weight goals.
                if (goal.isSleepGoal()) {
                    numberOfGoalsToSkip++;
                    break;
                }
            }
            for (int i = 0; i < numberOfGoalsToSkip && i < goalSize; i++) {
                Goals goal = goals.get(i);
                if (goal.isWeightGoal()) {
                    numberOfGoalsToSkip++;
                    break;
                }
            }
            if (numberOfGoalsToSkip >= goalSize)
                numberOfGoalsToSkip = goalSize - 1;

            dashboardViewModel.moveGoal(goalIndex, numberOfGoalsToSkip);
        }
        moveEntry(from, to);
        // The move is only recorded here. Storing happens once in onComplete, when the drag ends.
        pendingRefresh = true;
        adapter.notifyItemMoved(from, to);
    }

    @Override
    public void onComplete() {
        // The layout and goal order are written only if at least one move happened during the
        // drag. The multi-goal card is then redrawn, because the goal order it shows may have
        // changed.
        if (pendingRefresh) {
            saveEntries();
            dashboardViewModel.persistGoals(true);
            int multiGoalIndex = findMultiGoalIndex();
            if (multiGoalIndex != -1)
                adapter.notifyItemChanged(multiGoalIndex);
        }
        // Cleared in every case, so the next drag starts with no pending moves.
        pendingRefresh = false;
    }

    @Override
    public String getHelpUrl()
    {
        return "https://help.example/dashboard.html";
    }

    // -------------------------------------------------------------------------
    //  Widget updates
    // -------------------------------------------------------------------------

    // Refreshes both widget types with the current goal list.
    final void updateWidgets() {
        // Each widget provider's ids are looked up separately, and every placed widget of both
        // kinds is refreshed with the current goals.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(activity, FitBrowserWidget.class));
        FitBrowserWidget.updateWidgets(appWidgetManager, appWidgetIds, activity, goals, activity.getHelper());

        int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(new ComponentName(activity, FitBrowserWidgetMultiple.class));
        FitBrowserWidgetMultiple.updateWidgets(appWidgetManager, appWidgetIds2, activity, goals, activity.getHelper());
    }

    // Refreshes both widget types after the goal with the given id was removed.
    public static void updateWidgets(long goalId, Context context, AppSettings appSettings) {
        // Static so it can run without a fragment. Only the goal id is needed to update the
        // widgets after a deletion.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, FitBrowserWidget.class));
        FitBrowserWidget.updateWidgetsForGoal(appWidgetManager, appWidgetIds, context, goalId, appSettings);

        int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(new ComponentName(context, FitBrowserWidgetMultiple.class));
        FitBrowserWidgetMultiple.removeGoalFromWidgets(appWidgetIds2, context, goalId, appSettings);
    }

    public static ArrayList<Long> loadSelectedGoalIds(Context context) {
        // The stored set is copied before use, since a set returned by SharedPreferences must not
        // be modified. Because it is a set, the ids come back in no fixed order, and entries that
        // do not parse as a long are skipped. For example, {"12", "x"} yields [12].
        SharedPreferences prefs = context.getSharedPreferences("dashboard_selectedGoals", Context.MODE_PRIVATE);

        Set<String> selectedGoalsStr = prefs.getStringSet("dashboard_selectedKey", new HashSet<String>());
        Set<String> defaultSelectedGoals = new HashSet<>(selectedGoalsStr);

        ArrayList<Long> selectedGoalIds = new ArrayList<>();

        for(String item : defaultSelectedGoals) {
            try {
                selectedGoalIds.add(Long.parseLong(item));
            } catch (NumberFormatException e) {}
        }

        return selectedGoalIds;
    }

    public static void saveSelectedGoalIds(Context context, ArrayList<Long> selectedGoalIds) {
        SharedPreferences prefs = context.getSharedPreferences("dashboard_selectedGoals", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        // A null list leaves the stored ids unchanged. Duplicate ids collapse into one string in
        // the set. commit() writes synchronously, unlike the apply() used for the layout.
        if (selectedGoalIds != null) {
            Set<String> selectedGoalsStr = new HashSet<>();
            for (Long item : selectedGoalIds) {
                selectedGoalsStr.add(String.valueOf(item));
            }
            edit.putStringSet("dashboard_selectedKey", selectedGoalsStr);
            edit.commit();
        }
    }

    public static void requestDashboardData(GoalsViewModel dashboardViewModel, GoogleSignInAccount account, AppSettings appSettings, Context context) {
        // Static counterpart of fetchData for callers without this fragment. It has no once-only
        // guard, takes goals-only mode from the negated boolean setting "36", and passes true as
        // the last argument where fetchData passes false.
        Calendar currentDate = Calendar.getInstance();
        int weekStart = appSettings.getIntSettingFromPrefs("6");
        TripleCalendar selectedRange = FitDataHelper.buildRange(currentDate, 4, 0, weekStart);
        final int goalAchievedColor = ContextCompat.getColor(context, R.color.goal_achieved_color);
        final int goalNotAchievedColor = ContextCompat.getColor(context, R.color.goal_not_achieved_color);
        final int transparentColor = ContextCompat.getColor(context, R.color.transp_color);

        dashboardViewModel.loadAllData(appSettings, account, selectedRange, goalAchievedColor, goalNotAchievedColor, transparentColor, 7,
                !appSettings.getBooleanSetting("36"), true);
    }
}
