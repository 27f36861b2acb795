/*
 * Handles the dialog's toolbar. Save writes the dialog's six values and its selected index to app
 * settings, posts a true result under the dialog's request key to the parent fragment manager,
 * then closes the dialog. Help opens the help page through the hosting activity.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {

  final GoalsDialog dialog;
  final Context context;

  ToolbarMenuListener(GoalsDialog dialog, Context context) {
    this.dialog = dialog;
    this.context = context;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Handle item selection.
    switch (item.getItemId()) {
      case R.id.action_save:
        // The setting keys are used as they stand; the derived sixth value goes under 44 and the
        // selected index under 43.
        AppSettings.setIntSetting("38", dialog.value1, context);
        AppSettings.setIntSetting("39", dialog.value2, context);
        AppSettings.setIntSetting("40", dialog.value3, context);
        AppSettings.setIntSetting("41", dialog.value4, context);
        AppSettings.setIntSetting("42", dialog.value5, context);
        AppSettings.setIntSetting("44", dialog.value6, context);
        AppSettings.setIntSetting("43", dialog.selectedIndex, context);


        Bundle result = new Bundle();
        result.putBoolean(GoalsDialog.RESULT_KEY, true);
        // Posted before dismiss, while the dialog is still attached to its parent fragment
        // manager.
        dialog.getParentFragmentManager().setFragmentResult(GoalsDialog.REQUEST_KEY, result);
        dialog.dismiss();
        return true;
      case R.id.action_help:
        // open help topic.
        try {
          BaseActivity activity = (BaseActivity) dialog.getActivity();
          if (activity != null) {
            activity.openLink("https://help.example/activities.html");
          }
        } catch (Exception e) {
        }
        return true;
      default:
        // Unknown items are also reported as handled.
        return true;
    }
  }
}
