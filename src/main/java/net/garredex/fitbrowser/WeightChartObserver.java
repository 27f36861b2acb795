package net.garredex.fitbrowser;

import android.view.View;

import androidx.lifecycle.Observer;

/**
 * Takes the weight screen's chart data. A lean mass request first arrives as weight plus body fat
 * and is turned into a lean mass series, which comes back through this observer.
 */
class WeightChartObserver implements Observer<FitChartBuilder> {
    final WeightFragment owner;

    WeightChartObserver(WeightFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(FitChartBuilder data) {
        if (data != null && owner.selectedChartData == 2 && data.primaryType != 15) {
            owner.buildLeanMassData(data);
            return;
        }
        owner.weightData = data;
        owner.dataLoaded = false;
        owner.setChartLoading(false);
        owner.setProgressVisible(false);
        owner.rootView.findViewById(R.id.whole_group).setVisibility(View.VISIBLE);
        owner.updateChart(true);
        owner.updateBmiChip();
        owner.updateChartTypeChips();
        owner.updateSummary();
        owner.updateGoalViews();
    }
}
