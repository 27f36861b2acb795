/*
 * Receives the activities chosen in the picker for a duration goal and updates the host dialog. It
 * stores the selection and shows it as text in the input field. It then switches the duration hint
 * between average and total minutes, depending on whether the selection counts as sleep.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class DurationActivitySelectionListener implements HistoryFragment.ActivityPickerListener {

    final DurationActivityPickerClickListener holder;

    DurationActivitySelectionListener(DurationActivityPickerClickListener h) {
        holder = h;
    }

    @Override
    public void onActivitiesPicked(DialogInterface dialog, ArrayList<Integer> selectedTypes) {
        // This is stored before the text and hint are built, because both of them read the host's
        // activityTypes.
        holder.host.activityTypes = selectedTypes;
        holder.input.setText(Goals.getActivityText(holder.context, holder.host.activityTypes, false));

        if(Goals.isSleepActivityFromInt(holder.host.activityTypes)) {
            //Sleep goals use an average duration, switch the hint and show the snackbar
            holder.host.durationInputLayout.setHint(holder.context.getString(R.string.average_minutes_hint));
            holder.host.snackbar.show();
        } else {
            holder.host.durationInputLayout.setHint(holder.context.getString(R.string.total_minutes_hint));
            if (holder.host.snackbar != null && holder.host.snackbar.isShown())
                holder.host.snackbar.dismiss();
        }

    }
}
