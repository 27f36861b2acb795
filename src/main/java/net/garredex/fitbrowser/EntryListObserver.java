/*
 * When the weight list arrives, it becomes the fragment's weights, clears reloadPending, refreshes
 * the adapter if there is one and hides the progress indicator.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

class EntryListObserver implements Observer<ArrayList<WeightMeasurement>> {

    final ModifyWeightFragment owner;

    EntryListObserver(ModifyWeightFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onChanged(ArrayList<WeightMeasurement> weightEntries) {
        owner.weights = weightEntries;
        owner.reloadPending = false;
        // The adapter may not exist yet; the list is still kept in owner.weights.
        if (owner.adapter!=null) owner.adapter.setItems(owner.weights);
        owner.showProgress(false);
    }
}
