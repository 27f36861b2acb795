/*
 * Stores a new goals list on the HistoryFragment. Only when chart data already exists does it
 * reapply goals and redraw. Otherwise ChartStateObserver applies the stored owner.goals once a
 * builder arrives.
 */
package net.garredex.fitbrowser;

import java.util.ArrayList;

import androidx.lifecycle.Observer;

import net.garredex.fitbrowser.goals.Goals;

class HistoryGoalsObserver implements Observer<ArrayList<Goals>> {
    final HistoryFragment owner;

    HistoryGoalsObserver(HistoryFragment historyFragment) {
        owner = historyFragment;
    }

    @Override
    public void onChanged(ArrayList<Goals> goals) {
        owner.goals = goals;

        if (owner.chartData != null) {
            AppSettings settings = owner.host.getHelper();
            owner.chartData.updateGoals(owner.goals, settings, settings.getIntListSetting("31"), settings.getIntListSetting("32"), owner.leftExercises, owner.rightExercises);
            owner.drawChart(owner.chartData);
        }
    }
}
