/*
 * After a weight is written, reloads the fragment's weight list. If the written entry differs from
 * the previously selected one, it sets an OK result with refresh_needed so the calling activity
 * knows to refresh. Finally it remembers the written entry as the selection.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.Observer;

class WrittenWeightObserver implements Observer<WeightMeasurement> {

    final ModifyWeightFragment owner;

    WrittenWeightObserver(ModifyWeightFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(WeightMeasurement weightGoal) {
        // A refresh is flagged for a new entry when nothing was selected, or when the timestamp
        // and the weight both differ. A null entry never sets the flag, and a changed weight at
        // the same timestamp does not set it either.
        boolean needsRefresh = (weightGoal!=null && owner.selectedWeight ==null) ||
                (weightGoal!=null && owner.selectedWeight.getTimestamp()!=weightGoal.getTimestamp() &&
                        owner.selectedWeight.getWeight() != weightGoal.getWeight());
        owner.reloadWeights();
        if (needsRefresh && owner.getActivity()!=null) {
            Intent intent = new Intent();
            intent.putExtra("refresh_needed",true);
            owner.getActivity().setResult(Activity.RESULT_OK, intent);
        }
        // Updated only after the comparison, so the next write is compared with this entry.
        owner.selectedWeight = weightGoal;
    }
}
