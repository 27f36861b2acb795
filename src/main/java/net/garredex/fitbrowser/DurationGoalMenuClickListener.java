package net.garredex.fitbrowser;

import android.content.Context;
import android.text.Editable;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

class DurationGoalMenuClickListener implements Toolbar.OnMenuItemClickListener {

    final DurationGoalDialog goalFragment;
    final Context context;

    DurationGoalMenuClickListener(DurationGoalDialog frag, Context ctx) {
        goalFragment = frag;
        context = ctx;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {

            //Parse duration first
            if(!goalFragment.isSleepGoal) {
                Editable text = goalFragment.durationInput.getText();
                if (text != null)
                    try {
                        String durationStr = text.toString();

                        // Non-numeric text leaves durationMinutes unchanged, so a never-set value
                        // stays -1 and is caught below.
                        goalFragment.durationMinutes = Integer.valueOf(durationStr);
                    } catch (Exception e) {
                        //Ignore input that is not a number, the missing value is reported below
                    }
            }
            //check if we have all required fields
            if(goalFragment.colorIndex == -1 || goalFragment.activityTypes.size() == 0 || goalFragment.recurrenceIndex == -1
                    || goalFragment.durationMinutes == -1) {
                // A -1 index or duration, or an empty activity list, counts as missing. Returning
                // here keeps the dialog open.
                Toast.makeText(goalFragment.getContext(), goalFragment.getString(R.string.goalDialogError), Toast.LENGTH_SHORT).show();
                return true;
            }

            //Add the new goal to our shared modal object
            if(goalFragment.viewModel != null) {
                // goalIndex != -1 marks an update of an existing goal. Saving and dismissing
                // happen only when viewModel is set; otherwise the dialog stays open.
                goalFragment.viewModel.saveDurationGoal(goalFragment.activityTypes, goalFragment.durationMinutes, goalFragment.recurrenceIndex, goalFragment.colorIndex, goalFragment.goalIndex != -1, goalFragment.goalIndex, goalFragment.isSleepGoal);

                //Goal created or updated successfully, save it to the persistent store
                goalFragment.saveGoal(context);

                //Then dismiss the dialog
                goalFragment.dismiss();
            }

        } else if (id == R.id.action_help) {
            // Help is skipped when the fragment has no activity.
            FitBrowser activity = (FitBrowser) goalFragment.getActivity();
            if (activity != null) {
                activity.openLink("https://help.example/goals.html#duration");
            }
        }
        // Every menu click is reported as handled.
        return true;
    }
}
