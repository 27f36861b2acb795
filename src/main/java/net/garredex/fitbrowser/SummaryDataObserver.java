/*
 * Keeps the sleep fragment's summary chart data current and shows the empty-state view when there
 * is nothing to list.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class SummaryDataObserver implements Observer<FitChartBuilder>
{
    final SleepFragment owner;

    SummaryDataObserver (SleepFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onChanged(final FitChartBuilder chartData)
    {
        // The summary is stored even without an adapter. A null adapter counts as empty, so the
        // no-sleep view is shown.
        owner.sleepSummary = chartData;

        if (owner.adapter != null)
            owner.adapter.setSummary(owner.sleepSummary);

        if (owner.adapter != null && owner.adapter.getItemCount() != 0)
            owner.setNoSleepVisible(false);
        else
            owner.setNoSleepVisible(true);

    }
}
