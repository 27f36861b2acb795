package net.garredex.fitbrowser;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's settings store, through the app's own Context and preferences file. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsAreStoredAndReadBackByANewInstance() {
        AppSettings settings = new AppSettings(context);
        settings.putIntSetting(AppSettings.MEASUREMENT, 1, false);
        settings.putIntListSetting(AppSettings.EXERCISE_ONE, new ArrayList<>(Arrays.asList(7, 79, 8)), false);
        settings.setDayEnabled(MaterialDayPicker.Weekday.MONDAY, false, false);
        settings.commitEdits();

        AppSettings reread = new AppSettings(context);
        assertEquals(1, AppSettings.getUnitSystem(context));
        assertEquals(Arrays.asList(7, 79, 8), reread.getIntListSetting(AppSettings.EXERCISE_ONE));
        // A fresh install enables all seven reminder days; Monday was switched off above.
        assertEquals(6, reread.getEnabledDays().size());
        // The default reminder interval of 39 half hours leaves four hours until the next one.
        assertEquals(4 * 60 * 60 * 1000L, reread.getMillisUntilNextReminder());
    }
}
