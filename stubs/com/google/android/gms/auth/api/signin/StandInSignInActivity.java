// Stand-in sign-in screen for Google sign-in (the served sign-in client needs the Play services
// app, absent here): a plain stand-in, not a library class. GoogleSignInClient.getSignInIntent()
// opens it; "Sign in" records one local account with the requested scopes (in this app's
// SharedPreferences) and returns RESULT_OK; "Cancel" returns
// RESULT_CANCELED. GoogleSignIn answers from the recorded account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class StandInSignInActivity extends Activity {

    static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.SCOPES";

    private static final String PREFS = "gms_signin_stand_in";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SCOPES = "scopes";

    private EditText accountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in");

        final ArrayList<String> requested = getIntent().getStringArrayListExtra(EXTRA_SCOPES);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView heading = new TextView(this);
        heading.setText("Sign in with a local account");
        heading.setTextSize(20);
        root.addView(heading);

        TextView scopesView = new TextView(this);
        StringBuilder text = new StringBuilder("The app asks for:");
        if (requested != null) {
            for (String scope : requested) {
                text.append('\n').append(scope);
            }
        }
        scopesView.setText(text);
        root.addView(scopesView);

        accountView = new EditText(this);
        accountView.setHint("Account");
        accountView.setSingleLine(true);
        GoogleSignInAccount previous = readAccount(this);
        accountView.setText(previous != null ? previous.getEmail() : "user@device.local");
        root.addView(accountView);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = accountView.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    accountView.setError("Enter an account");
                    return;
                }
                Set<Scope> scopes = new LinkedHashSet<>();
                if (requested != null) {
                    for (String scope : requested) {
                        scopes.add(new Scope(scope));
                    }
                }
                signIn(StandInSignInActivity.this, email, scopes.toArray(new Scope[0]));
                // Returns no data intent. Google's sign-in screen puts the account in its result
                // for getSignedInAccountFromIntent. Callers of this screen read the account back
                // with getLastSignedInAccount.
                setResult(RESULT_OK);
                finish();
            }
        });
        buttons.addView(cancel);
        buttons.addView(signIn);
        root.addView(buttons);

        setContentView(root);
        setResult(RESULT_CANCELED);
    }

    /**
     * Records the account as signed in with the given scopes, added to those it was granted
     * before (a different account starts afresh). The screen's "Sign in" button calls this; a
     * run may call it to sign in without the screen.
     */
    public static GoogleSignInAccount signIn(Context context, String email, Scope... scopes) {
        Set<String> granted = new LinkedHashSet<>();
        GoogleSignInAccount previous = readAccount(context);
        if (previous != null && email.equals(previous.getEmail())) {
            granted.addAll(scopeUris(previous.getGrantedScopes()));
        }
        for (Scope scope : scopes) {
            granted.add(scope.getScopeUri());
        }
        prefs(context).edit()
                .putString(KEY_EMAIL, email)
                .putStringSet(KEY_SCOPES, granted)
                .commit();
        return readAccount(context);
    }

    /** The recorded account, or null when nobody has signed in. */
    static GoogleSignInAccount readAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        for (String uri : prefs.getStringSet(KEY_SCOPES, new HashSet<String>())) {
            scopes.add(new Scope(uri));
        }
        return new GoogleSignInAccount(email, scopes);
    }

    private static ArrayList<String> scopeUris(Set<Scope> scopes) {
        ArrayList<String> uris = new ArrayList<>();
        for (Scope scope : scopes) {
            uris.add(scope.getScopeUri());
        }
        return uris;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
