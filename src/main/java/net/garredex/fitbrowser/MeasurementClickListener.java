/*
 * Handles a click on the metric goal dialog's measurement field by opening a rounded single-choice
 * list of Goals.METRIC_NAMES. The weight field, target field and context stored here are not used
 * by onClick itself. The MetricSelectListener created for the list reads them when applying the
 * choice.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.goals.Goals;

class MeasurementClickListener implements View.OnClickListener {
    final MetricGoalDialog owner;
    final TextInputEditText weightField;
    final TextInputEditText targetField;
    final Context context;

    MeasurementClickListener(MetricGoalDialog metricGoalDialog,
                                    TextInputEditText weightField,
                                    TextInputEditText targetField,
                                    Context context) {
        this.owner = metricGoalDialog;
        this.weightField = weightField;
        this.targetField = targetField;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                owner.getContext(), R.style.RoundedCornersDialog);
        builder.setTitle("Select measurement type");
        // owner.measurementIndex marks the checked entry, so it must be a valid index into
        // METRIC_NAMES or -1 for none.
        builder.setSingleChoiceItems(Goals.METRIC_NAMES, owner.measurementIndex,
                new MetricSelectListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
