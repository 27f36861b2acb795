/*
 * Reacts to a new weight measurement by reloading the owner's weight data and marking the host
 * activity's result with a refresh flag. The last measurement seen is kept on the owner for
 * comparison with the next one.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Intent;

class DataChangeObserver implements androidx.lifecycle.Observer<WeightMeasurement> {
    final WeightFragment owner;
    DataChangeObserver(WeightFragment te) {
        this.owner = te;
    }

    @Override
    public void onChanged(WeightMeasurement weight_plan_new) {
        boolean redraw = false;

        // Redraws for the first non-null value, or when both timestamp and weight differ from the
        // stored one; a null value, or one differing in only one of the two, does not redraw.
        if (weight_plan_new != null && owner.weightPlanList == null ||
                weight_plan_new != null && owner.weightPlanList.getTimestamp() != weight_plan_new.getTimestamp() && owner.weightPlanList.getWeight() != weight_plan_new.getWeight())
            redraw = true;

        if (redraw) {
            // With the planned view checked the load is bounded by the goal's start and end times;
            // otherwise both bounds are passed as 0.
            if (owner.plannedChecked)
                owner.loadData(owner.account,
                        owner.goalStartTime, owner.goalEndTime, true);
            else
                owner.loadData(owner.account,
                        0L, 0L, true);

            if (owner.getActivity() != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("refresh_needed", true);
                owner.getActivity().setResult(Activity.RESULT_OK, resultIntent);
            }
        }

        // Stored even when null or unchanged, so the next comparison is always against the latest
        // value.
        owner.weightPlanList = weight_plan_new;
    }
}
