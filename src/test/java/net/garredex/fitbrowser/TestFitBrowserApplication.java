package net.garredex.fitbrowser;

import android.provider.Settings;

/**
 * Robolectric runs this in place of FitBrowserApplication (its "Test" + name rule). A device
 * always has an ANDROID_ID, which AppSettings derives the device key from; Robolectric's device
 * has none until one is set, so it is set before the app starts.
 */
public class TestFitBrowserApplication extends FitBrowserApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        super.onCreate();
    }
}
