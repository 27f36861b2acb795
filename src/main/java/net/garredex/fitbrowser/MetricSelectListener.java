/*
 * Applies a measurement picked from the single-choice list to the metric goal dialog, reached as
 * owner.owner. It writes the name into the measurement field and stores the index. It then
 * reconfigures the amount input type, the filter field's state, text and hint, and the amount
 * hint's unit label to match the new measurement.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;
import android.text.InputType;

import net.garredex.fitbrowser.goals.Goals;

class MetricSelectListener implements DialogInterface.OnClickListener {
    final MeasurementClickListener owner;

    MetricSelectListener(MeasurementClickListener measurementClickListener) {
        this.owner = measurementClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row, so it indexes METRIC_NAMES directly and becomes the dialog's
        // measurementIndex.
        owner.weightField.setText(Goals.METRIC_NAMES[which]);
        owner.owner.measurementIndex = which;
        // measurement 4 accepts decimal amounts
        if (owner.owner.measurementIndex == 4)
            owner.owner.amountInput.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else
            owner.owner.amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // measurement 5 takes no activity filter
        if (owner.owner.measurementIndex == 5) {
            owner.targetField.setEnabled(false);
            owner.targetField.setText(Goals.getActivityText(owner.context, null, false));
        } else {
            owner.targetField.setEnabled(true);
            if (owner.owner.measurementIndex == 6
                    || owner.owner.measurementIndex == 7)
                owner.targetField.setText(Goals.getExercisesText(owner.context,
                        owner.owner.selectedExerciseNames, false));
            else
                owner.targetField.setText(Goals.getActivityText(owner.context,
                        owner.owner.activityIndices, false));
        }
        if (owner.owner.measurementIndex == 6
                || owner.owner.measurementIndex == 7)
            owner.owner.activityLayout.setHint(owner.context.getString(R.string.exercise_filter));
        else
            owner.owner.activityLayout.setHint(owner.context.getString(R.string.activity_filter));

        // Goals.convertMetricNames maps the measurement index to a row of unitLabelsLong, and the
        // dialog's unitIndex picks the column. Either index out of range throws
        // ArrayIndexOutOfBoundsException.
        int labelIndex = Goals.convertMetricNames(owner.owner.measurementIndex, false);
        owner.owner.amountLayout.setHint(owner.owner.getString(R.string.amount) +
                FitChartBuilder.unitLabelsLong[labelIndex][owner.owner.unitIndex]);

        // The list has no confirm button, so dismissing here makes one tap both select and close.
        dialog.dismiss();
    }
}
