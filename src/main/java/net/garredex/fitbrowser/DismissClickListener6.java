package net.garredex.fitbrowser;

import android.view.View;

/**
 * Only closes the duration goal dialog.
 */
class DismissClickListener6 implements View.OnClickListener {
    final DurationGoalDialog dialog;
    DismissClickListener6(DurationGoalDialog f) {
        dialog = f;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
