// Stand-in for Google sign-in's GoogleSignInClient (the served sign-in client needs the Play
// services app, absent here): a plain stand-in whose sign-in intent opens the stand-in sign-in
// screen (StandInSignInActivity) with the scopes of its options.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInClient {

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** An intent for startActivityForResult; RESULT_OK once the account is signed in. */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        Intent intent = new Intent(context, StandInSignInActivity.class);
        intent.putStringArrayListExtra(StandInSignInActivity.EXTRA_SCOPES, scopes);
        return intent;
    }
}
