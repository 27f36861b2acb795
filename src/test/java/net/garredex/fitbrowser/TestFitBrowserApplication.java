package net.garredex.fitbrowser;

import android.provider.Settings;

import androidx.core.app.JobIntentService;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

/**
 * Robolectric runs this in place of FitBrowserApplication (its "Test" + name rule), with a new
 * Application for every test in one class loader. Before the app starts it
 * <ul>
 * <li>sets an ANDROID_ID, which a device always has and AppSettings derives the device key from;</li>
 * <li>drops what AndroidX keeps in static fields for the Application it saw first: the
 * AndroidViewModelFactory (else a test's view models would read and store through an earlier
 * test's Application) and JobIntentService's per-class JobScheduler enqueuers.</li>
 * </ul>
 */
public class TestFitBrowserApplication extends FitBrowserApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        try {
            java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            java.lang.reflect.Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
