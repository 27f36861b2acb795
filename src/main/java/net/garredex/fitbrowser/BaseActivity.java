/*
 * Abstract base for the app's activities. onCreate requests activity transitions and sets the
 * content view from the subclass's getLayoutId. It then obtains one lazily built AppSettings and
 * stores it in both helper and settings. Subclasses supply the container view, app bar elevation,
 * status color and premium checks, and checkPremium reaches the premium check through
 * showPremiumPrompt with no text.
 */
package net.garredex.fitbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public abstract class BaseActivity extends AppCompatActivity {
    public abstract void applyElevation(float amount, boolean resetToDefault);
    public abstract View getContainerView();

    /**
     * urlIndex indexes the seven-entry urls table, so only 0 to 6 are valid; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public void openUrl(int urlIndex)
    {
        String url = urls[urlIndex];
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openLink(String url)
    {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public abstract void applyStatusColor(int colorId, boolean useDefault);

    public abstract boolean showPremiumPrompt(String text);
    public abstract boolean isPremium();
    public GoogleSignInAccount getSignedInAccount()
    {
        return FitBrowser.signInSilently(this);
    }

    AppSettings helper = null;

    /**
     * The same AppSettings as helper, under the name FitBrowser and its listeners use; set in
     * onCreate.
     */
    AppSettings settings = null;

    public AppSettings getSettings() {
        return getHelper();
    }

    /**
     * Creates the AppSettings on first use and returns the same instance afterwards, so
     * getSettings, onCreate and later callers share one object.
     */
    public AppSettings getHelper() {
        if (this.helper == null) {
            this.helper = new AppSettings(this);
        }
        return this.helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so these two lines must stay in this order.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(this.getLayoutId());
        helper = getHelper();
        settings = helper;
    }

    public boolean checkPremium()
    {
        return this.showPremiumPrompt(null);
    }

    public abstract int getLayoutId();

    public static final String [] urls =
            {
                    "https://help.example/history.html",
                    "https://help.example/goals.html",
                    "https://help.example/active_hours.html",
                    "https://help.example/sleep.html",
                    "https://help.example/heartrate.html",
                    "https://help.example/dashboard.html",
                    "https://help.example"
            };

}
