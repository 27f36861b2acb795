// Stand-in for Google sign-in's GoogleSignInAccount (the served sign-in client needs the Play
// services app, absent here): a plain stand-in for the one local account signed in on the
// stand-in sign-in screen, with the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, Set<Scope> grantedScopes) {
        this.email = email;
        this.grantedScopes = Collections.unmodifiableSet(new LinkedHashSet<>(grantedScopes));
    }

    /** The account's name; null for the account handed out when nobody has signed in. */
    public String getEmail() {
        return email;
    }

    /** The scopes the user granted on the sign-in screen. */
    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
