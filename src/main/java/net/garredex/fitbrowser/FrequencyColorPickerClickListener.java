package net.garredex.fitbrowser;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import net.garredex.fitbrowser.goals.Goals;

class FrequencyColorPickerClickListener implements View.OnClickListener {
    final FrequencyGoalDialog owner;
    final TextInputEditText colorInput;

    FrequencyColorPickerClickListener(FrequencyGoalDialog owner,
                             TextInputEditText colorInput) {
        this.owner = owner;
        this.colorInput = colorInput;
    }

    @Override
    public void onClick(View v) {
        // Opens a single-choice color list with the owner's colorIndex preselected; -1 preselects
        // nothing. FrequencyColorChoiceListener writes the choice back to the owner and closes the list.
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext(), R.style.RoundedCornersDialog );
        builder.setTitle("Select color");
        builder.setSingleChoiceItems( Goals.GOAL_COLORS_NAMES,
                owner.colorIndex, new FrequencyColorChoiceListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
