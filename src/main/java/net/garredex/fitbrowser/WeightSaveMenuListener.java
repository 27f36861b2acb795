package net.garredex.fitbrowser;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

class WeightSaveMenuListener implements Toolbar.OnMenuItemClickListener {
  WeightSaveMenuListener(DatePickerFragment fragment, GoogleSignInAccount account, Context context) {
    this.fragment = fragment;
    this.account = account;
    this.context = context;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_save) {
      // A weight of zero or less shows a toast instead. Without a dataWriter nothing is saved and
      // the dialog stays open.
      if (fragment.weightKg > 0) {
        if (fragment.dataWriter != null) {
          // saveMode 1 inserts a new reading; any other mode updates an existing one.
          if (fragment.saveMode == 1) {
            fragment.dataWriter.insertWeight(account, fragment.weightKg, fragment.secondaryValue, fragment.date.getTimeInMillis());
          } else {
            fragment.dataWriter.updateWeight(account, fragment.weightKg, fragment.secondaryValue, fragment.date.getTimeInMillis());
          }
          fragment.onSaved(context);
          Bundle b = new Bundle();
          b.putBoolean("need_refresh", true);
          // Sends "need_refresh" under RESULT_KEY so the parent reloads after the write.
          fragment.getParentFragmentManager().a(DatePickerFragment.RESULT_KEY, b);
          fragment.dismiss();
        }
      } else {
        Toast.makeText(fragment.getContext(), fragment.getString(R.string.weightDialogError), Toast.LENGTH_SHORT).show();
      }
    } else if (id == R.id.action_help) {
      BaseActivity activity = (BaseActivity)fragment.getActivity();
      if (activity != null) {
        activity.openUrl("https://docs.example/weight.html");
      }
    }
    // The click is always reported as handled, even for unknown items.
    return true;
  }

  final DatePickerFragment fragment;
  final GoogleSignInAccount account;
  final Context context;
}
