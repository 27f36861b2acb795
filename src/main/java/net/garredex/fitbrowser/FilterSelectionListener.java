/*
 * Applies the items picked in the filter dialog to one side of the history view, using the
 * settings key given at construction. Activity keys store the picked indices. Exercise keys first
 * turn the indices into names through the view model and keep both on the fragment. In every
 * matching case the filter setting is written, the matching text field is refreshed and the
 * fragment reloads its data. An unknown key changes nothing, and the dialog is dismissed whatever
 * the key.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class FilterSelectionListener implements HistoryFragment.ActivityPickerListener
{
    final HistoryFragment owner;
    final String filterKey;
    final AppSettings filterState;

    FilterSelectionListener(HistoryFragment owner, String filterKey, AppSettings filterState)
    {
        this.owner = owner;
        this.filterKey = filterKey;
        this.filterState = filterState;
    }

    // Keys "31"/"32" hold the left/right activity filters, "45"/"46" the left/right exercise filters
    @Override
    public void onActivitiesPicked(DialogInterface dialog, ArrayList<Integer> indices)
    {
        if (filterKey.compareTo("31") == 0)
        {
            // The activity branches end the edit with commitEdits. The exercise branches instead
            // pass true to putStringListSetting and make no such call.
            filterState.putIntListSetting("31", indices, false);
            filterState.commitEdits();

            TextInputEditText textInput = (TextInputEditText) owner.rootView.findViewById(R.id.leftFilterTextInput);

            textInput.setText(Goals.getActivityText(owner.host, indices, false));

            owner.loadData(false);
        }
        else if (filterKey.compareTo("32") == 0)
        {
            filterState.putIntListSetting("32", indices, false);
            filterState.commitEdits();

            TextInputEditText textInput = (TextInputEditText) owner.rootView.findViewById(R.id.rightFilterTextInput);

            textInput.setText(Goals.getActivityText(owner.host, indices, false));

            owner.loadData(false);
        }
        else if (filterKey.compareTo("45") == 0)
        {
            // The fragment keeps both the indices and the names, because the names feed both the
            // text field and the stored setting.
            owner.leftExerciseIndices = indices;
            owner.leftExercises =
                    MetricGoalDialog.indicesToNames(owner.leftExerciseIndices, owner.viewModel);

            filterState.putStringListSetting("45", owner.leftExercises, true);

            TextInputEditText textInput = (TextInputEditText) owner.rootView.findViewById(R.id.leftFilterTextInput);

            textInput.setText(Goals.getExercisesText(owner.host, owner.leftExercises, false));

            owner.loadData(false);
        }
        else if (filterKey.compareTo("46") == 0)
        {
            owner.rightExerciseIndices = indices;
            owner.rightExercises = MetricGoalDialog.indicesToNames(owner.rightExerciseIndices,
                    owner.viewModel);

            filterState.putStringListSetting("46", owner.rightExercises, true);

            TextInputEditText textInput = (TextInputEditText) owner.rootView.findViewById(R.id.rightFilterTextInput);

            textInput.setText(Goals.getExercisesText(owner.host, owner.rightExercises, false));

            owner.loadData(false);
        }

        dialog.dismiss();
    }
}
