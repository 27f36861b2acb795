/*
 * Watches the goals list and, once a refresh is pending, reports to the wear sync helper how many
 * goals were added since the last observed count.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class GoalsListObserver implements Observer<ArrayList<Goals>> {
    final WearSyncHelper host;
    GoalsListObserver(WearSyncHelper h) { host = h; }

    @Override public void onChanged(ArrayList<Goals> goals) {
        if (host.pendingRefresh) {
            int newTotal = goals.size();
            int added = newTotal - host.lastCount;
            // Clamped at 0 so removals report no additions; e.g. 5 goals before and 3 now gives 0.
            if (added < 0) added = 0;
            WearSyncHelper.syncNewGoals(host.context, added);
            host.pendingRefresh = false;
        }
        // The count is updated for every non-null list, even with no refresh pending.
        if (goals != null) host.lastCount = goals.size();
    }
}
