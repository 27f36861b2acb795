package net.garredex.fitbrowser;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * "Yes" of the no-start-weight question: reads the weights around the plan start again, so the
 * dialog's current weight can fill in before the goal is saved. The goal is not saved here.
 */
class ReloadClickListener implements DialogFactory.PositiveListener {
    final MenuItemClickListener owner;

    ReloadClickListener(MenuItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {
        BaseActivity activity = (BaseActivity) owner.dialog.getActivity();
        if (activity != null && owner.dialog.viewModel != null) {
            GoogleSignInAccount account = activity.getSignedInAccount();
            owner.dialog.viewModel.fetchSessions(account, owner.dialog.planStart);
        }
    }
}
