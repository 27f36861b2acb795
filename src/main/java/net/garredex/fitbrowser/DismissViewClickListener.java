/*
 * Holds the MetricGoalDialog passed to the constructor; every click calls only its dismiss, and
 * the clicked view is ignored.
 */
package net.garredex.fitbrowser;

import android.view.View;

/**
 * Closes the metric goal dialog without saving.
 */
class DismissViewClickListener implements View.OnClickListener {
    final MetricGoalDialog dialog;

    DismissViewClickListener(MetricGoalDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
