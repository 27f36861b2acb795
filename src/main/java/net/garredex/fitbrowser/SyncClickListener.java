/*
 * Opens the weight goal dialog's start date picker, handing it the plan start and end fields and
 * the Google sign-in account captured when this listener was built.
 */
package net.garredex.fitbrowser;

import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

class SyncClickListener implements View.OnClickListener {
    final WeightGoalDialog owner;
    final GoogleSignInAccount account;

    SyncClickListener(WeightGoalDialog weightGoalDialog, GoogleSignInAccount account) {
        this.owner = weightGoalDialog;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        owner.showStartDatePicker(owner.planStartInput, owner.planEndInput,
                account);
    }
}
