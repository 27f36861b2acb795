// Stand-in for Google sign-in's GoogleSignIn (the served sign-in client needs the Play services
// app, absent here): a plain stand-in that answers from the account recorded by the stand-in
// sign-in screen (StandInSignInActivity), kept in this app's SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    /** The signed-in account, or null when nobody has signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return StandInSignInActivity.readAccount(context);
    }

    /**
     * An account to use for the given scopes: the signed-in account, or, when nobody has signed
     * in, an account with no name and no granted scopes (hasPermissions then answers false).
     */
    public static GoogleSignInAccount getAccountForScopes(Context context, Scope scope, Scope... scopes) {
        GoogleSignInAccount account = StandInSignInActivity.readAccount(context);
        if (account != null) {
            return account;
        }
        return new GoogleSignInAccount(null, Collections.<Scope>emptySet());
    }

    /** True when the account was granted every one of the scopes. */
    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        if (account == null) {
            return false;
        }
        return account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }
}
