/*
 * Handles the result of the sign-in activity and, when that result asks for a refresh, requests
 * the dashboard data again for the signed-in account.
 */
package net.garredex.fitbrowser;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

class SignInResultCallback implements ActivityResultCallback<ActivityResult>
{
    final FitBrowser browser;

    SignInResultCallback(FitBrowser browser)
    {
        this.browser = browser;
    }

    @Override
    public void onActivityResult(ActivityResult result)
    {
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
        if (result.getResultCode() == -1)
        {
            Intent data = result.getData();

            if (data != null)
            {
                boolean refresh = data.getBooleanExtra("refresh_needed", false);

                // No request is made when the extra is missing, when the goals view model does not
                // exist yet, or when no account is signed in.
                if (refresh && browser.goalsViewModel != null)
                {
                    GoogleSignInAccount account = browser.getSignedInAccount();

                    if (account != null) {
                        DashboardFragment.requestDashboardData(browser.goalsViewModel, account,
                                browser.settings, browser);
                    }

                }

            }
        }
    }
}
