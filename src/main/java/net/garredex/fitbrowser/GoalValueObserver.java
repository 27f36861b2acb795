/*
 * Keeps the latest non-null weight as the fragment's currentWeight; a null value leaves the
 * previous weight in place.
 */
package net.garredex.fitbrowser;

import androidx.lifecycle.Observer;

class GoalValueObserver implements Observer<Float> {

    final ModifyWeightFragment owner;

    GoalValueObserver(ModifyWeightFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(Float weight) {
        if (weight!= null) {
            owner.currentWeight = weight;
        }
    }
}
