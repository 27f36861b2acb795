/*
 * Applies a new goals list to the dashboard: existing goal entries are matched to goals in order,
 * leftover goals get new entries, the combined multi-goal entry and widgets are refreshed, and a
 * progress reload is requested if any goal reports it needs one. Sleep and weight goals never get
 * a goal entry here but still count toward that flag. It writes the fragment's goals and entries
 * lists directly and ends by notifying the adapter of a full data change.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.Calendar;

import net.garredex.fitbrowser.dashboard.DashboardEntry;
import net.garredex.fitbrowser.dashboard.GoalEntry;
import net.garredex.fitbrowser.dashboard.MultiGoalEntry;
import net.garredex.fitbrowser.goals.Goals;

class GoalsDashboardObserver implements Observer<ArrayList<Goals>> {
    final DashboardFragment owner;
    GoalsDashboardObserver(DashboardFragment za) {
        this.owner = za;
    }

    @Override
    public void onChanged(ArrayList<Goals> goalsList) {
        // Stored before the null check, so a null list also replaces the fragment's goals.
        owner.goals = goalsList;
        boolean needsProgressRefresh = false;
        boolean newEntryAdded = false;

        if (owner.goals != null) {

            TripleCalendar range = owner.dashboardViewModel.getWeekRange().getValue();

            // Without a loaded week range today's date is used for new entries, while existing
            // entries are not updated at all (see the range check below).
            Calendar today = range == null ? Calendar.getInstance() : range.thirdCalendar;
            int weekStart = owner.activity.getHelper().getIntSettingFromPrefs("6");

            // goalEntryPos walks owner.goals apart from i over owner.entries, because non-goal
            // entries and skipped sleep or weight goals make the two indexes drift.
            int goalEntryPos = 0;

            int nEntries = owner.entries.size();
            int nGoals = owner.goals.size();

            // Phase 1: update existing entries for non-sleep/weight goals
            for (int i = 0; i < nEntries; i++) {
                DashboardEntry entry = owner.entries.get(i);
                if (entry instanceof GoalEntry) {
                    GoalEntry ge = (GoalEntry) entry;
                    if (goalEntryPos < nGoals) {
                        Goals goal = owner.goals.get(goalEntryPos);

                        // Skips sleep and weight goals so the entry gets the next other goal; e.g.
                        // goals [A, a sleep goal, B] with two goal entries give entry one A and
                        // entry two B, leaving goalEntryPos at 3.
                        while (goal != null && (goal.isSleepGoal() || goal.isWeightGoal())) {

                            if (goal.isNeedProgressUpdate())
                                needsProgressRefresh = true;

                            goalEntryPos++;
                            goal = goalEntryPos < nGoals ? owner.goals.get(goalEntryPos) : null;
                        }

                        if (range != null && goal != null)
                            ge.updateData(goal, today, weekStart, i);

                        if (goal != null && goal.isNeedProgressUpdate())
                            needsProgressRefresh = true;

                        // Advances past the goal just taken, even when it was not applied because
                        // range was null.
                        goalEntryPos++;
                    }
                }
            }

            // Phase 2: create new entries for goals beyond current entries
            for (int i = goalEntryPos; i < nGoals; i++) {
                Goals goal = owner.goals.get(i);
                if (goal.isSleepGoal() || goal.isWeightGoal()) {
                    if (goal.isNeedProgressUpdate())
                        needsProgressRefresh = true;
                    continue;
                }
                GoalEntry newEntry = new GoalEntry(owner.activity, goal, today, weekStart, owner.adapter);
                owner.entries.add(newEntry);
                if (goal.isNeedProgressUpdate())
                    needsProgressRefresh = true;
                // When the dashboard shows more than goals the entry list is saved after each
                // addition; in the goals-only view the empty-state view is toggled instead.
                if (!owner.onlyGoals)
                    owner.saveEntries();
                else
                    owner.setNoGoalsVisible(owner.entries.size() == 0);
                newEntryAdded = true;
            }
        }

        // Update combined goals entry
        int comboIndex = owner.findEntryIndexByType("MultiGoalEntry");
        // The combined entry receives the progress flag gathered from both phases.
        if (comboIndex != -1) {
            MultiGoalEntry mge = (MultiGoalEntry) owner.entries.get(comboIndex);
            mge.updateData(owner.goals, owner.selectedGoalIds,
                    owner.activity.getHelper().getIntSettingFromPrefs("1"),
                    comboIndex, needsProgressRefresh);
        }

        owner.updateWidgets();

        // The reload, given the current time and a count of 7, is requested only when a signed-in
        // account exists.
        if (needsProgressRefresh) {
            GoogleSignInAccount account = owner.activity.getSignedInAccount();
            if (account != null) {
                owner.dashboardViewModel.refreshGoals(owner.activity.getHelper(),
                        account, Calendar.getInstance(), 7);
            }
        }

        owner.adapter.notifyDataSetChanged();
        // New entries are appended at the end, so scrolling to the last item brings an added goal
        // into view.
        if (newEntryAdded)
            ((RecyclerView) owner.rootView.findViewById(R.id.dashboardlistview)).smoothScrollToPosition(owner.adapter.getItemCount() - 1);
    }
}
