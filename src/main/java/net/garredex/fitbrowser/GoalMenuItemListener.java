/*
 * Handles the frequency goal dialog's toolbar items. Save parses the frequency field into the
 * dialog, then checks that a color, at least one activity, a recurrence and a frequency are set.
 * It passes them to the view model, as an update of goalIndex when that is not -1 or as a new goal
 * otherwise, then logs and dismisses. Help opens a documentation page through the hosting
 * FitBrowser activity.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

class GoalMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final FrequencyGoalDialog dialog;
    final Context context;

    GoalMenuItemListener(FrequencyGoalDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_save) {
            Editable editable = dialog.frequencyInput.getText();
            if (editable != null) {
                String inputText = editable.toString();
                try {
                    // Empty or unparseable text keeps the previous frequency, so a value that was
                    // never set stays -1 and fails the check below.
                    dialog.frequency = Integer.valueOf(inputText);
                } catch (Exception e) {
                    // ignore, leave unchanged
                }
            }
            // -1 marks an unset choice. Any missing value shows an error toast and leaves the
            // dialog open for correction.
            if (dialog.colorIndex == -1 || dialog.activityIndices.size() == 0
                    || dialog.recurrenceIndex == -1 || dialog.frequency == -1) {
                Toast.makeText(dialog.getContext(),
                        dialog.getString(R.string.goalDialogError),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Without a view model nothing is saved and the dialog stays open.
                if (dialog.viewModel != null) {
                    dialog.viewModel.saveFrequencyGoal(
                            dialog.activityIndices,
                            dialog.frequency,
                            dialog.recurrenceIndex,
                            dialog.colorIndex,
                            dialog.goalIndex != -1,
                            dialog.goalIndex);
                    dialog.logEvent(context);
                    dialog.dismiss();
                }
            }
        } else if (id == R.id.action_help) {
            FitBrowser activity = (FitBrowser) dialog.getActivity();
            if (activity != null)
                activity.openLink("https://docs.example/goals.html#frequency");
        }

        // Returns true for every item, including unknown ones, so each click counts as handled.
        return true;
    }
}
