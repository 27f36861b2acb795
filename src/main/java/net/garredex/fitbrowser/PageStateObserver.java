/*
 * Installs new chart data on the heart-rate fragment, clears its loading flag and indicators,
 * redraws the chart and, while resting values are still loading, asks the view model for them over
 * a range built around the selected date.
 */
package net.garredex.fitbrowser;

class PageStateObserver implements androidx.lifecycle.Observer<FitChartBuilder> {
    final HeartRateFragment owner;
    PageStateObserver(HeartRateFragment tc) {
        this.owner = tc;
    }

    @Override
    public void onChanged(FitChartBuilder newData) {
        owner.heartRateData = newData;
        owner.fetchStarted = false;
        owner.setChartLoading(false);
        owner.setHrProgressVisible(false);
        owner.updateChart();

        // Once the chart data is in, also request the resting values for the selected day
        if (owner.isRestingLoading() && owner.heartRateData != null) {

            // The range is built from the stored date range's third calendar, the value 4 and the
            // week-start setting "6".
            owner.viewModel.reloadRange(
                    FitDataHelper.buildRange(owner.dateRange.thirdCalendar, 4, 0, owner.settings.getIntSettingFromPrefs("6"))
            );
        }
    }
}
