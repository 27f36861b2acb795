/*
 * Handles the result of an activity launched from DashboardFragment and asks that fragment to
 * reload its goals when the result calls for it.
 */
package net.garredex.fitbrowser;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

class RefreshResultCallback implements ActivityResultCallback<ActivityResult> {
  RefreshResultCallback(DashboardFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onActivityResult(ActivityResult result) {
    // Refreshes only when the result is RESULT_OK and "refresh_needed" is true.
    if (result.getResultCode() == Activity.RESULT_OK) {
      Intent data = result.getData();
      // A missing data intent or a missing extra counts as no refresh.
      if (data != null) {
        if (data.getBooleanExtra("refresh_needed", false)) {
          owner.reloadGoals();
        }
      }
    }
  }

  final DashboardFragment owner;
}
