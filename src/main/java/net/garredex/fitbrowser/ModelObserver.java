/*
 * Stores a new resting heart-rate result on the fragment, hides its resting progress indicator and
 * redraws the resting values.
 */
package net.garredex.fitbrowser;

class ModelObserver implements androidx.lifecycle.Observer<HeartRateRepository.HeartRateResult> {
    final HeartRateFragment owner;
    ModelObserver(HeartRateFragment tc) {
        this.owner = tc;
    }

    @Override
    public void onChanged(HeartRateRepository.HeartRateResult result) {
        owner.setRestingProgressVisible(false);
        owner.restingHeartRateData = result;
        owner.updateRestingValues();
    }
}
