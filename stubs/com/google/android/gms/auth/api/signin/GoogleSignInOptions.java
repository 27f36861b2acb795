// Stand-in for Google sign-in's GoogleSignInOptions (the served sign-in client needs the Play
// services app, absent here): a plain stand-in holding the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    /** Signs in with the user's id and basic profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new Builder().requestScopes(new Scope(Scopes.OPEN_ID), new Scope(Scopes.PROFILE)).build();

    private final ArrayList<Scope> scopes;

    private GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = new ArrayList<>(scopes);
    }

    /** The scopes this sign-in asks for, in the order they were requested. */
    public ArrayList<Scope> getScopes() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
        }

        public Builder requestEmail() {
            scopes.add(new Scope(Scopes.EMAIL));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            for (Scope s : scopes) {
                this.scopes.add(s);
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
