/*
 * Builds the app's AlertDialogs: confirm, info, single-choice, and one- or two-wheel number
 * pickers, each styled with RoundedCornersDialog2 and handing the user's answer to one of the
 * small callback interfaces declared at the bottom. The show-prefixed methods return the dialog
 * without showing it, so callers must call show() themselves. The four confirm and info helpers
 * only fix the button labels and delegate to createConfirmDialog or createNeutralDialog. Every
 * builder except showNumberPicker sets the sliding window animation on the created dialog.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.util.Pair;

public class DialogFactory {
    public static AlertDialog showConfirmDialog(Context context, String title, String message, PositiveListener positiveListener, NegativeListener negativeListener) {
        return createConfirmDialog(context, android.R.string.ok, android.R.string.cancel, title, message, positiveListener, negativeListener);
    }

    public static AlertDialog showYesNoDialog(Context context, String title, String message, PositiveListener positiveListener, NegativeListener negativeListener) {
        return createConfirmDialog(context, android.R.string.yes, android.R.string.no, title, message, positiveListener, negativeListener);
    }

    /**
     * Same labels as showYesNoDialog, but no negative callback is passed on.
     */
    public static AlertDialog showYesNoDialogNoCancel(Context context, String title, String message, PositiveListener positiveListener) {
        return createConfirmDialog(context, android.R.string.yes, android.R.string.no, title, message, positiveListener, null);
    }

    public static AlertDialog showInfoDialog(Context context, String title, String message, NeutralListener neutralListener) {
        return createNeutralDialog(context, android.R.string.ok, title, message, neutralListener);
    }

    /**
     * Not cancelable, so back presses and outside taps are ignored and the dialog ends only
     * through one of its two buttons; a null title leaves the dialog without one.
     */
    public static AlertDialog createConfirmDialog(Context context, int positiveTextRes, int negativeTextRes, String title, String message, PositiveListener positiveListener, NegativeListener negativeListener) {
        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(context, R.style.RoundedCornersDialog2).setMessage(message);
        messageBuilder.setCancelable(false);
        if (title != null) {
            messageBuilder.setTitle(title);
        }

        messageBuilder.setNegativeButton(negativeTextRes, new NegativeButtonClickListener(negativeListener));
        messageBuilder.setPositiveButton(positiveTextRes, new NeutralClickListener(positiveListener));

        AlertDialog dialog = messageBuilder.create();

        // getWindow can return null, so the animation is set only when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }

        return dialog;
    }

    /**
     * Single-button variant with the same non-cancelable behaviour; the button sits in the neutral
     * slot.
     */
    public static AlertDialog createNeutralDialog(Context context, int textRes, String title, String message, NeutralListener neutralListener) {
        AlertDialog.Builder messageBuilder = new AlertDialog.Builder(context, R.style.RoundedCornersDialog2).setMessage(message);
        messageBuilder.setCancelable(false);
        if (title != null) {
            messageBuilder.setTitle(title);
        }

        messageBuilder.setNeutralButton(textRes, new NeutralButtonClickListener(neutralListener));

        AlertDialog dialog = messageBuilder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }

        return dialog;
    }

    public static AlertDialog showSingleChoiceDialog(Context context, String title, String message, String[] options, int selectedIndex, IntChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RoundedCornersDialog2);
        builder.setTitle("I want to");

        if (message != null) {
            builder.setMessage(message);
        }

        if (title != null) {
            builder.setTitle(title);
        }

        builder.setSingleChoiceItems(options, selectedIndex, new ChoiceDialogClickListener(listener));

        AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }

        return dialog;
    }

    /**
     * Each picker's limits come as max then min; maxSecondMax and minSecondMin below 0 switch the
     * matching narrowing off.
     */
    public static AlertDialog showDoubleNumberPicker(String title, int firstValue, int firstMax, int firstMin, String firstLabel, int secondValue, int secondMax, int secondMin, String secondLabel,
                                                     int maxSecondMax, int minSecondMin, Context context, LayoutInflater layoutInflater, PairSelectedListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RoundedCornersDialog2);
        builder.setTitle(title);

        View layout = layoutInflater.inflate(R.layout.double_number_picker, null);
        NumberPicker firstPicker = layout.findViewById(R.id.numberpicker1);
        NumberPicker secondPicker = layout.findViewById(R.id.numberpicker2);
        TextView firstLabelView = layout.findViewById(R.id.unit1);
        TextView secondLabelView = layout.findViewById(R.id.unit2);

        firstLabelView.setText(firstLabel);
        secondLabelView.setText(secondLabel);
        // Min and max are set before the value because NumberPicker clamps the value into its
        // current range; with the default 0..0 range, a value of 12 would be stored as 0.
        firstPicker.setMinValue(firstMin);
        firstPicker.setMaxValue(firstMax);
        firstPicker.setValue(firstValue);
        secondPicker.setMinValue(secondMin);
        secondPicker.setMaxValue(secondMax);
        secondPicker.setValue(secondValue);

        // the second picker's range is narrowed while the first picker sits on its max or min
        if (maxSecondMax >= 0 || minSecondMin >= 0) {
            // Each limit is applied at open time only while the first picker sits on its end. Example:
            // secondMin 0, secondMax 9, maxSecondMax 0 with the first picker at firstMax leaves
            // the second picker only 0.
            if (maxSecondMax >= 0) {
                if (firstValue == firstMax) {
                    secondPicker.setMaxValue(maxSecondMax);
                }
            }
            if (minSecondMin >= 0) {
                if (firstValue == firstMin) {
                    secondPicker.setMinValue(minSecondMin);
                }
            }

            // Installed only when a limit is active, so without limits the second picker keeps its
            // full range whatever the first picker shows. It receives both limits together with
            // the first picker's ends and the second picker's own bounds.
            firstPicker.setOnValueChangedListener(new NumberPickerRangeListener(maxSecondMax, firstMax, secondPicker, secondMax, minSecondMin, firstMin, secondMin));
        }

        builder.setView(layout);
        // Unlike the confirm dialogs this one is cancelable, so a back press or an outside tap
        // closes it without reaching the listener.
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new NumberPairDialogListener(firstPicker, secondPicker, listener));
        builder.setNegativeButton(R.string.cancel, new NumberPairCancelListener());

        AlertDialog dialog = builder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }

        return dialog;
    }

    /**
     * The value is clamped by NumberPicker, so a current of 250 with a max of 200 opens on 200.
     */
    public static AlertDialog showNumberPicker(Context context, String title, String label, int min, int max, int current, LayoutInflater layoutInflater, IntValueListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.RoundedCornersDialog2);
        builder.setTitle(title);

        View layout = layoutInflater.inflate(R.layout.number_picker, null);
        NumberPicker picker = layout.findViewById(R.id.numberpicker);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(current);
        // With wrapping off, the wheel stops at min and max instead of cycling from max back to
        // min.
        picker.setWrapSelectorWheel(false);

        TextView labelView = layout.findViewById(R.id.unit);
        labelView.setText(label);

        builder.setView(layout);
        builder.setCancelable(true);
        // The listener is reached only through OK; Cancel just dismisses.
        builder.setPositiveButton(R.string.ok, new NumberPickerConfirmListener(listener, picker));
        builder.setNegativeButton(R.string.cancel, new NumberPickerCancelListener());

        return builder.create();
    }

    public interface NegativeListener {
        void onNegative();
    }

    public interface PositiveListener {
        void onPositive();
    }

    public interface NeutralListener {
        void onNeutral();
    }

    public interface IntChoiceListener {
        void onItemSelected(int which);
    }

    public interface PairSelectedListener {
        void onPairSelected(Pair<Integer, Integer> pair);
    }

    public interface IntValueListener {
        void onValueSelected(int value);
    }
}
