package net.garredex.fitbrowser;

import androidx.activity.result.ActivityResultCallback;

/**
 * Handles the boolean activity result: finishes the activity when it is false.
 */

class ActivityResultListener implements ActivityResultCallback<Boolean> {

    final FitBrowser activity;

    ActivityResultListener(FitBrowser activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean result) {
        // Only a true result keeps the activity open; a false result clears the permission flag
        // and finishes the activity.
        if ( result == true ) {
            activity.activityPermissionGranted = true;
        }
        else {
            activity.activityPermissionGranted = false;
            activity.finish();
        }
    }
}
