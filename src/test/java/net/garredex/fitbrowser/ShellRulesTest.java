package net.garredex.fitbrowser;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * Rules of the shell's settings code: index migration, list formats, zones, heights, regions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ShellRulesTest {

    @Test
    public void activityIndexesMoveOnlyForVersionsOneToTen() {
        assertEquals(57, AppSettings.migrateActivityIndex(50, 5));
        assertEquals(105, AppSettings.migrateActivityIndex(94, 10));
        assertEquals(0, AppSettings.migrateActivityIndex(0, 5));
        assertEquals(50, AppSettings.migrateActivityIndex(50, 0));
        assertEquals(50, AppSettings.migrateActivityIndex(50, 11));
    }

    @Test
    public void intListRoundTripsAndEmptyIsNull() {
        AppSettings settings = new AppSettings(ShellTestSupport.context());
        settings.putIntListSetting("31", new ArrayList<>(Arrays.asList(3, 14, 27)), true);
        assertEquals(Arrays.asList(3, 14, 27), settings.getIntListSetting("31"));
        settings.putIntListSetting("32", new ArrayList<>(), true);
        assertEquals(0, settings.getIntListSetting("32").size());
    }

    @Test
    public void zonesFollowTheAge() {
        assertEquals(180, RangeValues.getDefault(40));
        int[] starts = new int[6];
        for (int zone = 0; zone < 6; zone++)
            starts[zone] = RangeValues.getValue(40, zone);
        assertEquals(Arrays.toString(new int[]{0, 90, 108, 126, 144, 162}), Arrays.toString(starts));
    }

    @Test
    public void heightsInBothUnits() {
        assertEquals(1.7526, WearSyncHelper.pairToScale(Pair.create(5, 9)), 1e-9);
        assertEquals("5' 9\"", WearSyncHelper.formatValue(1.75f, 1));
        assertEquals("-", WearSyncHelper.formatValue(0f, 0));
    }

    @Test
    public void regionalDefaults() {
        assertEquals(1, AppSettings.getDefaultMeasureSystem(Locale.US));
        assertEquals(0, AppSettings.getDefaultMeasureSystem(Locale.UK));
        assertEquals(2, AppSettings.getDefaultRegionalSetting(Locale.UK));
        assertEquals(0, AppSettings.getDefaultRegionalSetting(Locale.GERMANY));
    }

    @Test
    public void sleepGoalsDoNotCountAgainstTheLimit() {
        ArrayList<net.garredex.fitbrowser.goals.Goals> goals = new ArrayList<>();
        goals.add(new net.garredex.fitbrowser.goals.Goals(1, null, new net.garredex.fitbrowser.goals.Goals.MetricObjective(2, 10000, 0), null, new ArrayList<>(), new ArrayList<>(), 0, false));
        goals.add(new net.garredex.fitbrowser.goals.Goals(1, null, null, new net.garredex.fitbrowser.goals.Goals.DurationObjective(8, java.util.concurrent.TimeUnit.HOURS), new ArrayList<>(), new ArrayList<>(), 0, true));
        assertEquals(1, FitBrowser.countNonSleepGoals(goals));
        assertEquals(0, FitBrowser.countNonSleepGoals(null));
    }
}
