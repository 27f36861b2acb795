/*
 * Handles the save and help actions of the weight goal dialog's toolbar. Save checks that
 * objective, colour, goal value, plan start and view model are all set, asks for confirmation when
 * there is no starting weight, and otherwise saves the target goal through the view model, logs
 * the creation and closes the dialog. Help opens a help page through the hosting activity.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    final WeightGoalDialog dialog;
    final Context context;

    MenuItemClickListener(WeightGoalDialog goalDialog, Context context) {
        this.dialog = goalDialog;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            // Any field still at -1, a planStart of 0, or a missing view model shows a short toast
            // (duration 0 is Toast.LENGTH_SHORT) and keeps the dialog open.
            if (this.dialog.objective == -1 || this.dialog.colorIndex == -1 || this.dialog.goalValue == -1.0f || this.dialog.planStart == 0 || this.dialog.viewModel == null) {
                Toast.makeText(this.dialog.getContext(), this.dialog.getString(R.string.goalDialogError), 0).show();
                return true;
            }
            if (this.dialog.viewModel != null) {
                if (this.dialog.currentWeight <= 0.0f) {
                    // With no positive current weight the user is asked first: Yes goes to
                    // ReloadClickListener and No to SaveGoalListener, and the goal dialog is not
                    // dismissed here.
                    DialogFactory.showYesNoDialog(context, this.dialog.getString(R.string.no_start_weight), this.dialog.getString(R.string.no_start_weight_message), new ReloadClickListener(this), new SaveGoalListener(this)).show();
                } else {
                    // The dialog is dismissed only after the goal is saved and the event is
                    // logged.
                    this.dialog.viewModel.saveTargetGoal(8, this.dialog.goalValue, this.dialog.planStart, this.dialog.planEnd, this.dialog.colorIndex, this.dialog.goalIndex != -1, this.dialog.goalIndex, 0, this.dialog.objective, this.dialog.currentWeight, true);
                    this.dialog.logCreateEvent(context);
                    this.dialog.dismiss();
                }
            }
        } else if (id == R.id.action_help) {
            // getActivity returns null once the dialog is detached from its activity, and help
            // then does nothing.
            BaseActivity mainActivity = (BaseActivity) this.dialog.getActivity();
            if (mainActivity != null) {
                mainActivity.openLink("https://help.example/weight.html");
            }
        }
        // Every item, known or not, is reported as handled.
        return true;
    }
}
