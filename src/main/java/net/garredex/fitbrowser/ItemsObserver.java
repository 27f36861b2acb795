/*
 * Feeds each new activity list into the ActivitiesFragment: stores it, refreshes the adapter if
 * one exists, and keeps the loading state on while there is no adapter or it is empty.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

class ItemsObserver implements Observer<ArrayList<WorkoutStats>>{
    final ActivitiesFragment owner;
    ItemsObserver(ActivitiesFragment owner){
        this.owner = owner;
    }

    @Override
    public void onChanged(ArrayList<WorkoutStats> objects) {
        owner.activities = objects;
        if (owner.adapter != null)
            owner.adapter.updateActivities(owner.activities, owner.primaryDataset);
        if (owner.adapter == null || owner.adapter.getItemCount() == 0)
            owner.setAdapterLoading(true);
        else
            owner.setAdapterLoading(false);
    }
}
