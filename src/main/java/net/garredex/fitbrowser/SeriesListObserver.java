/*
 * When a month's events arrive, ends the adapter's loading state, stores the list and passes it to
 * the adapter together with the secondaryDataset last set by EndDateObserver.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import com.applandeo.materialcalendarview.EventDay;

import java.util.ArrayList;

class SeriesListObserver implements Observer<ArrayList<EventDay>> {

    final ActivitiesFragment owner;

    SeriesListObserver(ActivitiesFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onChanged(ArrayList<EventDay> charts) {
        owner.setAdapterLoading( false );
        owner.activityCharts = charts;
        if (owner.adapter!=null) {
            owner.adapter.updateMonth( owner.activityCharts, owner.secondaryDataset );
        }
        // The empty view is shown when there is no adapter or the adapter reports zero items.
        if (owner.adapter!=null && owner.adapter.getItemCount() != 0) {
            owner.setEmptyVisible(false);
        } else owner.setEmptyVisible(true);
    }
}
