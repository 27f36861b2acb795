/*
 * Applies a pick from a color list to a goal dialog reached through a ColorSettingsHost: it sets
 * the color input to the chosen name, stores the index, then closes the list.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class GoalColorSelectionListener implements DialogInterface.OnClickListener {
    final ColorSettingsHost host;
    GoalColorSelectionListener(ColorSettingsHost h) {
        host = h;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The 'which' argument contains the index position of the selected item
        host.goalFragment.colorInput.setText(Goals.GOAL_COLORS_NAMES[which]);

        host.goalFragment.colorIndex = which;

        dialog.dismiss();
    }
}
