/*
 * Handles the result of a screen started for a result: only RESULT_OK with an intent whose
 * refresh_needed extra is true makes the weight fragment reload its data.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Reloads the weight chart when the weight entries screen reports a change.
 */
class EditWeightListener implements ActivityResultCallback<ActivityResult> {
    final WeightFragment owner;

    EditWeightListener(WeightFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null && data.getBooleanExtra("refresh_needed", false)) {
                // When plannedChecked is set, the goal start and end times bound the reload;
                // otherwise 0L and 0L are passed.
                if (owner.plannedChecked)
                    owner.loadData(owner.account, owner.goalStartTime, owner.goalEndTime, true);
                else
                    owner.loadData(owner.account, 0L, 0L, true);
            }
        }
    }
}
