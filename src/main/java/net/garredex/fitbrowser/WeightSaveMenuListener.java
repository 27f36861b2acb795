/*
 * Handles the add-weight dialog's toolbar. Save checks the weight and sends it, with body fat and
 * the chosen time, to the view model; it then logs the event, posts a refresh result to the parent
 * fragment manager and dismisses the dialog. Help opens a documentation page through the hosting
 * BaseActivity.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

class WeightSaveMenuListener implements Toolbar.OnMenuItemClickListener {
  WeightSaveMenuListener(AddWeightDialogFragment fragment, GoogleSignInAccount account, Context context) {
    this.fragment = fragment;
    this.account = account;
    this.context = context;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_save) {
      if (fragment.weight > 0) {
        // Without a view model nothing is saved and the dialog stays open.
        if (fragment.viewModel != null) {
          // Action 1 goes to fetchStepsData; any other action goes to fetchBodyFatData.
          if (fragment.action == 1) {
            fragment.viewModel.fetchStepsData(account, fragment.weight, fragment.bodyFat, fragment.calendar.getTimeInMillis());
          } else {
            fragment.viewModel.fetchBodyFatData(account, fragment.weight, fragment.bodyFat, fragment.calendar.getTimeInMillis());
          }
          fragment.logAddWeightEvent(context);
          Bundle b = new Bundle();
          b.putBoolean("need_refresh", true);
          // The "need_refresh" result is set before dismiss, so a parent listener registered for
          // RESULT_KEY receives it.
          fragment.getParentFragmentManager().setFragmentResult(AddWeightDialogFragment.RESULT_KEY, b);
          fragment.dismiss();
        }
      } else {
        Toast.makeText(fragment.getContext(), fragment.getString(R.string.weightDialogError), Toast.LENGTH_SHORT).show();
      }
    } else if (id == R.id.action_help) {
      BaseActivity activity = (BaseActivity)fragment.getActivity();
      if (activity != null) {
        activity.openLink("https://docs.example/weight.html");
      }
    }
    // Every item, including unknown ids, is reported as handled.
    return true;
  }

  final AddWeightDialogFragment fragment;
  final GoogleSignInAccount account;
  final Context context;
}
