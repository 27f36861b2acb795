package net.garredex.fitbrowser;

import android.content.Context;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

/**
 * Save and help of the metric goal dialog. Save needs a measurement, an amount, a period and a
 * colour; the activity or exercise filter may stay empty.
 */
class GoalMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    final MetricGoalDialog dialog;
    final Context context;

    GoalMenuItemClickListener(MetricGoalDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            Editable text = dialog.amountInput.getText();
            if (text != null) {
                try {
                    dialog.goalValue = Float.parseFloat(text.toString());
                } catch (Exception e) {
                    // not a number: goalValue keeps its value and the check below reports it
                }
            }
            if (dialog.measurementIndex == -1 || dialog.recurrenceIndex == -1 || dialog.colorIndex == -1
                    || dialog.goalValue == -1) {
                Toast.makeText(dialog.getContext(), dialog.getString(R.string.goalDialogError), Toast.LENGTH_SHORT).show();
                return true;
            }
            if (dialog.viewModel != null) {
                dialog.viewModel.saveMetricGoal(dialog.measurementIndex, dialog.goalValue, dialog.recurrenceIndex,
                        dialog.colorIndex, dialog.goalIndex != -1, dialog.goalIndex, dialog.unitIndex,
                        dialog.activityIndices, dialog.selectedExerciseNames);
                dialog.logEvent(context);
                dialog.dismiss();
            }
        } else if (id == R.id.action_help) {
            FitBrowser activity = (FitBrowser) dialog.getActivity();
            if (activity != null) {
                activity.openLink(dialog.getHelpUrl());
            }
        }
        return true;
    }
}
